package cn.com.sollelor.obbetia.db.bean;

import java.io.Serializable;

/**
 * 词义掌握程度（表 ce_user_vocab_importance 的一行），score 为 0..3 星。
 * id is the local _id.
 */
public class CeUserVocabImportance implements Serializable {

	private int id;
	private int lang_id;
	private long vocab_id;
	private int level_id;
	private long meaning_id;
	private int score;
	private String add_time;
	private String hardware_id;

	public int getId() {
		return id;
	}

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

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public String getHardware_id() {
		return hardware_id;
	}

	public void setHardware_id(String hardware_id) {
		this.hardware_id = hardware_id;
	}
}
