/*
 * Defines ce_vocab_phonetic, which stores pronunciation, phonetic text and a voice value for each
 * word, and returns its create statement.
 */
package cn.com.sollelor.obbetia.db.extend;

import android.provider.BaseColumns;

/**
 * 单词音标信息库
 */
public class  CeVocabPhoneticColumn implements BaseColumns {

	/**字段  */
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_VOCAB_ID = "vocab_id";
	public static final String COLUMN_PRONOUNCE = "pronounce";
	public static final String COLUMN_PHONETIC = "phonetic";
	public static final String COLUMN_VOICE = "voice";
	public static final String COLUMN_ADD_TIME = "add_time";
	
	
	/** 表名 **/
	public static final String TABLE_NAME = "ce_vocab_phonetic";
	
	public static String getTableName() {
		return TABLE_NAME;
	}
	
	/** 创建表语句 */
	public static String getCreateTableSql() {

		// Builds "create table ce_vocab_phonetic(_id ...,id long default 0,vocab_id long default
		// 0,pronounce text,phonetic text,voice text,add_time text default 0, UNIQUE (id))".
		StringBuffer sb = new StringBuffer();
		sb.append("create table ").append(getTableName()).append("(");
		sb.append(_ID).append(" integer primary key autoincrement").append(",");
		sb.append(COLUMN_ID).append(" long default 0").append(",");
		sb.append(COLUMN_VOCAB_ID).append(" long default 0").append(",");
		sb.append(COLUMN_PRONOUNCE).append(" text").append(",");
		sb.append(COLUMN_PHONETIC).append(" text").append(",");
		sb.append(COLUMN_VOICE).append(" text").append(",");
		sb.append(COLUMN_ADD_TIME).append(" text default 0").append(",");

		// A second row with the same id, including the default 0, fails the insert.
		sb.append(" UNIQUE ").append("(").append(COLUMN_ID).append(")");

		sb.append(")");
		return sb.toString();
	}
}
