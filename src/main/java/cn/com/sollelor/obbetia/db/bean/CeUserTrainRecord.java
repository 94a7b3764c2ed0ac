package cn.com.sollelor.obbetia.db.bean;

import java.io.Serializable;

/**
 * 用户答题记录（表 ce_user_train_record 的一行），上传和下载时使用。
 * guid identifies a record across devices; id is the local _id.
 */
public class CeUserTrainRecord implements Serializable {

	private int id;
	private int lang_id;
	private long vocab_id;
	private String vocab_text;
	private int w_type;
	private int level_id;
	private long meaning_id;
	private int question_type;
	private String question_text;
	private String answer_a;
	private String answer_b;
	private String answer_c;
	private String answer_d;
	private String correct_answer;
	private String answer_question;	// 用户选择的答案
	private int is_correct;
	private int is_new;
	private String add_time;
	private String guid;
	private String hardware_id;
	// 本地的上传状态，只供练习记录列表显示，不随记录上传
	private transient int is_upload;

	public void setId(int id) {
		this.id = id;
	}

	public int getLang_id() {
		return lang_id;
	}

	public void setLang_id(int lang_id) {
		this.lang_id = lang_id;
	}

	public long getVocab_id() {
		return vocab_id;
	}

	public void setVocab_id(long vocab_id) {
		this.vocab_id = vocab_id;
	}

	public String getVocab_text() {
		return vocab_text;
	}

	public void setVocab_text(String vocab_text) {
		this.vocab_text = vocab_text;
	}

	public int getW_type() {
		return w_type;
	}

	public void setW_type(int w_type) {
		this.w_type = w_type;
	}

	public int getLevel_id() {
		return level_id;
	}

	public void setLevel_id(int level_id) {
		this.level_id = level_id;
	}

	public long getMeaning_id() {
		return meaning_id;
	}

	public void setMeaning_id(long meaning_id) {
		this.meaning_id = meaning_id;
	}

	public int getQuestion_type() {
		return question_type;
	}

	public void setQuestion_type(int question_type) {
		this.question_type = question_type;
	}

	public String getQuestion_text() {
		return question_text;
	}

	public void setQuestion_text(String question_text) {
		this.question_text = question_text;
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

	public String getAnswer_question() {
		return answer_question;
	}

	public void setAnswer_question(String answer_question) {
		this.answer_question = answer_question;
	}

	public int getIs_correct() {
		return is_correct;
	}

	public void setIs_correct(int is_correct) {
		this.is_correct = is_correct;
	}

	public int getIs_new() {
		return is_new;
	}

	public void setIs_new(int is_new) {
		this.is_new = is_new;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getHardware_id() {
		return hardware_id;
	}

	public void setHardware_id(String hardware_id) {
		this.hardware_id = hardware_id;
	}

	public int getIs_upload() {
		return is_upload;
	}

	public void setIs_upload(int is_upload) {
		this.is_upload = is_upload;
	}
}
