package cn.com.sollelor.obbetia.result;

import java.io.Serializable;
import java.util.List;

/**
 * PK 一方的详细信息：用户、总分、总用时（consuming_time）和每题的答题结果。
 * Used for both sides in PkInfoRsp and PkInfoReq.
 */
public class PkUserDetailInfo implements Serializable {

	private long user_id;
	private String username;
	private String nickname;
	private String avatar;
	private int score;
	private int consuming_time;
	private List<PKUserResult> results;

	public long getUser_id() {
		return user_id;
	}

	public void setUser_id(long user_id) {
		this.user_id = user_id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public int getConsuming_time() {
		return consuming_time;
	}

	public void setConsuming_time(int consuming_time) {
		this.consuming_time = consuming_time;
	}

	public List<PKUserResult> getResults() {
		return results;
	}

	public void setResults(List<PKUserResult> results) {
		this.results = results;
	}
}
