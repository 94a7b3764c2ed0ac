/*
 * Public-field record of one PK match, pairing challenger and defier fields for id, names, avatar,
 * results, abandon flag, score and time used, plus shared questions and operate.
 */
package cn.com.sollelor.obbetia.db.bean;

public class PkInfo {
	public long pk_id;
	public long challenger_user_id;
	public String challenger_username;
	public String challenger_nickname;
	public String challenger_avatar;
	public String challenger_results;
	public int challenger_abandon;
	public int challenger_score;
	public int challenger_consuming_time;
	public long defier_user_id;
	public String defier_username;
	public String defier_nickname;
	public String defier_avatar;
	public String defier_results;
	public int defier_abandon;
	public int defier_score;
	public int defier_consuming_time;
	public String questions;
	public int operate;
}
