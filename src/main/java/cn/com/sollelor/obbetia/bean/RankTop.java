package cn.com.sollelor.obbetia.bean;

/**
 * 排行榜中的一条记录（日排行、历史排行），由 Gson 从 today_topN / history_topN 填充。
 */
public class RankTop {

	private String user_id;
	private String username;
	private String nickname;
	private int score;
	/**
	 * "0" is a girl, anything else a boy.
	 */
	private String sex;
	private int rank;
	private String qq_weibo_name;
	private String sina_weibo_name;
	private String avatar_big;
	private String avatar_middle;
	private String avatar_small;

	public String getUser_id() {
		return user_id;
	}

	public String getUsername() {
		return username;
	}

	public String getNickname() {
		return nickname;
	}

	public int getScore() {
		return score;
	}

	public String getSex() {
		return sex;
	}

	public int getRank() {
		return rank;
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
}
