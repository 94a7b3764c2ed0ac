/*
 * Holds the string keys under which a word book's id and name are stored.
 */
package cn.com.sollelor.obbetia.bean;

import java.io.Serializable;

public class ExtraKey implements Serializable{

	/** 生词本ID */
	public static final String WORD_BOOK_ID="word_book_id";
	/** 生词本名字 */
	public static final String WORD_BOOK_NAME="word_book_name";
}
