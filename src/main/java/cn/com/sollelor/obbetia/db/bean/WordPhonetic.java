/*
 * Serializable bean for one pronunciation entry, with private string fields and unchecked getters
 * and setters.
 */
package cn.com.sollelor.obbetia.db.bean;

import java.io.Serializable;

/**
 * 词汇音标实体类。
 * 
 * 
 */
public class WordPhonetic implements Serializable
{
	private String id = "0";
	
	/**
	 * Refers to a word by an id held as a string, defaulting to "0"; nothing here checks that such
	 * a word exists.
	 */
	private String word_id = "0";
	
	/**
	 * The three text fields start empty rather than null.
	 */
	private String pronounce = "";
	
	private String phonetic = "";
	
	private String voice = "";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getWord_id() {
		return word_id;
	}

	public void setWord_id(String word_id) {
		this.word_id = word_id;
	}

	public String getPronounce() {
		return pronounce;
	}

	public void setPronounce(String pronounce) {
		this.pronounce = pronounce;
	}

	public String getPhonetic() {
		return phonetic;
	}

	public void setPhonetic(String phonetic) {
		this.phonetic = phonetic;
	}

	public String getVoice() {
		return voice;
	}

	public void setVoice(String voice) {
		this.voice = voice;
	}
}
