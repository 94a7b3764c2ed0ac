/*
 * Serializable state for one word-book entry in a list: its id and name, local and remote word
 * counts, and three UI flags for selected, needing update and expanded. It has no logic: each
 * field has one getter and one setter.
 */
package cn.com.sollelor.obbetia.bean;

import java.io.Serializable;

public class WordChildBean implements Serializable{
	private int wordBeanId;
	private String wordName;
	/**
	 * Both counts start at 0; comparing local with remote is left to callers, for example when
	 * they set isUpdate.
	 */
	private int localCount;
	private int remoteCount;
	/**
	 * All three flags start false, so a new entry is unselected, not marked for update and
	 * collapsed.
	 */
	private boolean isChoose;
	private boolean isUpdate;
	private boolean isUnfold;
	
	
	public int getWordBeanId() {
		return wordBeanId;
	}
	public void setWordBeanId(int wordBeanId) {
		this.wordBeanId = wordBeanId;
	}
	public String getWordName() {
		return wordName;
	}
	public void setWordName(String wordName) {
		this.wordName = wordName;
	}
	public int getLocalCount() {
		return localCount;
	}
	public void setLocalCount(int localCount) {
		this.localCount = localCount;
	}
	public int getRemoteCount() {
		return remoteCount;
	}
	public void setRemoteCount(int remoteCount) {
		this.remoteCount = remoteCount;
	}
	public boolean isChoose() {
		return isChoose;
	}
	public void setChoose(boolean isChoose) {
		this.isChoose = isChoose;
	}
	public boolean isUpdate() {
		return isUpdate;
	}
	public void setUpdate(boolean isUpdate) {
		this.isUpdate = isUpdate;
	}
	public boolean isUnfold() {
		return isUnfold;
	}
	public void setUnfold(boolean isUnfold) {
		this.isUnfold = isUnfold;
	}
}
