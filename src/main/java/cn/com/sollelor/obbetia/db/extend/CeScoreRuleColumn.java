/*
 * Holds the ce_score_rule table, which maps an integer type code to a score. After
 * getCreateTableSql has created the table, initTableData seeds it with eighteen fixed pairs
 * through INSERT_SQL.
 */
package cn.com.sollelor.obbetia.db.extend;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.List;

public class CeScoreRuleColumn implements BaseColumns{

	/**********************表的创建及升级sql语句***********************/

	// 表名
	public static final String TABLE_NAME = "ce_score_rule";

	public static String getTableName() {
		return TABLE_NAME;
	}

	/***********************表的列名定义********************************/

	// 类型
	public static final String COLUMN_TYPE = "type";

	// 所加分数
	public static final String COLUMN_SCORE = "score";

	/***********************表的数据初始化**********************************/

	// 插入数据操作Sql
	public static final String INSERT_SQL = "insert into " + getTableName() + "(type,score)values(?,?)";

	/**
	 * 创建表的Sql语句
	 * 
	 * @return
	 */
	public static String getCreateTableSql() {
		// There is no UNIQUE clause on type. Each call of initTableData therefore adds another
		// full set of eighteen rows, and a lookup by type can then match several rows.
		StringBuffer sqlBuffer = new StringBuffer();
		sqlBuffer.append("create table ").append(getTableName()).append("(");
		sqlBuffer.append(_ID).append(" integer primary key autoincrement").append(",");
		sqlBuffer.append(COLUMN_TYPE).append(" integer default 0").append(",");
		sqlBuffer.append(COLUMN_SCORE).append(" integer default 0").append("");
		sqlBuffer.append(")");
		return sqlBuffer.toString();
	}

	public static void initTableData(SQLiteDatabase db) {
		// 转化为可执行的sql
		List<Object[]> qviList = new ArrayList<Object[]>();
		// The codes from 1010 to 1061 come in pairs. The code ending in 0 gets score 1 and the
		// code after it, ending in 1, gets score 0; for example, 1030 maps to 1 and 1031 maps to
		// 0.
		Object[] o = new Object[] { 1010, 1 };
		qviList.add(o);
		o = new Object[] { 1011, 0 };
		qviList.add(o);

		o = new Object[] { 1020, 1 };
		qviList.add(o);
		o = new Object[] { 1021, 0 };
		qviList.add(o);

		o = new Object[] { 1030, 1 };
		qviList.add(o);
		o = new Object[] { 1031, 0 };
		qviList.add(o);

		o = new Object[] { 1040, 1 };
		qviList.add(o);
		o = new Object[] { 1041, 0 };
		qviList.add(o);

		o = new Object[] { 1050, 1 };
		qviList.add(o);
		o = new Object[] { 1051, 0 };
		qviList.add(o);

		o = new Object[] { 1060, 1 };
		qviList.add(o);
		o = new Object[] { 1061, 0 };
		qviList.add(o);

		// In the 200 group, the score rises by one for each code: 201 maps to 3, 202 to 4 and 203
		// to 5. The 300 group below repeats this pattern.
		o = new Object[] { 201, 3 };
		qviList.add(o);
		o = new Object[] { 202, 4 };
		qviList.add(o);
		o = new Object[] { 203, 5 };
		qviList.add(o);

		o = new Object[] { 301, 3 };
		qviList.add(o);
		o = new Object[] { 302, 4 };
		qviList.add(o);
		o = new Object[] { 303, 5 };
		qviList.add(o);

		// Each pair binds to type and then score. db must be non-null, because execSQL is called
		// on it directly.
		for (int i = 0; i < qviList.size(); i++) {
			db.execSQL(INSERT_SQL, qviList.get(i));
		}
	}

}
