/*
 * Serializable holder of string fields, each starting as "0", exposed through plain getters and
 * setters that store and return values without checks or conversion.
 */
package cn.com.sollelor.obbetia.db.bean;

import java.io.Serializable;

public class ExercisesRelation implements Serializable
{

	private String id = "0";
	
	private String level = "0";
	
	private String teaching_material = "0";
	
	private String grade = "0";
	
	/**
	 * The count is kept as a string like every other field, so callers must parse it before doing
	 * arithmetic; the setter accepts null or non-numeric text unchecked.
	 */
	private String exercises_cnt = "0";
	
	private String version = "0";
	
	/**
	 * Held apart from version; nothing here relates the two or keeps them in step.
	 */
	private String rversion = "0";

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

	public String getExercises_cnt() {
		return exercises_cnt;
	}

	public void setExercises_cnt(String exercises_cnt) {
		this.exercises_cnt = exercises_cnt;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getRversion() {
		return rversion;
	}

	public void setRversion(String rversion) {
		this.rversion = rversion;
	}
}
