/*
 * Names the columns of ce_pk_info_json and builds its CREATE TABLE statement, keyed uniquely by
 * pk_id.
 */
package cn.com.sollelor.obbetia.db.extend;

import android.provider.BaseColumns;

/**
 * 离线的pk信息字段
 * 
 */
public class CePkInfoJsonColumn implements BaseColumns {

	/**********************表的创建及升级sql语句***********************/

	// 表名
	public static final String TABLE_NAME = "ce_pk_info_json";

	public static String getTableName() {
		return TABLE_NAME;
	}

	/***********************表的列名定义********************************/

	// pk_id
	public static final String COLUMN_PK_ID = "pk_id";

	// pk_json
	public static final String COLUMN_PK_JSON = "pk_json";

	// operate
	public static final String COLUMN_OPERATE = "operate";

	// is_update
	public static final String COLUMN_IS_UPDATE = "is_update";

	/**
	 * 创建表的Sql语句
	 * 
	 * @return
	 */
	public static String getCreateTableSql() {
		// pk_id is declared "long" with no default, so a row inserted without it holds NULL.
		// SQLite treats NULLs as distinct under UNIQUE, so several such rows can exist, while two
		// rows with the same non-null pk_id are rejected. operate and is_update default to 0.
		StringBuffer sqlBuffer = new StringBuffer();
		sqlBuffer.append("create table ").append(getTableName()).append("(");
		sqlBuffer.append(_ID).append(" integer primary key autoincrement").append(",");
		sqlBuffer.append(COLUMN_PK_ID).append(" long").append(",");
		sqlBuffer.append(COLUMN_PK_JSON).append(" text").append(",");
		sqlBuffer.append(COLUMN_OPERATE).append(" integer default 0").append(",");
		sqlBuffer.append(COLUMN_IS_UPDATE).append(" integer default 0").append(",");
		sqlBuffer.append(" UNIQUE (").append(COLUMN_PK_ID).append(")");
		sqlBuffer.append(")");
		return sqlBuffer.toString();
	}

}
