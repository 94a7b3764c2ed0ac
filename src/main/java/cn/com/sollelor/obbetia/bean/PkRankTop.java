package cn.com.sollelor.obbetia.bean;

/**
 * PK排行榜中的一条记录，由 Gson 从 pk_today_topN / pk_history_topN 填充。
 */
public class PkRankTop {

	private String user_id;
	private String username;
	private String nickname;
	private int score;
	private String sex;
	private int rank;
	private int victory;	// 胜场
	private int defeated;	// 负场
	private String avatar;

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

	public int getVictory() {
		return victory;
	}

	public int getDefeated() {
		return defeated;
	}

	public String getAvatar() {
		return avatar;
	}
}
