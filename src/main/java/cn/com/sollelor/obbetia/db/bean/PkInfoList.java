/*
 * List-row record of a PK match: each side's id, names, avatar, message, time and score, without
 * the results or questions that PkInfo carries.
 */
package cn.com.sollelor.obbetia.db.bean;

public class PkInfoList {

	public long pk_id;
	
	public long challenger_user_id;
	
	public long defier_user_id;

	public String challenger_username;

	public String challenger_nickname;

	public String challenger_avatar;

	public String challenger_msg;

	public String defy_time;

	public String defier_username;

	public String defier_nickname;

	public String defier_avatar;

	public String defier_msg;
	
	public String challenge_time;
	
	public int challenger_score;
	
	public int defier_score;

}
