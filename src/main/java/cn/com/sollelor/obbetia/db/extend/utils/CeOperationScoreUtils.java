/*
 * Records scored user actions in database 3 and moves each row through the is_upload column: rows
 * at 0 are pending, 1 are handed out for upload, and 2 are done. Each fetch method reads rows at 0
 * and sets them to 1 inside one transaction, so a later fetch does not return them again until
 * they are moved on. A reset method puts rows back to 0 by guid, and an update method sets them to
 * 2 with a user_id and then deletes rows at 2 dated before today. The ScoreEntity methods and the
 * CeOperationScore methods follow this same cycle on the same table, but getUpCeOperationScores is
 * capped at 300 rows and skips the user check.
 */
package cn.com.sollelor.obbetia.db.extend.utils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.sollelor.obbetia.app.AppContext;
import cn.com.sollelor.obbetia.app.ConfigHelper;
import cn.com.sollelor.obbetia.db.SdkDBUtils;
import cn.com.sollelor.obbetia.db.bean.CeOperationScore;
import cn.com.sollelor.obbetia.db.extend.CeOperationScoreColumn;
import cn.com.sollelor.obbetia.req.ScoreEntity;
import cn.com.sollelor.obbetia.utils.AppHelper;
import cn.com.sollelor.obbetia.utils.DateUtils;
import cn.com.sollelor.obbetia.utils.LogUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 用户操作得分工具类
 * 
 */
public class CeOperationScoreUtils {
	/** 用户操作得分数据库标志 */
	private static final int sdk_db_type_3 = 3;
	/** 插入用户操作得分SQL */
	public static final String INSERT_CEOPERATIONSCORE_SQL = "insert into "
			+ CeOperationScoreColumn.getTableName() + "(type,num,guid,date_time)"
			+ "values(?,?,?,?)";
	/** 查询所有未上传得分SQL */
	private static final String QUERY_UNLOAD_SCORE_SQL = "select * from "+CeOperationScoreColumn.getTableName()+" where is_upload=0 order by date_time asc";
	/** 查询当天未上传得分SQL */
	private static final String QUERY_TODAY_UNLOAD_SCORE_SQL = "select * from "+CeOperationScoreColumn.getTableName()+" where is_upload=0 and date_time=? order by date_time asc";
	/** 删除已经上传的早于给定日期的数据SQL */
	private static final String DELETE_UPLOAD_SCORE_SQL = "delete from "+CeOperationScoreColumn.getTableName()+" where is_upload=2 and date_time<?";
	/** 常量 */
	public static final class Constant
	{
		/** 选词题目答对 */
		public static final int ST_WORD_SELECT_RIGHT = 1010;
		/** 选词题目答错 */
		public static final int ST_WORD_SELECT_ERROR = 1011;
		/** 填词题目答对 */
		public static final int ST_WORD_FILL_RIGHT = 1020;
		/** 填词题目答错 */
		public static final int ST_WORD_FILL_ERROR = 1021;
		/** 练习题目答对 */
		public static final int ST_PRATICE_RIGHT = 1030;
		/** 练习题目答错 */
		public static final int ST_PRATICE_ERROR = 1031;
		/** 完形题目答对 */
		public static final int ST_CLOZE_RIGHT = 1040;
		/** 完形题目错误 */
		public static final int ST_CLOZE_ERROR = 1041;
		/** 阅读题目答对 */
		public static final int ST_READING_RIGHT = 1050;
		/** 阅读题目错误 */
		public static final int ST_READING_ERROR = 1051;
		/** 听力题目答对 */
		public static final int ST_HEARING_RIGHT = 1060;
		/** 听力题目错误 */
		public static final int ST_HEARING_ERROR = 1061;
		/** 连续10次 */
		public static final int ST_REWARD_CONTINUE_TEN = 201;
		/** 连续20次 */
		public static final int ST_REWARD_CONTINUE_TWENTY = 202;
		/** 连续40次 */
		public static final int ST_REWARD_CONTINUE_FOURTY = 203;
		/** 总共100次 */
		public static final int ST_REWARD_TOTAL_ONEHUNDRER = 301;
		/** 总共200次 */
		public static final int ST_REWARD_TOTAL_TWOHUNDRER = 302;
		/** 总共400次 */
		public static final int ST_REWARD_TOTAL_FOURHUNDRER = 303;
	}
	/**
	 * 插入用户操作得分
	 * @param type 操作类型 如：ST_WORD_SELECT_RIGHT
	 */
	public static void insertCeOperationScore(int type){
		// num is always bound as 1, and each insert gets a fresh GUID. date_time holds the string
		// from getDateToString6, and the today query (=?) and the delete (<?) compare against that
		// same string form.
		Object[] bindArgs = new Object[]{type,1,AppHelper.getGUID(),DateUtils.getDateToString6(new Date(System.currentTimeMillis()))};
		SdkDBUtils.getInstance().execSQL(sdk_db_type_3, INSERT_CEOPERATIONSCORE_SQL, bindArgs);
	}
	/**
	 * 获取所有未上传数据，并标记为上传中
	 */
	public static List<ScoreEntity> getAllUnLoadScoreEntities(){
		List<ScoreEntity> ses = new ArrayList<ScoreEntity>();
		String userId = ConfigHelper.getAppConfig(AppContext
				.getInstance()).get("official_user_id", "0");
		// With no official_user_id configured, the config lookup returns the default "0", and the
		// method returns an empty list without opening the database.
		if ("0".equals(userId)) {
			return ses;
		}
		SQLiteDatabase db = SdkDBUtils.getInstance().getDatabase(sdk_db_type_3);
		// The select and the update to is_upload=1 share one transaction, so the rows returned are
		// exactly the ones marked, unless an exception rolls the mark back.
		db.beginTransaction();
		try {
			// Collects ids as "4,7,9,"; the trailing comma is removed before the IN list is built.
			StringBuffer sb_record = new StringBuffer();
			String[] whereArgs = new String[0];			    
			Cursor cursor = db.rawQuery(QUERY_UNLOAD_SCORE_SQL, whereArgs);
			if(cursor!=null&&cursor.moveToFirst()){
				do{
					ScoreEntity se = new ScoreEntity();
					int id = cursor.getInt(cursor.getColumnIndex("_id"));
					sb_record.append(id)
					.append(",");
					se.setId(String.valueOf(id));
					// type is read back as a string, although it was inserted as an int.
					se.setType(cursor.getString(cursor.getColumnIndex("type")));
					se.setNum(String.valueOf(cursor.getInt(cursor.getColumnIndex("num"))));
					se.setDateTime(cursor.getString(cursor.getColumnIndex("date_time")));
					se.setGuid(cursor.getString(cursor.getColumnIndex("guid")));
					ses.add(se);
				}while(cursor.moveToNext());
			}
			if(cursor!=null){
				cursor.close();
			}
			// An empty buffer means no pending rows, and then the update is skipped entirely.
			if (sb_record.length() > 0) {
				sb_record.deleteCharAt(sb_record.length() - 1);
				Object[] bindArgs_update = new Object[0];
				db
						.execSQL(
								"update "
										+ CeOperationScoreColumn
												.getTableName()
										+ " set is_upload=1 where _id in ("
										+ sb_record + ")", bindArgs_update);
			}
			// This is reached only if nothing threw. After an exception, endTransaction rolls the
			// mark back, but the list still returns whatever rows were read before the failure.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		}
		db.endTransaction();		
		return ses;
	}
	
	/**
	 * 获取当天未上传的数据，并标记为上传中
	 */
	public static List<ScoreEntity> getTodayUnLoadScoreEntities(){
		List<ScoreEntity> ses = new ArrayList<ScoreEntity>();
		String userId = ConfigHelper.getAppConfig(AppContext
				.getInstance()).get("official_user_id", "0");
		if ("0".equals(userId)) {
			return ses;
		}
		SQLiteDatabase db = SdkDBUtils.getInstance().getDatabase(sdk_db_type_3);
		db.beginTransaction();
		try {
			StringBuffer sb_record = new StringBuffer();
			// Only rows whose date_time equals today's formatted string are selected, so pending
			// rows from earlier days stay at 0.
			String[] whereArgs = new String[]{DateUtils.getDateToString6(new Date(System.currentTimeMillis()))};			    
			Cursor cursor = db.rawQuery(QUERY_TODAY_UNLOAD_SCORE_SQL, whereArgs);
			if(cursor!=null&&cursor.moveToFirst()){
				do{
					ScoreEntity se = new ScoreEntity();
					int id = cursor.getInt(cursor.getColumnIndex("_id"));
					sb_record.append(id)
					.append(",");
					se.setId(String.valueOf(id));
					se.setType(cursor.getString(cursor.getColumnIndex("type")));
					se.setNum(String.valueOf(cursor.getInt(cursor.getColumnIndex("num"))));
					se.setDateTime(cursor.getString(cursor.getColumnIndex("date_time")));
					se.setGuid(cursor.getString(cursor.getColumnIndex("guid")));
					ses.add(se);
				}while(cursor.moveToNext());
			}
			if(cursor!=null){
				cursor.close();
			}
			// As in getAllUnLoadScoreEntities, the matched ids become an IN list, for example
			// "12,13", and are set to 1.
			if (sb_record.length() > 0) {
				sb_record.deleteCharAt(sb_record.length() - 1);
				Object[] bindArgs_update = new Object[0];
				db
						.execSQL(
								"update "
										+ CeOperationScoreColumn
												.getTableName()
										+ " set is_upload=1 where _id in ("
										+ sb_record + ")", bindArgs_update);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		}
		db.endTransaction();
		return ses;
	}
	
	/**
	 * 重置操作分值信息
	 * 
	 * @param ses
	 */
	public static void resetScoreEntities(List<ScoreEntity> ses)
	{
		// A null or empty list returns before any transaction is opened.
		if (ses == null || ses.size() <= 0)
		{
			return;
		}
		SQLiteDatabase db = SdkDBUtils.getInstance().getDatabase(sdk_db_type_3);
		db.beginTransaction();
		// Each guid is set back to 0 on its own. A failed statement is logged and the loop goes on
		// to the next entry.
		for (int i = 0; i < ses.size(); i++)
		{
			ScoreEntity cos = ses.get(i);
			try
			{
				Object[] bindArgs = new Object[] { cos.getGuid() };
				db.execSQL(RESET_CEOPERATIONSCORE_SQL, bindArgs);
			}
			catch (Exception e)
			{
				LogUtils.printLogi_HQX(e.getMessage());
			}

		}
		// The transaction commits even when some rows failed, so those rows keep their previous
		// state.
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	
	public static final String RESET_CEOPERATIONSCORE_SQL = "update " + CeOperationScoreColumn.getTableName()
			+ " set is_upload=0 where guid=?";

	/**
	 * Marks a row as uploaded and stamps the owner; the user_id is bound as a Long by the callers.
	 */
	public static final String UPDATE_CEOPERATIONSCORE_SQL = "update " + CeOperationScoreColumn.getTableName()
			+ " set is_upload=2,user_id=? where guid=?";

	/**
	 * 更新操作分值信息
	 * 
	 * @param ses
	 * @param user_id
	 */
	public static void updateScoreEntities(List<ScoreEntity> ses, String user_id)
	{
		if (ses == null || ses.size() <= 0)
		{
			return;
		}
		SQLiteDatabase db = SdkDBUtils.getInstance().getDatabase(sdk_db_type_3);
		db.beginTransaction();
		for (int i = 0; i < ses.size(); i++)
		{
			ScoreEntity cos = ses.get(i);
			try
			{
				// Long.valueOf throws for a null or non-numeric user_id. Each row's exception is
				// caught and logged, so no row is marked 2, but the delete below still runs.
				Object[] bindArgs = new Object[] { Long.valueOf(user_id), cos.getGuid() };
				db.execSQL(UPDATE_CEOPERATIONSCORE_SQL, bindArgs);
			}
			catch (Exception e)
			{
				LogUtils.printLogi_HQX(e.getMessage());
			}

		}
		// Deletes rows already at 2 whose date_time sorts before today's string. Rows marked today
		// survive until a later day: with today "D", a row dated "D" is kept and an older one is
		// removed.
		Object[] bindArgs = new Object[]{DateUtils.getDateToString6(new Date(System.currentTimeMillis()))};
		db.execSQL(DELETE_UPLOAD_SCORE_SQL, bindArgs);
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	
	/**
	 * Returns the 300 oldest pending rows at most; the remainder wait for later calls.
	 */
	public static final String GET_UN_CEOPERATIONSCORE_SQL = "select * from " + CeOperationScoreColumn.getTableName()
			+ " where is_upload=0 order by date_time asc limit 300";

	/**
	 * 取出未上传的操作得分信息
	 */
	public static List<CeOperationScore> getUpCeOperationScores()
	{
		// Unlike the ScoreEntity fetches, this method does not check official_user_id before
		// reading.
		List<CeOperationScore> coss = new ArrayList<CeOperationScore>();
		SQLiteDatabase db = SdkDBUtils.getInstance().getDatabase(sdk_db_type_3);
		db.beginTransaction();
		Cursor cursor = null;
		try
		{
			String[] selectionArgs = new String[0];
			cursor = db.rawQuery(GET_UN_CEOPERATIONSCORE_SQL, selectionArgs);
			StringBuffer sb_record = new StringBuffer();
			if (cursor != null && cursor.moveToFirst())
			{
				CeOperationScore cos;
				do
				{
					cos = new CeOperationScore();
					int id = cursor.getInt(cursor.getColumnIndex("_id"));
					sb_record.append(id).append(",");
					cos.setId(id);
					cos.setType(cursor.getInt(cursor.getColumnIndex("type")));
					cos.setNum(cursor.getInt(cursor.getColumnIndex("num")));
					cos.setGuid(cursor.getString(cursor.getColumnIndex("guid")));
					cos.setDate_time(cursor.getString(cursor.getColumnIndex("date_time")));
					coss.add(cos);
				}while (cursor.moveToNext())	;
			}
			if (sb_record.length() > 0)
			{
				sb_record.deleteCharAt(sb_record.length() - 1);
				Object[] bindArgs_update = new Object[0];
				db.execSQL("update " + CeOperationScoreColumn.getTableName()
						+ " set is_upload=1 where _id in (" + sb_record + ")", bindArgs_update);
			}
			// Skipped on an exception, so endTransaction undoes the mark to 1, while coss still
			// holds any rows read before the failure. The cursor is closed in finally either way.
			db.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		db.endTransaction();
		return coss;
	}
	/**
	 * 重置操作分值信息
	 * 
	 * @param coss
	 */
	public static void resetCeOperationScore(List<CeOperationScore> coss)
	{
		// Null or empty input is a no-op; otherwise this works like resetScoreEntities, matching
		// rows by guid.
		if (coss == null || coss.size() <= 0)
		{
			return;
		}
		SQLiteDatabase db = SdkDBUtils.getInstance().getDatabase(sdk_db_type_3);
		db.beginTransaction();
		for (int i = 0; i < coss.size(); i++)
		{
			CeOperationScore cos = coss.get(i);
			try
			{
				Object[] bindArgs = new Object[] { cos.getGuid() };
				db.execSQL(RESET_CEOPERATIONSCORE_SQL, bindArgs);
			}
			catch (Exception e)
			{
				LogUtils.printLogi_HQX(e.getMessage());
			}

		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	
	/**
	 * 更新操作分值信息
	 * 
	 * @param coss
	 * @param user_id
	 */
	public static void updateCeOperationScore(List<CeOperationScore> coss, String user_id)
	{
		if (coss == null || coss.size() <= 0)
		{
			return;
		}
		SQLiteDatabase db = SdkDBUtils.getInstance().getDatabase(sdk_db_type_3);
		db.beginTransaction();
		for (int i = 0; i < coss.size(); i++)
		{
			CeOperationScore cos = coss.get(i);
			try
			{
				// A user_id that does not parse makes every row fail and get logged, yet the
				// delete of older uploaded rows below still commits.
				Object[] bindArgs = new Object[] { Long.valueOf(user_id), cos.getGuid() };
				db.execSQL(UPDATE_CEOPERATIONSCORE_SQL, bindArgs);
			}
			catch (Exception e)
			{
				LogUtils.printLogi_HQX(e.getMessage());
			}

		}
		Object[] bindArgs = new Object[]{DateUtils.getDateToString6(new Date(System.currentTimeMillis()))};
		db.execSQL(DELETE_UPLOAD_SCORE_SQL, bindArgs);
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	
}
