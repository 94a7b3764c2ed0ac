/*
 * Names the columns of ce_operation_score and builds its CREATE TABLE statement.
 */
package cn.com.sollelor.obbetia.db.extend;

import android.provider.BaseColumns;

/**
 * 用户每日获得积分表字段
 */
public class CeOperationScoreColumn implements BaseColumns {

	/**********************表的创建及升级sql语句***********************/

	// 表名
	public static final String TABLE_NAME = "ce_operation_score";

	public static String getTableName() {
		return TABLE_NAME;
	}

	/***********************表的列名定义********************************/

	// user_id
	public static final String COLUMN_USER_ID = "user_id";

	// type
	public static final String COLUMN_TYPE = "type";

	// date_time
	public static final String COLUMN_DATE = "date_time";

	// num
	public static final String COLUMN_NUM = "num";

	// GUID
	public static final String COLUMN_GUID = "guid";

	// 是否上传服务器
	public static final String COLUMN_IS_UPLOAD = "is_upload";

	/**
	 * 创建表的Sql语句
	 * 
	 * @return
	 */
	public static String getCreateTableSql() {
		// There is no UNIQUE clause, so rows repeating the same user_id, type and date_time are
		// all kept. is_upload defaults to 0 for rows inserted without it.
		StringBuffer sqlBuffer = new StringBuffer();
		sqlBuffer.append("create table ").append(getTableName()).append("(");
		sqlBuffer.append(_ID).append(" integer primary key autoincrement").append(",");
		sqlBuffer.append(COLUMN_USER_ID).append(" long default 0").append(",");
		sqlBuffer.append(COLUMN_TYPE).append(" integer default 0").append(",");
		// In the table, num comes before date_time, the reverse of the order the constants are
		// declared in. Inserts without column names, or cursor reads by index, must follow the
		// table order.
		sqlBuffer.append(COLUMN_NUM).append(" integer default 0").append(",");
		sqlBuffer.append(COLUMN_DATE).append(" text").append(",");
		sqlBuffer.append(COLUMN_GUID).append(" text").append(",");
		// This is the last column and no table constraint follows, so no comma is written here. A
		// column added after it needs a comma added here.
		sqlBuffer.append(COLUMN_IS_UPLOAD).append(" integer default 0").append("");
		sqlBuffer.append(")");
		return sqlBuffer.toString();
	}

}
