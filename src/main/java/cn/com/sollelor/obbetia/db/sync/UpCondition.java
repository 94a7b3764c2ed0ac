package cn.com.sollelor.obbetia.db.sync;

import java.io.Serializable;

/**
 * 下载条件：某台设备已同步到的最新时间（add_time / wintime）。
 */
public class UpCondition implements Serializable {

	private String hardware_id;
	private String time;

	public String getHardware_id() {
		return hardware_id;
	}

	public void setHardware_id(String hardware_id) {
		this.hardware_id = hardware_id;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
