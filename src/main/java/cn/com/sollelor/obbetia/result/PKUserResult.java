/*
 * A Serializable holder of four int fields and one String field, sel_answer, with plain accessors.
 * The ints default to 0 and sel_answer to null until they are set, and the setters accept any
 * value without checks. Being Serializable, its fields make up its serialized form.
 */
package cn.com.sollelor.obbetia.result;

import java.io.Serializable;

public class PKUserResult implements Serializable{

	private int q_id;
	private String sel_answer;
	private int hit;
	private int consuming_time;
	private int score;
	
	public int getQ_id() {
		return q_id;
	}

	public void setQ_id(int q_id) {
		this.q_id = q_id;
	}

	public String getSel_answer() {
		return sel_answer;
	}

	public void setSel_answer(String sel_answer) {
		this.sel_answer = sel_answer;
	}

	public int getHit() {
		return hit;
	}

	public void setHit(int hit) {
		this.hit = hit;
	}

	public int getConsuming_time() {
		return consuming_time;
	}

	public void setConsuming_time(int consuming_time) {
		this.consuming_time = consuming_time;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

}
