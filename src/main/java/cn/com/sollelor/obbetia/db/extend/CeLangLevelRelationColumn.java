/*
 * Names the columns of ce_lang_level_relation and builds its CREATE TABLE statement.
 */
package cn.com.sollelor.obbetia.db.extend;

import android.provider.BaseColumns;

public class CeLangLevelRelationColumn implements BaseColumns {

	/**********************表的创建及升级sql语句***********************/

	// 表名
	public static final String TABLE_NAME = "ce_lang_level_relation";

	public static String getTableName() {
		return TABLE_NAME;
	}

	/***********************表的列名定义********************************/

	// land_id
	public static final String COLUMN_LAND_ID = "land_id";

	// level_id
	public static final String COLUMN_LEVEL_ID = "level_id";

	// level_choose
	public static final String COLUMN_LEVEL_CHOOSE = "level_choose";

	/**
	 * 创建表的Sql语句
	 * 
	 * @return
	 */
	public static String getCreateTableSql() {
		// The UNIQUE clause covers level_id alone, not land_id together with level_id. Rows
		// (land_id 1, level_id 5) and (land_id 2, level_id 5) therefore cannot both exist. All
		// three data columns default to 0.
		StringBuffer sqlBuffer = new StringBuffer();
		sqlBuffer.append("create table ").append(getTableName()).append("(");
		sqlBuffer.append(_ID).append(" integer primary key autoincrement").append(",");
		sqlBuffer.append(COLUMN_LAND_ID).append(" integer default 0").append(",");
		sqlBuffer.append(COLUMN_LEVEL_ID).append(" integer default 0").append(",");
		sqlBuffer.append(COLUMN_LEVEL_CHOOSE).append(" integer default 0").append(",");
		sqlBuffer.append(" UNIQUE (").append(COLUMN_LEVEL_ID).append(")");
		sqlBuffer.append(")");
		return sqlBuffer.toString();
	}

}
