package cn.com.sollelor.obbetia.result;

import java.io.Serializable;

/**
 * 赞过一条动态的用户（comment_info.avatar_list 的一项）。
 */
public class AvatarList implements Serializable {

	private long user_id;
	private String avatar;

	public long getUser_id() {
		return user_id;
	}

	public String getAvatar() {
		return avatar;
	}
}
