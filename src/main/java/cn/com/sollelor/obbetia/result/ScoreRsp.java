/*
 * A Result subtype that carries a single score alongside the same personal score, rank fields and
 * RankTop lists as RankTopResult, without the PK lists. Every value is a String or a list stored
 * by reference.
 */
package cn.com.sollelor.obbetia.result;

import cn.com.sollelor.obbetia.bean.RankTop;

import java.util.List;

public class ScoreRsp extends Result {

	/**
	 * Starts as "0", so getScore returns "0" rather than null when a response never sets it.
	 * setScore(null) still replaces it with null.
	 */
	private String score = "0";

	private String my_today_score;
	private String my_today_rank;
	private String my_history_score;
	private String my_history_rank;

	private List<RankTop> today_topN;
	private List<RankTop> history_topN;

	public List<RankTop> getToday_topN() {
		return today_topN;
	}

	public void setToday_topN(List<RankTop> today_topN) {
		this.today_topN = today_topN;
	}

	public List<RankTop> getHistory_topN() {
		return history_topN;
	}

	public void setHistory_topN(List<RankTop> history_topN) {
		this.history_topN = history_topN;
	}

	public String getMy_today_score() {
		return my_today_score;
	}

	public void setMy_today_score(String my_today_score) {
		this.my_today_score = my_today_score;
	}

	public String getMy_today_rank() {
		return my_today_rank;
	}

	public void setMy_today_rank(String my_today_rank) {
		this.my_today_rank = my_today_rank;
	}

	public String getMy_history_score() {
		return my_history_score;
	}

	public void setMy_history_score(String my_history_score) {
		this.my_history_score = my_history_score;
	}

	public String getMy_history_rank() {
		return my_history_rank;
	}

	public void setMy_history_rank(String my_history_rank) {
		this.my_history_rank = my_history_rank;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}
}
