package cn.com.sollelor.obbetia.bean;

import java.io.Serializable;

/**
 * 新浪微博的一条微博，字段名与微博接口的 JSON 键相同。
 * Serializable, since it is passed to WeiboCommentActivity as an intent extra.
 */
public class Status implements Serializable {

	private String created_at;
	private long id;
	private long mid;
	private String idstr;
	private String text;
	private String source;
	private boolean favorited;
	private boolean truncated;
	private String in_reply_to_status_id;
	private String in_reply_to_user_id;
	private String in_reply_to_screen_name;
	private String thumbnail_pic;
	private User user;
	private Status retweeted_status;
	private int reposts_count;
	private int comments_count;
	private int attitudes_count;
	private int mlevel;
	private Visible visible;

	public String getCreated_at() {
		return created_at;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setMid(long mid) {
		this.mid = mid;
	}

	public void setIdstr(String idstr) {
		this.idstr = idstr;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setFavorited(boolean favorited) {
		this.favorited = favorited;
	}

	public void setTruncated(boolean truncated) {
		this.truncated = truncated;
	}

	public void setIn_reply_to_status_id(String in_reply_to_status_id) {
		this.in_reply_to_status_id = in_reply_to_status_id;
	}

	public void setIn_reply_to_user_id(String in_reply_to_user_id) {
		this.in_reply_to_user_id = in_reply_to_user_id;
	}

	public void setIn_reply_to_screen_name(String in_reply_to_screen_name) {
		this.in_reply_to_screen_name = in_reply_to_screen_name;
	}

	public String getThumbnail_pic() {
		return thumbnail_pic;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public Status getRetweeted_status() {
		return retweeted_status;
	}

	public void setRetweeted_status(Status retweeted_status) {
		this.retweeted_status = retweeted_status;
	}

	public int getReposts_count() {
		return reposts_count;
	}

	public void setReposts_count(int reposts_count) {
		this.reposts_count = reposts_count;
	}

	public int getComments_count() {
		return comments_count;
	}

	public void setComments_count(int comments_count) {
		this.comments_count = comments_count;
	}

	public void setAttitudes_count(int attitudes_count) {
		this.attitudes_count = attitudes_count;
	}

	public void setMlevel(int mlevel) {
		this.mlevel = mlevel;
	}

	public void setVisible(Visible visible) {
		this.visible = visible;
	}
}
