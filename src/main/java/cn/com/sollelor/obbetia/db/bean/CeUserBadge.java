package cn.com.sollelor.obbetia.db.bean;

import java.io.Serializable;

/**
 * 用户获得的成就徽章（表 ce_user_badge 的一行）。
 * Field names follow the table columns (b_id, wintime), which are also the JSON keys.
 */
public class CeUserBadge implements Serializable {

	private int id;
	private int b_id;	// 徽章id（ce_badge.id）
	private String wintime;	// 获得时间
	private String guid;
	private String hardware_id;

	public void setId(int id) {
		this.id = id;
	}

	public int getBid() {
		return b_id;
	}

	public void setBid(int b_id) {
		this.b_id = b_id;
	}

	public String getWinTime() {
		return wintime;
	}

	public void setWinTime(String wintime) {
		this.wintime = wintime;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getHardware_id() {
		return hardware_id;
	}

	public void setHardware_id(String hardware_id) {
		this.hardware_id = hardware_id;
	}
}
