/*
 * Serializable bean of string fields, each defaulting to "0", behind plain getters and setters. It
 * has the same shape as ExercisesRelation, with word_cnt instead of exercises_cnt and no rversion.
 */
package cn.com.sollelor.obbetia.db.bean;

import java.io.Serializable;

/**
 * 词汇信息对应实体类。
 * 
 */
public class WordLevelRelation implements Serializable
{

	private String id = "0";
	
	private String level = "0";
	
	private String teaching_material = "0";
	
	private String grade = "0";
	
	/**
	 * The count is a string, so parse it before arithmetic, and expect whatever the setter was
	 * given, since nothing is checked.
	 */
	private String word_cnt = "0";
	
	private String version = "0";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getTeaching_material() {
		return teaching_material;
	}

	public void setTeaching_material(String teaching_material) {
		this.teaching_material = teaching_material;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getWord_cnt() {
		return word_cnt;
	}

	public void setWord_cnt(String word_cnt) {
		this.word_cnt = word_cnt;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
	
}
