/*
 * Defines ce_vocab_meaning_level, which links a word and one of its meanings to a level, and
 * returns the create statement and two index statements. Both indexes begin with level_id, so
 * lookups by level use either one.
 */
package cn.com.sollelor.obbetia.db.extend;

import android.provider.BaseColumns;

/**
 * 单词-词意-级别关联数据库
 */
public class  CeVocabMeaningLevelColumn implements BaseColumns {

	/**字段  */
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_VOCAB_ID = "vocab_id";
	public static final String COLUMN_MEANING_ID = "meaning_id";
	public static final String COLUMN_LEVEL_ID = "level_id";
	public static final String COLUMN_ADD_TIME = "add_time";
	
	
	/** 表名 **/
	public static final String TABLE_NAME = "ce_vocab_meaning_level";
	
	public static String getTableName() {
		return TABLE_NAME;
	}
	
	/** 创建表语句 */
	public static String getCreateTableSql() {

		StringBuffer sb = new StringBuffer();
		sb.append("create table ").append(getTableName()).append("(");
		sb.append(_ID).append(" integer primary key autoincrement").append(",");
		// id is declared "integer", not "long" as in the other tables, so it gets INTEGER
		// affinity; either way whole numbers are stored as integers.
		sb.append(COLUMN_ID).append(" integer default 0").append(",");
		sb.append(COLUMN_VOCAB_ID).append(" long default 0").append(",");
		sb.append(COLUMN_MEANING_ID).append(" long default 0").append(",");
		sb.append(COLUMN_LEVEL_ID).append(" integer default 0").append(",");
		sb.append(COLUMN_ADD_TIME).append(" text default 0").append(",");

		// A row that omits id takes 0, so only one such row fits under this constraint.
		sb.append(" UNIQUE ").append("(").append(COLUMN_ID).append(")");

		sb.append(")");
		return sb.toString();
	}
	
	/**
	 * Builds the index on (level_id,vocab_id), which serves queries that filter by level and then
	 * by word, or by level alone.
	 */
	public static String createIndexLevelIdVocabId_3() {
		
		StringBuffer sb = new StringBuffer();
		sb.append("CREATE INDEX ").append("cvml_level_id_vocab_id").append(" ON ")
			.append(getTableName()).append(" (").append(COLUMN_LEVEL_ID)
			.append(",").append(COLUMN_VOCAB_ID).append(")");
		
		return sb.toString();
	}
	
	/**
	 * Builds an index on level_id alone under the name "cvml_level_id_", trailing underscore
	 * included; a second run fails because the name is taken.
	 */
	public static String createIndexLevelId_3() {
		
		StringBuffer sb = new StringBuffer();
		sb.append("CREATE INDEX ").append("cvml_level_id_").append(" ON ")
			.append(getTableName()).append(" (").append(COLUMN_LEVEL_ID)
			.append(")");
		
		return sb.toString();
	}
}
