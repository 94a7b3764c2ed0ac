package cn.com.sollelor.obbetia.result;

import java.io.Serializable;
import java.util.List;

/**
 * 学习圈动态的互动统计（comment_info）：赞数、评论数和赞过的用户头像。
 * Stored as JSON in ce_feed_info.comment_info_json.
 */
public class CommentInfo implements Serializable {

	private int like_num;
	private int comment_num;
	private List<AvatarList> avatar_list;

	public int getLike_num() {
		return like_num;
	}

	public void setLike_num(int like_num) {
		this.like_num = like_num;
	}

	public int getComment_num() {
		return comment_num;
	}

	public void setComment_num(int comment_num) {
		this.comment_num = comment_num;
	}

	public List<AvatarList> getAvatar_list() {
		return avatar_list;
	}
}
