package cn.com.sollelor.obbetia.result;

import java.io.Serializable;

/**
 * PK 的一道题（PkInfoRsp.questions 与 PkInfoReq.questions 的一项）。limit_time 以秒计。
 */
public class Question implements Serializable {

	private int q_id;
	private String question;
	private String answer_a;
	private String answer_b;
	private String answer_c;
	private String answer_d;
	private String correct_answer;
	private int limit_time;

	public int getQ_id() {
		return q_id;
	}

	public void setQ_id(int q_id) {
		this.q_id = q_id;
	}

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public String getAnswer_a() {
		return answer_a;
	}

	public void setAnswer_a(String answer_a) {
		this.answer_a = answer_a;
	}

	public String getAnswer_b() {
		return answer_b;
	}

	public void setAnswer_b(String answer_b) {
		this.answer_b = answer_b;
	}

	public String getAnswer_c() {
		return answer_c;
	}

	public void setAnswer_c(String answer_c) {
		this.answer_c = answer_c;
	}

	public String getAnswer_d() {
		return answer_d;
	}

	public void setAnswer_d(String answer_d) {
		this.answer_d = answer_d;
	}

	public String getCorrect_answer() {
		return correct_answer;
	}

	public void setCorrect_answer(String correct_answer) {
		this.correct_answer = correct_answer;
	}

	public int getLimit_time() {
		return limit_time;
	}

	public void setLimit_time(int limit_time) {
		this.limit_time = limit_time;
	}
}
