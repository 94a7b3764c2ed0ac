/*
 * Defines ce_vocab_ext, which stores extra content and explanations for a word or one of its
 * meanings, and returns its create statement. The table has no unique constraint, so repeated
 * inserts of the same word and meaning add new rows rather than failing.
 */
package cn.com.sollelor.obbetia.db.extend;

import android.provider.BaseColumns;

/**
 * 单词扩展项数据库
 */
public class  CeVocabExtColumn implements BaseColumns {

	/**字段  */
	public static final String COLUMN_VOCAB_ID = "vocab_id";
	public static final String COLUMN_MEANING_ID = "meaning_id";
	public static final String COLUMN_EXT_TYPE = "ext_type";
	public static final String COLUMN_CONTENT = "content";
	public static final String COLUMN_EXPLAIN = "explain";
	public static final String COLUMN_VERSION = "version";
	public static final String COLUMN_UPDATE_TIME = "update_time";
	public static final String COLUMN_ADD_TIME = "add_time";
	
	
	/** 表名 **/
	public static final String TABLE_NAME = "ce_vocab_ext";
	
	public static String getTableName() {
		return TABLE_NAME;
	}
	
	/** 创建表语句 */
	public static String getCreateTableSql() {

		// Builds "create table ce_vocab_ext(_id ...,vocab_id long default 0,...,add_time text
		// default 0)" with no table constraint.
		StringBuffer sb = new StringBuffer();
		sb.append("create table ").append(getTableName()).append("(");
		sb.append(_ID).append(" integer primary key autoincrement").append(",");
		sb.append(COLUMN_VOCAB_ID).append(" long default 0").append(",");
		sb.append(COLUMN_MEANING_ID).append(" long default 0").append(",");
		// "int" contains INT, so ext_type gets INTEGER affinity like the columns declared
		// "integer".
		sb.append(COLUMN_EXT_TYPE).append(" int default 0").append(",");
		sb.append(COLUMN_CONTENT).append(" text").append(",");
		sb.append(COLUMN_EXPLAIN).append(" text").append(",");
		sb.append(COLUMN_UPDATE_TIME).append(" text default 0").append(",");
		// The last column is closed without a comma because no UNIQUE clause follows; adding one
		// means adding a comma here.
		sb.append(COLUMN_ADD_TIME).append(" text default 0").append("");
		sb.append(")");
		return sb.toString();
	}
}
