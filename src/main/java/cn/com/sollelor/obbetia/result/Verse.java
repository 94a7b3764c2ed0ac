/*
 * Serializable pair of strings, verse_cn and verse_content, with a toString that prints both.
 */
package cn.com.sollelor.obbetia.result;

import java.io.Serializable;

public class Verse implements Serializable{

	private String verse_content;
	private String verse_cn;
	
	public String getVerse_content() {
		return verse_content;
	}
	public void setVerse_content(String verse_content) {
		this.verse_content = verse_content;
	}
	public String getVerse_cn() {
		return verse_cn;
	}
	public void setVerse_cn(String verse_cn) {
		this.verse_cn = verse_cn;
	}
	
	/**
	 * Example: verse_cn "你好" and verse_content "hello" give " CN:你好 OtherLan:hello"; a null field
	 * prints as "null".
	 */
	@Override
	public String toString()
	{
		return " CN:" + verse_cn + " OtherLan:" + verse_content;
	}

}
