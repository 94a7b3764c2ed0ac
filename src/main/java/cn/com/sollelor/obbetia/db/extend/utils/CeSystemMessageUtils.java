/*
 * Stores system messages per user in database 3 and reads them back newest first, either the
 * highest msg_id alone or one page at a time. batchCeSystemMessage writes a batch under a given
 * user_id. getNewestMessageId returns the largest stored id for that user, and getSystemMessage
 * pages through the same descending order in blocks of PAGE_SIZE.
 */
package cn.com.sollelor.obbetia.db.extend.utils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.sollelor.obbetia.db.SdkDBUtils;
import cn.com.sollelor.obbetia.db.bean.SystemMessage;
import cn.com.sollelor.obbetia.db.extend.CeSystemMessageColumn;
import cn.com.sollelor.obbetia.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class CeSystemMessageUtils {

	private static final int sdk_db_type_3 = 3;
	/**
	 * Sets how many rows each page holds in getSystemMessage, and so also the offset step between
	 * pages.
	 */
	private static final int PAGE_SIZE = 40;

	private static final String BATCH_CESYSTEMMESSAGE_SQL = "insert into "
			+ CeSystemMessageColumn.getTableName()
			+ "(msg_id,msg_type,msg_title,msg_content,msg_time,ext_field,user_id)"
			+ "values(?,?,?,?,?,?,?)";

	private static final String GET_NEWEST_CESYSTEMMESSAGEID_SQL = "select * from "
			+ CeSystemMessageColumn.getTableName()
			+ " where user_id=? order by msg_id desc";

	private static final String GET_CESYSTEMMESSGE_SQL = "select * from "
			+ CeSystemMessageColumn.getTableName()
			+ " where user_id=? order by msg_id desc";

	/**
	 * 存储系统对象
	 * 
	 * @param sms
	 */
	public static void batchCeSystemMessage(List<SystemMessage> sms,
			String user_id) {
		if (sms != null && sms.size() > 0) {
			SQLiteDatabase db = SdkDBUtils.getInstance().getDatabase(
					sdk_db_type_3);
			db.beginTransaction();
			// All messages share one transaction; a failing insert is logged and skipped while the
			// others still commit.
			for (int i = 0; i < sms.size(); i++) {
				SystemMessage sm = sms.get(i);
				try {
					Object[] bindArgs = new Object[] { sm.msg_id, sm.msg_type,
							sm.msg_title, sm.msg_content, sm.msg_time,
							sm.ext_field, user_id };
					db.execSQL(BATCH_CESYSTEMMESSAGE_SQL, bindArgs);
				} catch (Exception e) {
					LogUtils.printLogi_HQX(e.getMessage());
				}
			}
			db.setTransactionSuccessful();
			db.endTransaction();
		}
	}

	/**
	 * 获取最新的msgId
	 */
	public static long getNewestMessageId(String user_id) {
		Cursor c = null;
		long msgId = 0;
		try {
			String[] selectionArgs = new String[] { user_id };
			c = SdkDBUtils.getInstance().rawQuery(sdk_db_type_3,
					GET_NEWEST_CESYSTEMMESSAGEID_SQL, selectionArgs);

			// Rows are sorted by msg_id descending, so the first row holds the newest id; when the
			// user has no rows, the result stays 0.
			if (c != null && c.moveToFirst()) {
				msgId = c.getLong(c.getColumnIndex("msg_id"));
			}

		} catch (Exception e) {
			LogUtils.printLogi_HQX(e.getMessage());
		}

		if (c != null) {
			c.close();
		}
		return msgId;
	}

	/**
	 * 根据页数获取数据
	 * 
	 * @param userId
	 * @param pageIndex
	 * @return
	 */
	public static List<SystemMessage> getSystemMessage(String userId,
			int pageIndex) {
		List<SystemMessage> sms = new ArrayList<SystemMessage>();

		Cursor c = null;
		String[] selectionArgs = new String[] { userId };
		try {
			// Pages start at 1: pageIndex 1 reads rows 0-39, and pageIndex 3 gives offset (3-1)*40
			// = 80 and reads the next 40 rows.
			c = SdkDBUtils.getInstance().rawQuery(
					sdk_db_type_3,
					GET_CESYSTEMMESSGE_SQL + " limit " + (pageIndex - 1)
							* PAGE_SIZE + "," + PAGE_SIZE, selectionArgs);
			if (c != null && c.moveToFirst()) {
				do {
					SystemMessage sm = new SystemMessage();
					sm.msg_id = (int) c.getLong(c.getColumnIndex("msg_id"));
					sm.msg_type = c.getInt(c.getColumnIndex("msg_type"));
					sm.msg_title = c.getString(c.getColumnIndex("msg_title"));
					sm.msg_content = c.getString(c
							.getColumnIndex("msg_content"));
					sm.msg_time = c.getString(c.getColumnIndex("msg_time"));
					sm.ext_field = c.getString(c.getColumnIndex("ext_field"));
					sms.add(sm);
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			LogUtils.printLogi_HQX(e.getMessage());
		}

		if (c != null) {
			c.close();
		}

		// An empty list means the page had no rows or the query failed, and a failure is only
		// logged.
		return sms;
	}

}
