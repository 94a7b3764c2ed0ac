/*
 * Names the columns of ce_lang_level, builds its CREATE TABLE statement, and provides an alter
 * statement that has no content.
 */
package cn.com.sollelor.obbetia.db.extend;

import android.provider.BaseColumns;

public class CeLangLevelColumn implements BaseColumns{

	/**********************表的创建及升级sql语句***********************/

	// 表名
	public static final String TABLE_NAME = "ce_lang_level";

	public static String getTableName() {
		return TABLE_NAME;
	}

	/***********************表的列名定义********************************/

	// id
	public static final String COLUMN_ID = "id";

	// lang_id
	public static final String COLUMN_LANG_ID = "lang_id";

	// level_name
	public static final String COLUMN_LEVEL_NAME = "level_name";

	// 描述字段
	public static final String COLUMN_DESCRIPTION = "description";

	// 添加时间
	public static final String COLUMN_ADD_TIME = "add_time";

	/**
	 * 创建表的Sql语句
	 * 
	 * @return
	 */
	public static String getCreateTableSql() {
		// The unique key is id alone, so one level id cannot be listed under two different lang_id
		// values. lang_id defaults to 0 when omitted, and add_time defaults to the text '0'
		// because the column has TEXT affinity.
		StringBuffer sqlBuffer = new StringBuffer();
		sqlBuffer.append("create table ").append(getTableName()).append("(");
		sqlBuffer.append(_ID).append(" integer primary key autoincrement").append(",");
		sqlBuffer.append(COLUMN_ID).append(" integer default 0").append(",");
		sqlBuffer.append(COLUMN_LANG_ID).append(" integer default 0").append(",");
		sqlBuffer.append(COLUMN_LEVEL_NAME).append(" text").append(",");
		sqlBuffer.append(COLUMN_DESCRIPTION).append(" text").append(",");
		sqlBuffer.append(COLUMN_ADD_TIME).append(" text default 0").append(",");
		sqlBuffer.append(" UNIQUE (").append(COLUMN_ID).append(")");
		sqlBuffer.append(")");
		return sqlBuffer.toString();
	}

	/**
	 * 修改表的Sql语句，当前为空
	 * 
	 * @return
	 */
	public static String getAlertTableSql() {
		// The buffer is converted straight back with nothing appended, so this always returns an
		// empty string and carries no statement.
		StringBuffer sqlBuffer = new StringBuffer();
		return sqlBuffer.toString();
	}

}
