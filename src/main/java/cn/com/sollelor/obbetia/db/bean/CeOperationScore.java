package cn.com.sollelor.obbetia.db.bean;

import java.io.Serializable;

/**
 * 用户操作得分记录（表 ce_operation_score 的一行），随用户数据一起上传。
 * id is the local _id; date_time is the day, "yyyy-MM-dd".
 */
public class CeOperationScore implements Serializable {

	private int id;
	private int type;
	private int num;
	private String guid;
	private String date_time;

	public void setId(int id) {
		this.id = id;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public void setDate_time(String date_time) {
		this.date_time = date_time;
	}
}
