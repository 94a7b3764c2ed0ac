/*
 * Serializable pair of a word and its meanings; addMeaning appends, keeping order and duplicates.
 */
package cn.com.sollelor.obbetia.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WordMeaningInfo implements Serializable{
	public String strWord;
	public List<String> meanings = new ArrayList<String>();
	
	public void addMeaning(String meaning)
	{
		meanings.add(meaning);
	}
}
