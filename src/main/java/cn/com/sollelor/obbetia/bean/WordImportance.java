/*
 * Holds one word with its score, id, a flag and an ordered list of meanings, which addMeaning
 * grows in call order.
 */
package cn.com.sollelor.obbetia.bean;

import java.util.ArrayList;

public class WordImportance
{
	public boolean isBtn = false;
	public int nScore = 0;
	public String strWord = "";
	public int nWordID = 0;
	/**
	 * Created empty with the object, so addMeaning never meets a null list.
	 */
	public ArrayList<MeaningImportance> listMeaning = new ArrayList<MeaningImportance>();
	
	public void addMeaning(MeaningImportance mi)
	{
		listMeaning.add(mi);
	}
}
