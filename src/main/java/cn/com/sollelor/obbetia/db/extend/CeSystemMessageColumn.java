/*
 * Names the columns of ce_system_message and builds its CREATE TABLE statement, keyed uniquely by
 * msg_id.
 */
package cn.com.sollelor.obbetia.db.extend;

import android.provider.BaseColumns;

public class CeSystemMessageColumn implements BaseColumns {

	/**********************表的创建及升级sql语句***********************/

	// 表名
	public static final String TABLE_NAME = "ce_system_message";

	public static String getTableName() {
		return TABLE_NAME;
	}

	/***********************表的列名定义********************************/

	// 消息id
	public static final String COLUMN_MSG_ID = "msg_id";

	// 消息类型
	public static final String COLUMN_MSG_TYPE = "msg_type";

	// 消息标题
	public static final String COLUMN_MSG_TITLE = "msg_title";

	// 消息内容
	public static final String COLUMN_MSG_CONTENT = "msg_content";

	// 消息时间
	public static final String COLUMN_MSG_TIME = "msg_time";

	// 保留字段
	public static final String COLUMN_EXT_FIELD = "ext_field";

	// 用户id
	public static final String COLUMN_USER_ID = "user_id";

	/**
	 * 创建表的Sql语句
	 * 
	 * @return
	 */
	public static String getCreateTableSql() {
		// msg_id is declared "long", which gives NUMERIC affinity, and defaults to 0. Only one row
		// can therefore be inserted without an explicit msg_id; a second such row collides with
		// the first on UNIQUE (msg_id). user_id also defaults to 0, while the title, content, time
		// and ext_field columns are plain text.
		StringBuffer sqlBuffer = new StringBuffer();
		sqlBuffer.append("create table ").append(getTableName()).append("(");
		sqlBuffer.append(_ID).append(" integer primary key autoincrement").append(",");
		sqlBuffer.append(COLUMN_MSG_ID).append(" long default 0").append(",");
		sqlBuffer.append(COLUMN_MSG_TYPE).append(" integer default 0").append(",");
		sqlBuffer.append(COLUMN_MSG_TITLE).append(" text").append(",");
		sqlBuffer.append(COLUMN_MSG_CONTENT).append(" text").append(",");
		sqlBuffer.append(COLUMN_MSG_TIME).append(" text").append(",");
		sqlBuffer.append(COLUMN_EXT_FIELD).append(" text").append(",");
		sqlBuffer.append(COLUMN_USER_ID).append(" long default 0").append(",");
		sqlBuffer.append(" UNIQUE (").append(COLUMN_MSG_ID).append(")");
		sqlBuffer.append(")");
		return sqlBuffer.toString();
	}

}
