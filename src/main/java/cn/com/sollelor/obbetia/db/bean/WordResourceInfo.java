/*
 * Serializable bean of word-related text fields, each defaulting to an empty string, with plain
 * getters and setters that pass values through unchanged.
 */
package cn.com.sollelor.obbetia.db.bean;

import java.io.Serializable;
import java.lang.reflect.Type;

/**
 * 词组资源对应实体类。
 * 
 */
public class WordResourceInfo implements Type, Serializable
{
	/**
	 * All eight fields start as empty strings, so getters return non-null values until a setter is
	 * given null.
	 */
	private String word_text = "";
	
	private String word_group = "";
	
	private String synonyms = "";
	
	private String rel_word = "";
	
	private String bilingual = "";
	
	private String original_sound = "";
	
	private String authority = "";
	
	private String cn_meaning = "";

	public String getWord_text() {
		return word_text;
	}

	/**
	 * Setters store the given reference as is, with no trimming, copying or null check.
	 */
	public void setWord_text(String word_text) {
		this.word_text = word_text;
	}

	public String getWord_group() {
		return word_group;
	}

	public void setWord_group(String word_group) {
		this.word_group = word_group;
	}

	public String getSynonyms() {
		return synonyms;
	}

	public void setSynonyms(String synonyms) {
		this.synonyms = synonyms;
	}

	public String getRel_word() {
		return rel_word;
	}

	public void setRel_word(String rel_word) {
		this.rel_word = rel_word;
	}

	public String getBilingual() {
		return bilingual;
	}

	public void setBilingual(String bilingual) {
		this.bilingual = bilingual;
	}

	public String getOriginal_sound() {
		return original_sound;
	}

	public void setOriginal_sound(String original_sound) {
		this.original_sound = original_sound;
	}

	public String getAuthority() {
		return authority;
	}

	public void setAuthority(String authority) {
		this.authority = authority;
	}

	public String getCn_meaning() {
		return cn_meaning;
	}

	public void setCn_meaning(String cn_meaning) {
		this.cn_meaning = cn_meaning;
	}
}
