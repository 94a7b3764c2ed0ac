package cn.com.sollelor.obbetia.bean;

import cn.com.sollelor.obbetia.db.bean.CeUserTrainRecord;

/**
 * 一条练习记录，供练习记录列表显示。is_correct 与 is_upload 是数字字符串（"0"/"1"）。
 */
public class TrainInfoMap {

	private String question_content;
	private String answer_a;
	private String answer_b;
	private String answer_c;
	private String answer_d;
	private String correct_answer;
	private String answer_question;	// 用户选择的答案
	private String is_correct;
	private String is_upload;
	private String add_time;

	public TrainInfoMap(CeUserTrainRecord record) {
		question_content = record.getQuestion_text();
		answer_a = record.getAnswer_a();
		answer_b = record.getAnswer_b();
		answer_c = record.getAnswer_c();
		answer_d = record.getAnswer_d();
		correct_answer = record.getCorrect_answer();
		answer_question = record.getAnswer_question();
		is_correct = String.valueOf(record.getIs_correct());
		is_upload = String.valueOf(record.getIs_upload());
		add_time = record.getAdd_time();
	}

	public String getQuestion_content() {
		return question_content;
	}

	public String getAnswer_a() {
		return answer_a;
	}

	public String getAnswer_b() {
		return answer_b;
	}

	public String getAnswer_c() {
		return answer_c;
	}

	public String getAnswer_d() {
		return answer_d;
	}

	public String getCorrectAnswer() {
		return correct_answer;
	}

	public String getAnswerQuestion() {
		return answer_question;
	}

	public String getIsCorrect() {
		return is_correct;
	}

	public String getIsUpload() {
		return is_upload;
	}

	public String getAddTime() {
		return add_time;
	}
}
