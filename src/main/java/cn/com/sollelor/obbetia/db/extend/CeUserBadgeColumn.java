/*
 * Holds the column names and table name of the ce_user_badge table and builds the SQLite statement
 * that creates it. getCreateTableSql only returns SQL text; nothing here runs it, and the column
 * constants double as keys for reading and writing rows.
 */
package cn.com.sollelor.obbetia.db.extend;

import android.provider.BaseColumns;

/**
 * 用户勋章记录
 */
public class  CeUserBadgeColumn implements BaseColumns {

	/**字段  */
	public static final String COLUMN_USER_ID = "user_id";
	public static final String COLUMN_B_ID = "b_id";
	public static final String COLUMN_WINTIME = "wintime";
	public static final String COLUMN_GUID = "guid";
	public static final String COLUMN_HARDWARE_ID = "hardware_id";
	public static final String COLUMN_IS_UPLOAD = "is_upload";
	
	/** 表名 **/
	public static final String TABLE_NAME = "ce_user_badge";
	
	public static String getTableName() {
		return TABLE_NAME;
	}
	
	/** 创建表语句 */
	public static String getCreateTableSql() {

		// The result reads "create table ce_user_badge(_id integer primary key
		// autoincrement,user_id long default 0,..., UNIQUE (guid))"; every column ends with a
		// comma because the UNIQUE clause always follows.
		StringBuffer sb = new StringBuffer();
		sb.append("create table ").append(getTableName()).append("(");
		sb.append(_ID).append(" integer primary key autoincrement").append(",");
		sb.append(COLUMN_USER_ID).append(" long default 0").append(",");
		sb.append(COLUMN_B_ID).append(" integer default 0").append(",");
		sb.append(COLUMN_WINTIME).append(" text default 0").append(",");
		sb.append(COLUMN_GUID).append(" text default 0").append(",");
		sb.append(COLUMN_HARDWARE_ID).append(" text default 0").append(",");
		sb.append(COLUMN_IS_UPLOAD).append(" integer default 0").append(",");

		// guid defaults to 0, which text affinity stores as '0', so two inserts that both leave
		// out guid collide and the second breaks this constraint.
		sb.append(" UNIQUE ").append("(").append(COLUMN_GUID).append(")");

		sb.append(")");
		return sb.toString();
	}
	
}
