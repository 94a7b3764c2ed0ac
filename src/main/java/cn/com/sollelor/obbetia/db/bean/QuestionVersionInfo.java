/*
 * Serializable bean of question-bank version data, with private fields behind getters and setters
 * that copy values in and out unchecked.
 */
package cn.com.sollelor.obbetia.db.bean;

import java.io.Serializable;

/**
 * @Description: 题库版本信息类
 */
public class QuestionVersionInfo implements Serializable
{
	private int Bank_Type = 1;			//题库类型
	
	/**
	 * Defaults to the literal text "Bank_Name", so an object whose name was never set shows that
	 * text rather than an empty string.
	 */
	private String Bank_Name = "Bank_Name";			//题库名称
	
	private int Question_Version = 0;	//题库版本
	
	/**
	 * Kept beside Question_Version; nothing here compares the two or updates them together, so any
	 * ordering between them is left to callers.
	 */
	private int Question_LastVersion = 0;
	
	private int Question_Count = 0;		//题库数量
	
	/**
	 * An int flag starting at 0; the setter accepts any int, not only 0 or 1.
	 */
	private int isChoose = 0;
	
	private String Update_Time = "";	//更新时间

	public int getBank_Type() {
		return Bank_Type;
	}

	/**
	 * Setters assign the capitalised fields directly; the lowercase parameter names keep them from
	 * shadowing those fields.
	 */
	public void setBank_Type(int bank_Type) {
		Bank_Type = bank_Type;
	}

	public String getBank_Name() {
		return Bank_Name;
	}

	public void setBank_Name(String bank_Name) {
		Bank_Name = bank_Name;
	}

	public int getQuestion_Version() {
		return Question_Version;
	}

	public void setQuestion_Version(int question_Version) {
		Question_Version = question_Version;
	}

	public int getQuestion_LastVersion() {
		return Question_LastVersion;
	}

	public void setQuestion_LastVersion(int question_LastVersion) {
		Question_LastVersion = question_LastVersion;
	}

	public int getQuestion_Count() {
		return Question_Count;
	}

	public void setQuestion_Count(int question_Count) {
		Question_Count = question_Count;
	}

	public int getIsChoose() {
		return isChoose;
	}

	public void setIsChoose(int isChoose) {
		this.isChoose = isChoose;
	}
	
	public String getUpdate_Time() {
		return Update_Time;
	}

	public void setUpdate_Time(String update_Time) {
		Update_Time = update_Time;
	}
}
