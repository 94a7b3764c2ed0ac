/*
 * Defines ce_vocab, the word table keyed by an external id, and returns the create statement and
 * the SQL for one index on that id.
 */
package cn.com.sollelor.obbetia.db.extend;

import android.provider.BaseColumns;

/**
 * 单词数据库
 */
public class  CeVocabColumn implements BaseColumns {

	/**字段  */
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_LANG_ID = "lang_id";
	public static final String COLUMN_W_TYPE = "w_type";
	public static final String COLUMN_W_TEXT = "w_text";
	public static final String COLUMN_ADD_TIME = "add_time";
	
	
	/** 表名 **/
	public static final String TABLE_NAME = "ce_vocab";
	
	public static String getTableName() {
		return TABLE_NAME;
	}
	
	/** 创建表语句 */
	public static String getCreateTableSql() {

		StringBuffer sb = new StringBuffer();
		sb.append("create table ").append(getTableName()).append("(");
		sb.append(_ID).append(" integer primary key autoincrement").append(",");
		// id defaults to 0 and is unique, so only one row can leave it out; a second one fails the
		// constraint.
		sb.append(COLUMN_ID).append(" long default 0").append(",");
		sb.append(COLUMN_LANG_ID).append(" integer default 0").append(",");
		sb.append(COLUMN_W_TYPE).append(" integer default 0").append(",");
		sb.append(COLUMN_W_TEXT).append(" text").append(",");
		// add_time is text, so the default 0 is stored as '0'.
		sb.append(COLUMN_ADD_TIME).append(" text default 0").append(",");

		sb.append(" UNIQUE ").append("(").append(COLUMN_ID).append(")");

		sb.append(")");
		return sb.toString();
	}
	
	/**
	 * Builds "CREATE INDEX cv_level_id_vocab_id ON ce_vocab (id)"; the statement has no IF NOT
	 * EXISTS and fails if an index by that name already exists.
	 */
	public static String createIndexVocab_3() {
		
		StringBuffer sb = new StringBuffer();
		sb.append("CREATE INDEX ").append("cv_level_id_vocab_id").append(" ON ")
			.append(getTableName()).append(" (").append(COLUMN_ID)
			.append(")");
		
		return sb.toString();
	}
}
