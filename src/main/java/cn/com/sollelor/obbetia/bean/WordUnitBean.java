/*
 * Serializable state for one unit inside a word book: its name, an entry count kept as text, the
 * ids of the unit and of its book, and a selection flag that starts false.
 */
package cn.com.sollelor.obbetia.bean;

import java.io.Serializable;

public class WordUnitBean implements Serializable {
	private String unitName;
	/**
	 * Held as a String, so callers must parse it before doing any arithmetic with it.
	 */
	private String count;
	/**
	 * Links the unit to its word book by id, matching WordChildBean's field of the same name.
	 */
	private int wordBeanId;
	private int unitId;
	private boolean isChoose;
	public String getUnitName() {
		return unitName;
	}
	public void setUnitName(String unitName) {
		this.unitName = unitName;
	}
	public int getWordBeanId() {
		return wordBeanId;
	}
	public void setWordBeanId(int wordBeanId) {
		this.wordBeanId = wordBeanId;
	}
	public int getUnitId() {
		return unitId;
	}
	public void setUnitId(int unitId) {
		this.unitId = unitId;
	}
	public String getCount() {
		return count;
	}
	public void setCount(String count) {
		this.count = count;
	}
	public boolean isChoose() {
		return isChoose;
	}
	public void setChoose(boolean isChoose) {
		this.isChoose = isChoose;
	}
	
}
