/*
 * Serializable request gathering one user's local data: user and hardware ids, badges, operation
 * scores, training records and importance entries. It uses the same bean types as UserDataDownRsp,
 * except that scores use CeOperationScore where the response holds score rules. Every field starts
 * null and is set through its setter.
 */
package cn.com.sollelor.obbetia.db.sync;

import cn.com.sollelor.obbetia.db.bean.CeOperationScore;
import cn.com.sollelor.obbetia.db.bean.CeUserBadge;
import cn.com.sollelor.obbetia.db.bean.CeUserTrainRecord;
import cn.com.sollelor.obbetia.db.bean.CeUserVocabImportance;

import java.io.Serializable;
import java.util.List;

public class UserDataUploadReq implements Serializable {

	/**
	 * 用户ID
	 */
	private String user_id;
	/**
	 * 设备ID
	 */
	private String hardware_id;
	/**
	 * 用户的成就徽章
	 */
	private List<CeUserBadge> user_badges;

	/**
	 * 分值
	 */
	private List<CeOperationScore> scores;

	/**
	 * 用户训练记录
	 */
	private List<CeUserTrainRecord> train_records;

	/**
	 * 重要性信息
	 */
	private List<CeUserVocabImportance> importance_infos;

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

	public List<CeUserBadge> getUser_badges() {
		return user_badges;
	}

	public void setUser_badges(List<CeUserBadge> user_badges) {
		this.user_badges = user_badges;
	}

	/**
	 * Returns the list held in the field, not a copy, so changes made through it show up in this
	 * request.
	 */
	public List<CeOperationScore> getScores() {
		return scores;
	}

	public void setScores(List<CeOperationScore> scores) {
		this.scores = scores;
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

}
