/*
 * Defines ce_user_vocab_importance, which tracks a score per word meaning, and returns its create
 * statement plus the SQL for one index. The index SQL has no IF NOT EXISTS, so it can be run only
 * after the table exists and only once per database.
 */
package cn.com.sollelor.obbetia.db.extend;

import android.provider.BaseColumns;

/**
 * 用户词汇熟练程度跟踪表
 */
public class  CeUserVocabImportanceColumn implements BaseColumns {

	/**字段  */
	public static final String COLUMN_USER_ID = "user_id"; 
	public static final String COLUMN_LANG_ID = "lang_id";
	public static final String COLUMN_VOCAB_ID = "vocab_id";
	public static final String COLUMN_LEVEL_ID = "level_id";
	public static final String COLUMN_MEANING_ID = "meaning_id";
	public static final String COLUMN_SCORE = "score";
	public static final String COLUMN_ADD_TIME = "add_time";
	public static final String COLUMN_HARDWARE_ID = "hardware_id";
	public static final String COLUMN_IS_UPLOAD = "is_upload";
	
	/** 表名 **/
	public static final String TABLE_NAME = "ce_user_vocab_importance";
	
	public static String getTableName() {
		return TABLE_NAME;
	}
	
	/** 创建表语句 */
	public static String getCreateTableSql() {

		StringBuffer sb = new StringBuffer();
		sb.append("create table ").append(getTableName()).append("(");
		sb.append(_ID).append(" integer primary key autoincrement").append(",");
		// "long" gives NUMERIC affinity in SQLite; integer ids are still stored as integers.
		sb.append(COLUMN_USER_ID).append(" long default 0").append(",");
		sb.append(COLUMN_LANG_ID).append(" integer default 0").append(",");
		sb.append(COLUMN_VOCAB_ID).append(" long default 0").append(",");
		sb.append(COLUMN_LEVEL_ID).append(" integer default 0").append(",");
		sb.append(COLUMN_MEANING_ID).append(" long default 0").append(",");
		// score is an integer that defaults to 0 when an insert leaves it out.
		sb.append(COLUMN_SCORE).append(" integer default 0").append(",");
		sb.append(COLUMN_ADD_TIME).append(" text default 0").append(",");
		sb.append(COLUMN_HARDWARE_ID).append(" text").append(",");
		sb.append(COLUMN_IS_UPLOAD).append(" integer default 0").append(",");

		// Only meaning_id is unique, not the pair with user_id, so the table holds one row per
		// meaning id whatever the user; a row that omits meaning_id takes 0, and a second such row
		// fails.
		sb.append(" UNIQUE ").append("(").append(COLUMN_MEANING_ID).append(")");

		sb.append(")");
		return sb.toString();
	}
	
	/**
	 * Builds "CREATE INDEX cuvi_level_id_vocab_id ON ce_user_vocab_importance
	 * (level_id,vocab_id)". The composite index serves filters on level_id alone or on level_id
	 * plus vocab_id, but not on vocab_id alone.
	 */
	public static String createIndexUserVocabImportance_3() {
		
		StringBuffer sb = new StringBuffer();
		sb.append("CREATE INDEX ").append("cuvi_level_id_vocab_id").append(" ON ")
			.append(getTableName()).append(" (").append(COLUMN_LEVEL_ID)
			.append(",").append(COLUMN_VOCAB_ID).append(")");
		
		return sb.toString();
	}
}
