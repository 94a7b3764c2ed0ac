/*
 * Defines the ce_badge table and seeds it. getCreateTableSql builds the CREATE TABLE text from the
 * column constants, and initTableData then adds six fixed badge rows through the parameterized
 * INSERT_SQL. The table must exist before seeding runs, and seeding can run only once because the
 * id column is unique.
 */
package cn.com.sollelor.obbetia.db.extend;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.List;

/*
 * 勋章表的列
 */
public class CeBadgeColumn implements BaseColumns{

	/**********************表的创建及升级sql语句***********************/

	// 表名
   public static final String TABLE_NAME = "ce_badge";

	public static String getTableName() {
		return TABLE_NAME;
	}

	/***********************表的列名定义********************************/

	// id
	public static final String COLUMN_ID = "id";
	// 名称
	public static final String COLUMN_NAME = "name";
	// 描述
	public static final String COLUMN_DESC = "desc";

	/***********************表的数据初始化**********************************/

	// 插入数据操作Sql
	public static final String INSERT_SQL = "insert into " + getTableName() + "(id,name,desc)values(?,?,?)";
	
	/**
	 * 创建表的Sql语句
	 * 
	 * @return
	 */
	public static String getCreateTableSql() {
		// The result is "create table ce_badge(_id integer primary key autoincrement,id integer
		// default 0,name text,desc text, UNIQUE (id))". The _id row key comes from BaseColumns and
		// is separate from the business id, which the UNIQUE clause keeps distinct.
		StringBuffer sqlBuffer = new StringBuffer();
		sqlBuffer.append("create table ").append(getTableName()).append("(");
		sqlBuffer.append(_ID).append(" integer primary key autoincrement").append(",");
		sqlBuffer.append(COLUMN_ID).append(" integer default 0").append(",");
		sqlBuffer.append(COLUMN_NAME).append(" text").append(",");
		sqlBuffer.append(COLUMN_DESC).append(" text").append(",");
		sqlBuffer.append(" UNIQUE (").append(COLUMN_ID).append(")");
		sqlBuffer.append(")");
		return sqlBuffer.toString();
	}

	/**
	 *  初始化表数据
	 */
    public static void initTableData(SQLiteDatabase db){
		// A null database skips seeding without an error, and nothing is inserted.
		if (db != null) {
			// 转化为可执行的sql
			List<Object[]> qviList = new ArrayList<Object[]>();
			Object[] o = new Object[] { 1, "学习达人徽章", "这是一枚学习达人徽章，连续做对10道题以上方可获得一个这种徽章。" };
			qviList.add(o);
			o = new Object[] { 2, "学习牛人徽章", "这是一枚学习牛人徽章，连续做对20道题以上方可获得一个这种徽章。" };
			qviList.add(o);
			o = new Object[] { 3, "学习超人徽章", "这是一枚学习超人徽章，连续做对40道题以上方可获得一个这种徽章。" };
			qviList.add(o);
			o = new Object[] { 4, "学习努力徽章", "这是一枚学习努力徽章，每天练习100道题以上方可获得一个这种徽章。" };
			qviList.add(o);
			o = new Object[] { 5, "学习勤奋徽章", "这是一枚学习勤奋徽章，每天练习200道题以上方可获得一个这种徽章。" };
			qviList.add(o);
			o = new Object[] { 6, "学习执着徽章", "这是一枚学习执着徽章，每天练习400道题以上方可获得一个这种徽章。" };
			qviList.add(o);
			// Each array binds in order to the three placeholders of INSERT_SQL: element 0 to id,
			// element 1 to name, element 2 to desc. Running this again on a seeded table breaks
			// UNIQUE (id) at the first row, id 1.
			for (int i = 0; i < qviList.size(); i++) {
				db.execSQL(INSERT_SQL, qviList.get(i));
			}
		}		
    }

}
