/*
 * Names the columns of ce_pk_info_list and builds its CREATE TABLE statement. It has matching
 * defier and challenger blocks of user id, username, nickname, avatar and score, plus a time for
 * each side, keyed uniquely by pk_id.
 */
package cn.com.sollelor.obbetia.db.extend;

import android.provider.BaseColumns;

/**
 * pk查询列表字段
 */
public class CePkInfoListColumn implements BaseColumns {

	/**********************表的创建及升级sql语句***********************/

	// 表名
	public static final String TABLE_NAME = "ce_pk_info_list";

	public static String getTableName() {
		return TABLE_NAME;
	}

	/***********************表的列名定义********************************/

	// pk_id
	public static final String COLUMN_PK_ID = "pk_id";

	// defier
	public static final String COLUMN_DEFIER_USER_ID = "defier_user_id";

	// defier_username
	public static final String COLUMN_DEFIER_USERNAME = "defier_username";

	// defier_nickname
	public static final String COLUMN_DEFIER_NICKNAME = "defier_nickname";

	// defier_avatar
	public static final String COLUMN_DEFIER_AVATAR = "defier_avatar";

	// defier_score
	public static final String COLUMN_DEFIER_SCORE = "defier_score";

	// challenger
	public static final String COLUMN_CHALLENGER_USER_ID = "challenger_user_id";

	// challenger_username
	public static final String COLUMN_CHALLENGER_USERNAME = "challenger_username";

	// challenger_nickname
	public static final String COLUMN_CHALLENGER_NICKNAME = "challenger_nickname";

	// challenger_avatar
	public static final String COLUMN_CHALLENGER_AVATAR = "challenger_avatar";

	// challenger_score
	public static final String COLUMN_CHALLENGER_SCORE = "challenger_score";

	// defy_time
	public static final String COLUMN_DEFY_TIME = "defy_time";

	// challenge_time
	public static final String COLUMN_CHALLENGER_TIME = "challenge_time";

	/**
	 * 创建表的Sql语句
	 * 
	 * @return
	 */
	public static String getCreateTableSql() {
		// pk_id has no default, so rows without it hold NULL and do not collide with one another
		// under UNIQUE (pk_id). A repeated non-null pk_id is rejected.
		StringBuffer sqlBuffer = new StringBuffer();
		sqlBuffer.append("create table ").append(getTableName()).append("(");
		sqlBuffer.append(_ID).append(" integer primary key autoincrement").append(",");
		sqlBuffer.append(COLUMN_PK_ID).append(" long").append(",");
		// The defier block, from user id to score, is mirrored column for column by the challenger
		// block below. A field added to one side needs the same field on the other to keep them
		// parallel. Both user ids and both scores default to 0.
		sqlBuffer.append(COLUMN_DEFIER_USER_ID).append(" integer default 0").append(",");
		sqlBuffer.append(COLUMN_DEFIER_USERNAME).append(" text").append(",");
		sqlBuffer.append(COLUMN_DEFIER_NICKNAME).append(" text").append(",");
		sqlBuffer.append(COLUMN_DEFIER_AVATAR).append(" text").append(",");
		sqlBuffer.append(COLUMN_DEFIER_SCORE).append(" integer default 0").append(",");
		sqlBuffer.append(COLUMN_CHALLENGER_USER_ID).append(" integer default 0").append(",");
		sqlBuffer.append(COLUMN_CHALLENGER_USERNAME).append(" text").append(",");
		sqlBuffer.append(COLUMN_CHALLENGER_NICKNAME).append(" text").append(",");
		sqlBuffer.append(COLUMN_CHALLENGER_AVATAR).append(" text").append(",");
		sqlBuffer.append(COLUMN_CHALLENGER_SCORE).append(" integer default 0").append(",");
		// Both times are stored as text. The constant COLUMN_CHALLENGER_TIME maps to the column
		// challenge_time, so queries must use the constant or that exact literal.
		sqlBuffer.append(COLUMN_DEFY_TIME).append(" text").append(",");
		sqlBuffer.append(COLUMN_CHALLENGER_TIME).append(" text").append(",");
		sqlBuffer.append(" UNIQUE (").append(COLUMN_PK_ID).append(")");
		sqlBuffer.append(")");
		return sqlBuffer.toString();
	}
}
