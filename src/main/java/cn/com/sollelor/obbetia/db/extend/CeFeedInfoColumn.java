/*
 * Holds the column names of ce_feed_info and two builders of its CREATE TABLE statement.
 * getCreateTableSql and update_2_Sql append the same columns in the same order, so they return
 * identical text. Any schema change has to be made in both, or new installs and the step-2 upgrade
 * will build different tables.
 */
package cn.com.sollelor.obbetia.db.extend;

import android.provider.BaseColumns;

/**
 * 朋友圈feed信息表
 */
public class CeFeedInfoColumn implements BaseColumns {

	/**********************表的创建及升级sql语句***********************/

	// 表名
	public static final String TABLE_NAME = "ce_feed_info";

	public static String getTableName() {
		return TABLE_NAME;
	}
	
	/***********************表的列名定义********************************/

	// feed id
	public static final String COLUMN_FEED_ID = "feed_id";

	// feed type
	public static final String COLUMN_FEED_TYPE = "feed_type";

	// feed content
	public static final String COLUMN_FEED_CONTENT = "feed_content";

	// user id
	public static final String COLUMN_USER_ID = "user_id";

	// nick name
	public static final String COLUMN_NICKNAME = "nickname";

	// avatar
	public static final String COLUMN_AVATAR = "avatar";

	// add time
	public static final String COLUMN_ADD_TIME = "add_time";

	// comment info
	public static final String COLUMN_COMMENT_INFO_JSON = "comment_info_json";

	/**
	 * 创建表的Sql语句
	 * 
	 * @return
	 */
	public static String getCreateTableSql() {
		// Column types follow SQLite affinity rules. user_id is declared "long", which has no INT
		// in its name, so it gets NUMERIC affinity, while feed_id and feed_type get INTEGER. A
		// second row with an existing feed_id is rejected unless the insert picks a conflict
		// strategy.
		StringBuffer sqlBuffer = new StringBuffer();
		sqlBuffer.append("create table ").append(getTableName()).append("(");
		sqlBuffer.append(_ID).append(" integer primary key autoincrement").append(",");
		sqlBuffer.append(COLUMN_FEED_ID).append(" integer default 0").append(",");
		sqlBuffer.append(COLUMN_FEED_TYPE).append(" integer default 0").append(",");
		sqlBuffer.append(COLUMN_FEED_CONTENT).append(" text").append(",");
		sqlBuffer.append(COLUMN_USER_ID).append(" long default 0").append(",");
		sqlBuffer.append(COLUMN_NICKNAME).append(" text").append(",");
		sqlBuffer.append(COLUMN_AVATAR).append(" text").append(",");
		sqlBuffer.append(COLUMN_ADD_TIME).append(" text").append(",");
		// The comma after the last column is needed because the UNIQUE table constraint comes
		// next.
		sqlBuffer.append(COLUMN_COMMENT_INFO_JSON).append(" text").append(",");
		sqlBuffer.append(" UNIQUE (").append(COLUMN_FEED_ID).append(")");
		sqlBuffer.append(")");
		return sqlBuffer.toString();
	}

	// 2升级语句
	public static String update_2_Sql() {
		// Builds the same statement as getCreateTableSql. Because it is a plain "create table"
		// with no "if not exists", it fails if ce_feed_info already exists, so the table must be
		// absent when it runs.
		StringBuffer sqlBuffer = new StringBuffer();
		sqlBuffer.append("create table ").append(getTableName()).append("(");
		sqlBuffer.append(_ID).append(" integer primary key autoincrement").append(",");
		sqlBuffer.append(COLUMN_FEED_ID).append(" integer default 0").append(",");
		sqlBuffer.append(COLUMN_FEED_TYPE).append(" integer default 0").append(",");
		sqlBuffer.append(COLUMN_FEED_CONTENT).append(" text").append(",");
		sqlBuffer.append(COLUMN_USER_ID).append(" long default 0").append(",");
		sqlBuffer.append(COLUMN_NICKNAME).append(" text").append(",");
		sqlBuffer.append(COLUMN_AVATAR).append(" text").append(",");
		sqlBuffer.append(COLUMN_ADD_TIME).append(" text").append(",");
		sqlBuffer.append(COLUMN_COMMENT_INFO_JSON).append(" text").append(",");
		sqlBuffer.append(" UNIQUE (").append(COLUMN_FEED_ID).append(")");
		sqlBuffer.append(")");
		return sqlBuffer.toString();
	}

}
