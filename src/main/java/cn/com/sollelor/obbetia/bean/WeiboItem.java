/*
 * Mutable holder for one Weibo post as shown in a list: poster avatar and name, time text, forward
 * and comment counts, star state, text, attached image and numeric id. Setters store the Bitmap
 * references they are given, so the item and the caller share the same bitmap objects.
 */
package cn.com.sollelor.obbetia.bean;

import android.graphics.Bitmap;

public class WeiboItem {
	private Bitmap picHead;
	private String userName;
	private String addTime;
	/**
	 * Both counts are kept as display text rather than numbers and start as "0", so an item whose
	 * counts are never set still shows zero.
	 */
	private String forwardCount = "0";
	private String commentCount = "0";
	/**
	 * Unstarred until setStarred is called.
	 */
	private boolean isStarred = false;
	private String textContent;
	private Bitmap imgContent;
	/**
	 * Defaults to 0 until setWeiboID is called, so an unset item has id 0.
	 */
	private int weiboID;
	
	
	
	public Bitmap getPicHead() {
		return picHead;
	}
	public void setPicHead(Bitmap picHead) {
		this.picHead = picHead;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getAddTime() {
		return addTime;
	}
	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}
	public String getCommentCount() {
		return commentCount;
	}
	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}
	public String getTextContent() {
		return textContent;
	}
	public void setTextContent(String textContent) {
		this.textContent = textContent;
	}
	public Bitmap getImgContent() {
		return imgContent;
	}
	public void setImgContent(Bitmap imgContent) {
		this.imgContent = imgContent;
	}
	public boolean isStarred() {
		return isStarred;
	}
	public void setStarred(boolean isStarred) {
		this.isStarred = isStarred;
	}
	public String getForwardCount() {
		return forwardCount;
	}
	public void setForwardCount(String forwardCount) {
		this.forwardCount = forwardCount;
	}
	public int getWeiboID() {
		return weiboID;
	}
	public void setWeiboID(int weiboID) {
		this.weiboID = weiboID;
	}
}
