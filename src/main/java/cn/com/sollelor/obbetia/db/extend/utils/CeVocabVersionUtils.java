/*
 * Keeps one stored version number per lang_id in the CeVocabVersionColumn table and reads it back,
 * singly or for every row. saveVersion is the public write path: it counts rows for the lang_id,
 * then either updates the existing row or inserts a new one, and callers cannot reach the private
 * insert and update directly. Reads return defaults instead of throwing: getVersion gives 0 and
 * getVersionList gives an empty map when no rows exist or a query fails.
 */
package cn.com.sollelor.obbetia.db.extend.utils;

import android.database.Cursor;

import cn.com.sollelor.obbetia.db.SdkDBUtils;
import cn.com.sollelor.obbetia.db.extend.CeVocabVersionColumn;
import cn.com.sollelor.obbetia.utils.DateUtils;

import java.util.HashMap;
import java.util.Map;

public class CeVocabVersionUtils {
	private final static String INSERT_SQL = "insert into " + CeVocabVersionColumn.getTableName()
			+ "(lang_id,version,update_time,add_time)" + "values(?,?,?,?)";
	private final static String UPDATE_SQL = "update " + CeVocabVersionColumn.getTableName()
			+ " set version=?,update_time=?  where lang_id=?";
	private final static String GET_VERSION_SQL = "select * from " + CeVocabVersionColumn.getTableName()
			+ " where lang_id=?";
	private final static String IS_EXIT_VERSION_SQL = "select count(*) as num from "
			+ CeVocabVersionColumn.getTableName() + " where lang_id=?";
	private final static String CE_VOCAB_VERSION_SQL = "select * from " + CeVocabVersionColumn.getTableName();
	/**
	 * Passed as the first argument of every SdkDBUtils call in this class.
	 */
	private final static int sdk_db_type_3 = 3;

	/**
	 * 将一个lang_id的version插入数据库
	 */
	private static void insertVersion(int lang_id, int version) {
		// Both update_time and add_time take the current time, each from its own DateUtils call.
		SdkDBUtils.getInstance().execSQL(sdk_db_type_3, INSERT_SQL,
				new Object[] {lang_id, version, DateUtils.getCurrentTime(), DateUtils.getCurrentTime() });
	}

	/**
	 * 将一个lang_id的version更新到数据库
	 */
	private static void updateVersion(int lang_id, int version) {
		// Only version and update_time change; add_time keeps the value set at insert.
		SdkDBUtils.getInstance().execSQL(sdk_db_type_3, UPDATE_SQL,
				new Object[] { version, DateUtils.getCurrentTime(), lang_id });
	}

	/**
	 * 
	 * <p>
	 * Description:查询指定lang_id的单词本版本，没有记录时返回0
	 * </p>
	 */
	public static int getVersion(int lang_id) {
		int version = 0;
		Cursor cursor = null;
		try {
			cursor = SdkDBUtils.getInstance().rawQuery(sdk_db_type_3, GET_VERSION_SQL,
					new String[] { String.valueOf(lang_id) });
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					// If several rows share the lang_id, the first row's version is returned.
					version = cursor.getInt(cursor.getColumnIndex("version"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return version;
	}

	/**
	 * 
	 * <p>
	 * Description:判断是否存在。不存在则插入。 存在则更新
	 * </p>
	 */
	public static void saveVersion(int lang_id, int version) {
		// The count query decides between update and insert, and the update then changes every row
		// with this lang_id.
		if (isExitVersion(lang_id)) {
			updateVersion(lang_id, version);
		} else {
			insertVersion(lang_id, version);
		}
	}

	/**
	 * 判断是否存在版本信息
	 */
	private static boolean isExitVersion(int lang_id) {
		boolean isExit = false;
		Cursor cursor = null;
		try {
			cursor = SdkDBUtils.getInstance().rawQuery(sdk_db_type_3, IS_EXIT_VERSION_SQL,
					new String[] { String.valueOf(lang_id) });
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					// count(*) is aliased as num in IS_EXIT_VERSION_SQL, which is why the column
					// is looked up by that name.
					int num = cursor.getInt(cursor.getColumnIndex("num"));
					if (num > 0) {
						isExit = true;
					} else {
						// If the query fails or returns no row, false is kept, and saveVersion
						// then inserts a row.
						isExit = false;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return isExit;
	}

	/**
	 * 获取所有单词本的版本信息
	 */
	public static Map<String, Integer> getVersionList() {
		Map<String, Integer> map = new HashMap<String, Integer>();
		Cursor cursor = null;
		try {
			// Passes an empty argument array because the query has no placeholders.
			cursor = SdkDBUtils.getInstance().rawQuery(sdk_db_type_3, CE_VOCAB_VERSION_SQL,new String[] {});
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						// lang_id is read as a string, so lang_id 2 is keyed "2"; if two rows
						// share a lang_id, the later row overwrites the earlier entry.
						String lang_id = cursor.getString(cursor.getColumnIndex("lang_id"));
						int version = cursor.getInt(cursor.getColumnIndex("version"));
						map.put(lang_id, version);
					} while (cursor.moveToNext());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return map;
	}
}
