/*
 * Stores one version number for each pairing of a data set name and a type in ce_pro_version.
 * getCreateTableSql builds the table, and initTableData then inserts fourteen rows at version 0:
 * seven names under TYPE_EXT and the same seven under TYPE_VOICE. update_2_Sql returns the same
 * statement as getCreateTableSql. Rows can be told apart only by name and type together, since the
 * table has no unique constraint.
 */
package cn.com.sollelor.obbetia.db.extend;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.List;

/**
 * 各个数据业务的版本
 */
public class CeProVersionColumn implements BaseColumns {

	/**********************表的创建及升级sql语句***********************/

	// 表名
	public static final String TABLE_NAME = "ce_pro_version";

	public static String getTableName() {
		return TABLE_NAME;
	}

	/***********************表的列名定义********************************/

	// 业务的名称
	public static final String COLUMN_NAME = "name";

	// 业务type
	public static final String COLUMN_TYPE = "type";

	// 业务对应类型的数据版本号
	public static final String COLUMN_VERSION = "version";

	/***********************表的数据初始化**********************************/
	// 类型字段 扩展词库所有版本号
	public static final String TYPE_EXT = "ext";
	// 类型字段 声音所有版本号
	public static final String TYPE_VOICE = "voice";

	// 插入数据操作Sql
	public static final String INSERT_SQL = "insert into " + getTableName() + "(name,type,version)values(?,?,?)";

	/**
	 * 创建表的Sql语句
	 * 
	 * @return
	 */
	public static String getCreateTableSql() {
		// The result is "create table ce_pro_version(_id integer primary key autoincrement,name
		// text,type text,version integer default 0)". Because there is no UNIQUE clause, seeding
		// twice duplicates every row instead of failing.
		StringBuffer sqlBuffer = new StringBuffer();
		sqlBuffer.append("create table ").append(getTableName()).append("(");
		sqlBuffer.append(_ID).append(" integer primary key autoincrement").append(",");
		sqlBuffer.append(COLUMN_NAME).append(" text").append(",");
		sqlBuffer.append(COLUMN_TYPE).append(" text").append(",");
		sqlBuffer.append(COLUMN_VERSION).append(" integer default 0");
		sqlBuffer.append(")");
		return sqlBuffer.toString();
	}

	/**
	 * 初始化表数据
	 */
	public static void initTableData(SQLiteDatabase db) {
		// db must be non-null here, because execSQL is called on it with no check.
		List<Object[]> qviList = new ArrayList<Object[]>();
		// 默认状态下所有都是初始状态 默认包含junior-toefl的数据
		Object[] o = new Object[] { "junior", TYPE_EXT, 0 };
		qviList.add(o);
		o = new Object[] { "senior", TYPE_EXT, 0 };
		qviList.add(o);
		o = new Object[] { "cet4", TYPE_EXT, 0 };
		qviList.add(o);
		o = new Object[] { "cet6", TYPE_EXT, 0 };
		qviList.add(o);
		o = new Object[] { "graduate", TYPE_EXT, 0 };
		qviList.add(o);
		o = new Object[] { "ielts", TYPE_EXT, 0 };
		qviList.add(o);
		o = new Object[] { "toefl", TYPE_EXT, 0 };
		qviList.add(o);

		// The voice rows repeat the seven names in the same order as the ext rows, so each name
		// ends up with two rows, for example ("cet4","ext",0) and ("cet4","voice",0).
		o = new Object[] { "junior", TYPE_VOICE, 0 };
		qviList.add(o);
		o = new Object[] { "senior", TYPE_VOICE, 0 };
		qviList.add(o);
		o = new Object[] { "cet4", TYPE_VOICE, 0 };
		qviList.add(o);
		o = new Object[] { "cet6", TYPE_VOICE, 0 };
		qviList.add(o);
		o = new Object[] { "graduate", TYPE_VOICE, 0 };
		qviList.add(o);
		o = new Object[] { "ielts", TYPE_VOICE, 0 };
		qviList.add(o);
		o = new Object[] { "toefl", TYPE_VOICE, 0 };
		qviList.add(o);

		// Each array binds to name, type and version in that order, giving fourteen executions,
		// one per row.
		for (int i = 0; i < qviList.size(); i++) {
			db.execSQL(INSERT_SQL, qviList.get(i));
		}
	}

	// 2升级语句
	public static String update_2_Sql() {
		// Identical to getCreateTableSql's output. As a plain "create table", it fails if
		// ce_pro_version already exists.
		StringBuffer sqlBuffer = new StringBuffer();
		sqlBuffer.append("create table ").append(getTableName()).append("(");
		sqlBuffer.append(_ID).append(" integer primary key autoincrement").append(",");
		sqlBuffer.append(COLUMN_NAME).append(" text").append(",");
		sqlBuffer.append(COLUMN_TYPE).append(" text").append(",");
		sqlBuffer.append(COLUMN_VERSION).append(" integer default 0");
		sqlBuffer.append(")");
		return sqlBuffer.toString();
	}

}
