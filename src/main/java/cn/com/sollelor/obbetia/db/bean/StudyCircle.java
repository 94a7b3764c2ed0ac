/*
 * Public-field record of one feed entry, keeping its content as a raw JSONObject and its comments
 * as a CommentInfo.
 */
package cn.com.sollelor.obbetia.db.bean;

import cn.com.sollelor.obbetia.result.CommentInfo;

import java.io.Serializable;

import org.json.JSONObject;

public class StudyCircle implements Serializable {
	public int feed_id;
	public long user_id;
	public int feed_type;
	public JSONObject feed_content;
	public String add_time;
	public String nickname;
	public String avatar;
	public CommentInfo comment_info;
}
