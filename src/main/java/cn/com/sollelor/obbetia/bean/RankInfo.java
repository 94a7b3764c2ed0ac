package cn.com.sollelor.obbetia.bean;

import java.util.List;

/**
 * 炫耀页的排名信息（rank_info）。同一个类也用于 top5 中的每一项，此时 top5 为空。
 */
public class RankInfo {

	private String username;
	private String nickname;
	/**
	 * A String, since it is shown with TextView.setText.
	 */
	private String rank;
	private int score;
	private String sex;
	private String qq_weibo_name;
	private String sina_weibo_name;
	private String avatar_big;
	private String avatar_middle;
	private String avatar_small;
	private List<RankInfo> top5;

	public String getUsername() {
		return username;
	}

	public String getNickname() {
		return nickname;
	}

	public String getRank() {
		return rank;
	}

	public int getScore() {
		return score;
	}

	public String getSex() {
		return sex;
	}

	public String getQq_weibo_name() {
		return qq_weibo_name;
	}

	public String getSina_weibo_name() {
		return sina_weibo_name;
	}

	public String getAvatar_big() {
		return avatar_big;
	}

	public String getAvatar_middle() {
		return avatar_middle;
	}

	public String getAvatar_small() {
		return avatar_small;
	}

	public List<RankInfo> getTop5() {
		return top5;
	}
}
