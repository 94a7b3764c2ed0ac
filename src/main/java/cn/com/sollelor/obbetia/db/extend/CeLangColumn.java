/*
 * Names the columns of the ce_lang table and builds its CREATE TABLE statement from them.
 */
package cn.com.sollelor.obbetia.db.extend;

import android.provider.BaseColumns;

public class CeLangColumn implements BaseColumns{

	/**********************表的创建及升级sql语句***********************/

	// 表名
	public static final String TABLE_NAME = "ce_lang";

	public static String getTableName() {
		return TABLE_NAME;
	}

	/***********************表的列名定义********************************/

	// id
	public static final String COLUMN_ID = "id";

	// 语言名称
	public static final String COLUMN_NAME = "name";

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
		// The result is "create table ce_lang(_id integer primary key autoincrement,id integer
		// default 0,name text,description text,add_time text default 0, UNIQUE (id))". The default
		// of 0 goes into a TEXT column, so a row inserted without add_time stores the text '0'.
		StringBuffer sqlBuffer = new StringBuffer();
		sqlBuffer.append("create table ").append(getTableName()).append("(");
		sqlBuffer.append(_ID).append(" integer primary key autoincrement").append(",");
		sqlBuffer.append(COLUMN_ID).append(" integer default 0").append(",");
		sqlBuffer.append(COLUMN_NAME).append(" text").append(",");
		sqlBuffer.append(COLUMN_DESCRIPTION).append(" text").append(",");
		sqlBuffer.append(COLUMN_ADD_TIME).append(" text default 0").append(",");
		sqlBuffer.append(" UNIQUE (").append(COLUMN_ID).append(")");
		sqlBuffer.append(")");
		return sqlBuffer.toString();
	}
}
