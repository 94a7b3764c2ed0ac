package cn.com.sollelor.obbetia.db.bean;

import java.io.Serializable;

/**
 * 分值规则（表 ce_score_rule 的一行）：某类操作得多少分，由服务器下发。
 */
public class CeScoreRule implements Serializable {

	private int type;
	private int score;

	public int getType() {
		return type;
	}

	public int getScore() {
		return score;
	}
}
