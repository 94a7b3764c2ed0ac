package cn.com.sollelor.obbetia.bean;

/**
 * 学习圈动态的一条评论（content_list 中的一项）。id 作为下一页请求的 min_id。
 */
public class FeedComment {

	private long id;
	private String avatar;
	private String nickname;
	private String add_time;
	private String content;

	public long getId() {
		return id;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
