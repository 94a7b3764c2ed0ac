/*
 * Defines ce_vocab_version, which holds one version number per language, and returns its create
 * statement.
 */
package cn.com.sollelor.obbetia.db.extend;

import android.provider.BaseColumns;

/**
 * 数据库版本表
 */
public class  CeVocabVersionColumn implements BaseColumns {

	/**字段  */
	public static final String COLUMN_LANG_ID = "lang_id";
	public static final String COLUMN_VERSION = "version";
	public static final String COLUMN_UPDATE_TIME = "update_time";
	public static final String COLUMN_ADD_TIME = "add_time";
	
	
	/** 表名 **/
	public static final String TABLE_NAME = "ce_vocab_version";
	
	public static String getTableName() {
		return TABLE_NAME;
	}
	
	/** 创建表语句 */
	public static String getCreateTableSql() {

		StringBuffer sb = new StringBuffer();
		sb.append("create table ").append(getTableName()).append("(");
		sb.append(_ID).append(" integer primary key autoincrement").append(",");
		sb.append(COLUMN_LANG_ID).append(" integer default 0").append(",");
		// version is an integer that defaults to 0 when an insert leaves it out.
		sb.append(COLUMN_VERSION).append(" integer default 0").append(",");
		sb.append(COLUMN_UPDATE_TIME).append(" text default 0").append(",");
		sb.append(COLUMN_ADD_TIME).append(" text default 0").append(",");

		// Unique on lang_id, so each language has exactly one row; changing a version means
		// updating that row or inserting with a replace conflict rule.
		sb.append(" UNIQUE ").append("(").append(COLUMN_LANG_ID).append(")");

		sb.append(")");
		return sb.toString();
	}
}
