/*
 * A Result subtype that combines the caller's own standing with top-N lists. Scores and ranks
 * arrive as Strings, so a rank such as "12" must be converted before any arithmetic. Ordinary
 * rankings use RankTop lists and PK rankings use PkRankTop lists, each split into today and
 * history.
 */
package cn.com.sollelor.obbetia.result;

import cn.com.sollelor.obbetia.bean.PkRankTop;
import cn.com.sollelor.obbetia.bean.RankTop;

import java.util.List;

/**
 * 排行榜信息
 */
public class RankTopResult extends Result {

	/**
	 * All four personal fields are null until set; unlike ScoreRsp, there is no default score
	 * here.
	 */
	private String my_today_score;
	private String my_today_rank;
	private String my_history_score;
	private String my_history_rank;
	
	/**
	 * The today and history lists are independent; nothing here keeps them the same size or in
	 * matching order.
	 */
	private List<RankTop> today_topN;
	private List<RankTop> history_topN;
	
	/**
	 * The PK lists use a different element type, so they cannot be swapped with today_topN or
	 * history_topN.
	 */
	private List<PkRankTop> pk_today_topN;
	private List<PkRankTop> pk_history_topN;

	public List<PkRankTop> getPk_today_topN() {
		return pk_today_topN;
	}

	public void setPk_today_topN(List<PkRankTop> pk_today_topN) {
		this.pk_today_topN = pk_today_topN;
	}

	public List<PkRankTop> getPk_history_topN() {
		return pk_history_topN;
	}

	public void setPk_history_topN(List<PkRankTop> pk_history_topN) {
		this.pk_history_topN = pk_history_topN;
	}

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

	
}
