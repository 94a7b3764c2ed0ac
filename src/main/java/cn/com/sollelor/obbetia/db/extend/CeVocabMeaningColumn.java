/*
 * Defines ce_vocab_meaning, the meanings of each word, and returns the create statement and the
 * SQL for two indexes. Each meaning row points to its word through vocab_id, and the index
 * builders run only after the table exists.
 */
package cn.com.sollelor.obbetia.db.extend;

import android.provider.BaseColumns;

/**
 * 单词词意数据库
 */
public class  CeVocabMeaningColumn implements BaseColumns {

	/**字段  */
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_VOCAB_ID = "vocab_id";
	public static final String COLUMN_PROPERTY = "property";
	public static final String COLUMN_MEANING = "meaning";
	public static final String COLUMN_ADD_TIME = "add_time";
	
	
	/** 表名 **/
	public static final String TABLE_NAME = "ce_vocab_meaning";
	
	public static String getTableName() {
		return TABLE_NAME;
	}
	
	/** 创建表语句 */
	public static String getCreateTableSql() {

		StringBuffer sb = new StringBuffer();
		sb.append("create table ").append(getTableName()).append("(");
		sb.append(_ID).append(" integer primary key autoincrement").append(",");
		// id defaults to 0, so under UNIQUE(id) only one row can leave it out.
		sb.append(COLUMN_ID).append(" long default 0").append(",");
		sb.append(COLUMN_VOCAB_ID).append(" long default 0").append(",");
		sb.append(COLUMN_PROPERTY).append(" text").append(",");
		sb.append(COLUMN_MEANING).append(" text").append(",");
		sb.append(COLUMN_ADD_TIME).append(" text default 0").append(",");

		// Stops the same meaning id from being stored twice.
		sb.append(" UNIQUE ").append("(").append(COLUMN_ID).append(")");

		sb.append(")");
		return sb.toString();
	}
	
	/**
	 * Builds an index on vocab_id so that fetching all meanings of one word need not scan the
	 * whole table.
	 */
	public static String createIndexVocabMeaning_3() {
		
		StringBuffer sb = new StringBuffer();
		sb.append("CREATE INDEX ").append("cvm_vocab_id").append(" ON ")
			.append(getTableName()).append(" (").append(COLUMN_VOCAB_ID)
			.append(")");
		
		return sb.toString();
	}
	
	/**
	 * Builds "CREATE INDEX cvm_property ON ce_vocab_meaning (property)"; a second run fails
	 * because the index name is taken.
	 */
	public static String createIndexProperty_3() {
		
		StringBuffer sb = new StringBuffer();
		sb.append("CREATE INDEX ").append("cvm_property").append(" ON ")
			.append(getTableName()).append(" (").append(COLUMN_PROPERTY)
			.append(")");
		
		return sb.toString();
	}
}
