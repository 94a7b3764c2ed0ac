/*
 * Serializable request with the same content as SyncDownReq but with snake_case field and accessor
 * names. It holds a user id, is_all and type flags that both default to "0", and three UpCondition
 * lists, all reached through plain getters and setters.
 */
package cn.com.sollelor.obbetia.db.sync;

import java.io.Serializable;
import java.util.List;

public class UserDataDownReq implements Serializable{

	/**
	 * 用户ID
	 */
	private String user_id;

	/**
	 * 是否下载全部
	 */
	private String is_all = "0";
	
	/**
	 * Defaults to "0"; nothing in this class sets any other value.
	 */
	private String type="0";
	
	/**
	 * 用户训练记录
	 */
	private List<UpCondition> train_records;

	/**
	 * 重要性信息
	 */
	private List<UpCondition> importance_infos;

	/**
	 * 用户徽章
	 **/
	private List<UpCondition> user_badges;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getIs_all() {
		return is_all;
	}

	public void setIs_all(String is_all) {
		this.is_all = is_all;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Returns the list held in the field, so changes made through it show up in this request.
	 */
	public List<UpCondition> getTrain_records() {
		return train_records;
	}

	public void setTrain_records(List<UpCondition> train_records) {
		this.train_records = train_records;
	}

	public List<UpCondition> getImportance_infos() {
		return importance_infos;
	}

	public void setImportance_infos(List<UpCondition> importance_infos) {
		this.importance_infos = importance_infos;
	}

	public List<UpCondition> getUser_badges() {
		return user_badges;
	}

	public void setUser_badges(List<UpCondition> user_badges) {
		this.user_badges = user_badges;
	}

}
