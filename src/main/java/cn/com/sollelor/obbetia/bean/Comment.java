package cn.com.sollelor.obbetia.bean;

import java.util.List;

/**
 * 新浪微博的评论。Gson 用它解析 comments/show 的整个应答：外层只有 comments 列表，
 * 列表中的每一项是一条评论（created_at, text, user）。
 */
public class Comment {

	private List<Comment> comments;
	private String created_at;
	private String text;
	private User user;

	public List<Comment> getComments() {
		return comments;
	}

	public String getCreated_at() {
		return created_at;
	}

	public String getText() {
		return text;
	}

	public User getUser() {
		return user;
	}
}
