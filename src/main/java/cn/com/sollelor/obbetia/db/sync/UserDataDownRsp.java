/*
 * Result subclass holding the data returned for one user: user and hardware ids, the total score
 * as a string, training records, vocabulary importance entries, badges and score rules. Each list
 * is typed with its own bean class and is reached through plain getters and setters. Unlike the
 * request classes it sets no defaults, so every field stays null until its setter is called.
 */
package cn.com.sollelor.obbetia.db.sync;

import cn.com.sollelor.obbetia.db.bean.CeScoreRule;
import cn.com.sollelor.obbetia.db.bean.CeUserBadge;
import cn.com.sollelor.obbetia.db.bean.CeUserTrainRecord;
import cn.com.sollelor.obbetia.db.bean.CeUserVocabImportance;
import cn.com.sollelor.obbetia.result.Result;

import java.util.List;

/**
 * 用户数据下载
 */
public class UserDataDownRsp extends Result {

	/**
	 * 用户ID
	 */
	private String user_id;

	/**
	 * 机器id
	 */
	private String hardware_id;

	/**
	 * 用户的总分值
	 **/
	private String total_count;

	/**
	 * 用户训练记录
	 */
	private List<CeUserTrainRecord> train_records;

	/**
	 * 重要性信息
	 */
	private List<CeUserVocabImportance> importance_infos;

	/**
	 * 用户徽章
	 **/
	private List<CeUserBadge> user_badges;

	/**
	 * 系统的分值规则
	 **/
	private List<CeScoreRule> score_rules;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getHardware_id() {
		return hardware_id;
	}

	public void setHardware_id(String hardware_id) {
		this.hardware_id = hardware_id;
	}

	/**
	 * total_count is a String, so a caller that needs a number must parse it.
	 */
	public String getTotal_count() {
		return total_count;
	}

	public void setTotal_count(String total_count) {
		this.total_count = total_count;
	}

	public List<CeUserTrainRecord> getTrain_records() {
		return train_records;
	}

	public void setTrain_records(List<CeUserTrainRecord> train_records) {
		this.train_records = train_records;
	}

	public List<CeUserVocabImportance> getImportance_infos() {
		return importance_infos;
	}

	public void setImportance_infos(List<CeUserVocabImportance> importance_infos) {
		this.importance_infos = importance_infos;
	}

	public List<CeUserBadge> getUser_badges() {
		return user_badges;
	}

	public void setUser_badges(List<CeUserBadge> user_badges) {
		this.user_badges = user_badges;
	}

	/**
	 * score_rules is the only list here with no counterpart in the download request classes.
	 */
	public List<CeScoreRule> getScore_rules() {
		return score_rules;
	}

	public void setScore_rules(List<CeScoreRule> score_rules) {
		this.score_rules = score_rules;
	}

}
