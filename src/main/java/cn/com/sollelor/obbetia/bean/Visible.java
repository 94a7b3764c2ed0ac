package cn.com.sollelor.obbetia.bean;

import java.io.Serializable;

/**
 * 微博的可见性：type 与 list_id。
 */
public class Visible implements Serializable {

	private int type;
	private int list_id;

	public void setType(int type) {
		this.type = type;
	}

	public void setList_id(int list_id) {
		this.list_id = list_id;
	}
}
