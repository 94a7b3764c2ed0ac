/*
 * Serializable request holding a user id, two string flags that default to "0", and three
 * UpCondition lists for training records, importance information and badges. Every field is read
 * and written only through plain getters and setters.
 */
package cn.com.sollelor.obbetia.db.sync;

import java.io.Serializable;
import java.util.List;

public class SyncDownReq implements Serializable {
	/**
	 * 是否下载全部
	 */
	private String isAll = "0";
	/**
	 * Defaults to "0", like isAll; this class gives it no other meaning.
	 */
	private String type="0";
	
	/**
	 * Has no default and stays null until setUser_id is called.
	 */
	private String user_id;

	/**
	 * 用户训练记录
	 */
	private List<UpCondition> trainRecords;

	/**
	 * 重要性信息
	 */
	private List<UpCondition> importanceInfos;

	/**
	 * 用户徽章
	 **/
	private List<UpCondition> userBadges;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getIsAll() {
		return isAll;
	}

	public void setIsAll(String isAll) {
		this.isAll = isAll;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public List<UpCondition> getTrainRecords() {
		return trainRecords;
	}

	public void setTrainRecords(List<UpCondition> trainRecords) {
		this.trainRecords = trainRecords;
	}

	public List<UpCondition> getImportanceInfos() {
		return importanceInfos;
	}

	public void setImportanceInfos(List<UpCondition> importanceInfos) {
		this.importanceInfos = importanceInfos;
	}

	public List<UpCondition> getUserBadges() {
		return userBadges;
	}

	public void setUserBadges(List<UpCondition> userBadges) {
		this.userBadges = userBadges;
	}
	
	/**
	 * Reports only isAll and the three list sizes, leaving out type and user_id; it calls size()
	 * on each list directly, so all three lists must be set before it is called.
	 */
	@Override
	public String toString() {
		return new StringBuilder("{isAll:")
				.append(isAll)
				.append(",trainRecords.size:")
				.append(trainRecords.size())
				.append(",importanceInfos.size:")
				.append(importanceInfos.size())
				.append(",userBadges.size():")
				.append(userBadges.size())
				.append("}")
				.toString();
	}

}
