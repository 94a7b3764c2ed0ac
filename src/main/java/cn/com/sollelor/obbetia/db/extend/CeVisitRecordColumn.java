/*
 * Defines the ce_visit_record table for new-message hints about visits and returns its create
 * statement. Every sender field is plain text, and the table has its own id column next to the _id
 * row key.
 */
package cn.com.sollelor.obbetia.db.extend;

import android.provider.BaseColumns;

/**
 * 拜访记录新消息提示
 */
public class  CeVisitRecordColumn implements BaseColumns {

	/**字段  */
	public static final String COLUMN_ID = "id";
	/**
	 * type defaults to 0 when an insert leaves it out.
	 */
	public static final String COLUMN_TYPE = "type";
	public static final String COLUMN_FROM_ID = "from_id";
	public static final String COLUMN_FROM_NAME = "from_name";
	public static final String COLUMN_FROM_NICKNAME = "from_nickname";
	public static final String COLUMN_FROM_AVATAR = "from_avatar";
	/**
	 * from_time is text, so sorting on it compares strings rather than numbers.
	 */
	public static final String COLUMN_FROM_TIME = "from_time";
	public static final String COLUMN_FROM_MSG = "from_msg";

	/** 表名 **/
	public static final String TABLE_NAME = "ce_visit_record";
	
	public static String getTableName() {
		return TABLE_NAME;
	}
	
	/** 创建表语句 */
	public static String getCreateTableSql() {

		StringBuffer sb = new StringBuffer();
		sb.append("create table ").append(getTableName()).append("(");
		sb.append(_ID).append(" integer primary key autoincrement").append(",");
		// id is a separate column from the _id row key. Pushed records carry no id; left NULL,
		// they pass UNIQUE(id), as SQLite treats NULLs as distinct.
		sb.append(COLUMN_ID).append(" long").append(",");
		sb.append(COLUMN_TYPE).append(" integer default 0").append(",");
		sb.append(COLUMN_FROM_ID).append(" text").append(",");
		sb.append(COLUMN_FROM_NAME).append(" text").append(",");
		sb.append(COLUMN_FROM_NICKNAME).append(" text").append(",");
		sb.append(COLUMN_FROM_AVATAR).append(" text").append(",");
		sb.append(COLUMN_FROM_TIME).append(" text").append(",");
		sb.append(COLUMN_FROM_MSG).append(" text").append(",");

		// A record arriving a second time with the same non-null id fails the insert, or replaces
		// the old row if the insert asks for that conflict rule.
		sb.append(" UNIQUE ").append("(").append(COLUMN_ID).append(")");

		sb.append(")");
		return sb.toString();
	}

}
