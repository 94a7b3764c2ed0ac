/*
 * Describes one question bank for training: type, name, version, local and remote counts,
 * selection and update flags, and an update time. All of these go through plain getters and
 * setters. Nothing here derives the isUpdate flag from the counts or the version, so whoever fills
 * the object must set it.
 */
package cn.com.sollelor.obbetia.bean;

import java.io.Serializable;

/** 训练模式题库数据结构 */
public class TopicBank implements Serializable{

	private int bankType;        // 题库类型
	private String bankName;     // 题库名称
	private int topicVersion;    // 题库版本
	/**
	 * The local and remote counts are stored independently; comparing them is left to callers.
	 */
	private int topicLocalCount; // 题库相关信息:本地个数
	private int topicRemoteCount; // 题库相关信息:云端个数
	private boolean isChoose;    // 是否被选中
	private boolean isUpdate;    // 是否需要更新
	/**
	 * The update time is kept as a String, so no date parsing or format check happens here.
	 */
	private String updateTime;   // 更新时间
	
	public int getBankType() {
		return bankType;
	}
	public void setBankType(int bankType) {
		this.bankType = bankType;
	}
	public String getBankName() {
		return bankName;
	}
	public void setBankName(String bankName) {
		this.bankName = bankName;
	}
	public int getTopicVersion() {
		return topicVersion;
	}
	public void setTopicVersion(int topicVersion) {
		this.topicVersion = topicVersion;
	}
	public int getTopicLocalCount() {
		return topicLocalCount;
	}
	public void setTopicLocalCount(int topicLocalCount) {
		this.topicLocalCount = topicLocalCount;
	}
	public int getTopicRemoteCount() {
		return topicRemoteCount;
	}
	public void setTopicRemoteCount(int topicRemoteCount) {
		this.topicRemoteCount = topicRemoteCount;
	}
	/**
	 * The boolean properties follow JavaBean naming: isChoose pairs with setChoose, and isUpdate
	 * pairs with setUpdate.
	 */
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
	public String getUpdateTime() {
		return updateTime;
	}
	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

}
