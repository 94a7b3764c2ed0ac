/*
 * Defines the ce_user_train_record table, one row per answered question, and builds its create
 * statement. Each row keeps the word, the question, all four choices, the correct answer and the
 * given answer, whether it was right, and an upload flag. getCreateTableSql only returns the SQL;
 * executing it is left to the caller.
 */
package cn.com.sollelor.obbetia.db.extend;

import android.provider.BaseColumns;

/**
 * 检查记录
 */
public class  CeUserTrainRecordColumn implements BaseColumns {

	/**字段  */
	public static final String COLUMN_USER_ID = "user_id";
	/**
	 * Column names are shared with the SQL built below, so renaming one here changes both the
	 * schema and every query that uses the constant.
	 */
	public static final String COLUMN_LANG_ID = "lang_id";
	public static final String COLUMN_VOCAB_ID = "vocab_id";
	public static final String COLUMN_LEVEL_ID = "level_id";
	public static final String COLUMN_W_TYPE = "w_type";
	public static final String COLUMN_VOCAB_TEXT = "vocab_text";
	public static final String COLUMN_MEANING_ID = "meaning_id";
	public static final String COLUMN_QUESTION_TYPE = "question_type";
	public static final String COLUMN_QUESTION_TEXT = "question_text";
	public static final String COLUMN_ANSWER_A = "answer_a";
	public static final String COLUMN_ANSWER_B = "answer_b";
	public static final String COLUMN_ANSWER_C = "answer_c";
	public static final String COLUMN_ANSWER_D = "answer_d";
	public static final String COLUMN_CORRECT_ANSWER = "correct_answer";
	public static final String COLUMN_ANSWER_QUESTION = "answer_question";
	public static final String COLUMN_IS_CORRECT = "is_correct";
	public static final String COLUMN_IS_NEW = "is_new";
	public static final String COLUMN_ADD_TIME = "add_time";
	public static final String COLUMN_GUID = "guid";
	public static final String COLUMN_HARDWARE_ID = "hardware_id";
	public static final String COLUMN_IS_UPLOAD = "is_upload";//是否已经上传
	
	
	/** 表名 **/
	public static final String TABLE_NAME = "ce_user_train_record";
	
	public static String getTableName() {
		return TABLE_NAME;
	}
	
	/** 创建表语句 */
	public static String getCreateTableSql() {

		StringBuffer sb = new StringBuffer();
		sb.append("create table ").append(getTableName()).append("(");
		// _ID comes from BaseColumns as "_id", the autoincrement row key that Android cursor
		// adapters expect.
		sb.append(_ID).append(" integer primary key autoincrement").append(",");
		// "long" is not a SQLite type keyword; the name contains no INT, so it gets NUMERIC
		// affinity, and whole numbers are still stored as integers.
		sb.append(COLUMN_USER_ID).append(" long default 0").append(",");
		sb.append(COLUMN_LANG_ID).append(" integer default 0").append(",");
		sb.append(COLUMN_VOCAB_ID).append(" long default 0").append(",");
		sb.append(COLUMN_LEVEL_ID).append(" integer default 0").append(",");
		sb.append(COLUMN_W_TYPE).append(" integer default 0").append(",");
		// Text columns declared without a default become NULL when an insert leaves them out.
		sb.append(COLUMN_VOCAB_TEXT).append(" text").append(",");
		sb.append(COLUMN_MEANING_ID).append(" long default 0").append(",");
		sb.append(COLUMN_QUESTION_TYPE).append(" integer default 0").append(",");
		sb.append(COLUMN_QUESTION_TEXT).append(" text").append(",");
		sb.append(COLUMN_ANSWER_A).append(" text").append(",");
		sb.append(COLUMN_ANSWER_B).append(" text").append(",");
		sb.append(COLUMN_ANSWER_C).append(" text").append(",");
		sb.append(COLUMN_ANSWER_D).append(" text").append(",");
		sb.append(COLUMN_CORRECT_ANSWER).append(" text").append(",");
		sb.append(COLUMN_ANSWER_QUESTION).append(" text").append(",");
		sb.append(COLUMN_IS_CORRECT).append(" integer default 0").append(",");
		sb.append(COLUMN_IS_NEW).append(" integer default 0").append(",");
		// The integer default 0 is stored as the text '0' because the column has text affinity.
		sb.append(COLUMN_ADD_TIME).append(" text default 0").append(",");
		// Unlike the badge table, guid has no default here, so rows without a guid hold NULL and
		// do not clash under UNIQUE(guid).
		sb.append(COLUMN_GUID).append(" text").append(",");
		sb.append(COLUMN_HARDWARE_ID).append(" text").append(",");
		sb.append(COLUMN_IS_UPLOAD).append(" integer default 0").append(",");
		
		// A second insert with a guid already present fails, or replaces the row if the insert
		// asks for that conflict rule.
		sb.append(" UNIQUE ").append("(").append(COLUMN_GUID).append(")");

		sb.append(")");
		return sb.toString();
	}
	
}
