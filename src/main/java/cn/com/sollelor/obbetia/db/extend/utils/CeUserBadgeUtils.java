/*
 * Tracks badges won in database 3 and moves each row through an upload state held in is_upload.
 * insertCeUserBadge records a new win, while getUnCeUserBadges and getUnTodayCeUserBadges hand out
 * up to 300 rows still at 0 and mark them 1 in the same transaction. resetCeUserBadges returns
 * rows to 0 by guid, and updateCeUserBadges moves them to 2 with a user id. getUpConditions
 * reports each device with rows at 2 and its latest win time, deleteUserBadge removes rows at 2,
 * and getMedalItem counts wins per badge for display.
 */
package cn.com.sollelor.obbetia.db.extend.utils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.sollelor.obbetia.app.AppContext;
import cn.com.sollelor.obbetia.app.ConfigHelper;
import cn.com.sollelor.obbetia.bean.MedalItem;
import cn.com.sollelor.obbetia.db.SdkDBUtils;
import cn.com.sollelor.obbetia.db.bean.CeUserBadge;
import cn.com.sollelor.obbetia.db.extend.CeBadgeColumn;
import cn.com.sollelor.obbetia.db.extend.CeUserBadgeColumn;
import cn.com.sollelor.obbetia.db.sync.UpCondition;
import cn.com.sollelor.obbetia.utils.AppHelper;
import cn.com.sollelor.obbetia.utils.DateUtils;
import cn.com.sollelor.obbetia.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class CeUserBadgeUtils {
	
	private static final int sdk_db_type_3 = 3;
	
	/**
	 * Used by insertCeUserBadge; because user_id and is_upload are not listed, those rows take the
	 * table's column defaults.
	 */
	public static final String INSERT_CEUSERBADGE_SQL = "insert into "
		+ CeUserBadgeColumn.getTableName() + "(b_id,wintime,guid,hardware_id)values(?,?,?,?)";
	
	public static final String BATCH_CEUSERBADGE_SQL = "insert into "
		+ CeUserBadgeColumn.getTableName() + "(user_id,b_id,wintime,guid,hardware_id,is_upload)values(?,?,?,?,?,?)";
	
	
	/**
	 * Caps each call at the 300 oldest rows, so a large backlog is drained over several calls.
	 */
	public static final String GET_UN_CEUSERBADGE_SQL  ="select * from "+CeUserBadgeColumn.getTableName() + " where is_upload=0 order by wintime asc limit 300";
	public static final String GET_UN_TODAY_CEUSERBADGE_SQL  ="select * from "+CeUserBadgeColumn.getTableName() + " where is_upload=0 and wintime>=? and wintime<=? order by wintime asc limit 300";
	
	public static final String RESET_CEUSERBADGE_SQL = "update " +CeUserBadgeColumn.getTableName() + " set is_upload=0 where guid=?";
	
	/**
	 * Status 2 marks a row as uploaded; getUpConditions reports these rows and deleteUserBadge
	 * removes them.
	 */
	public static final String UPDATE_CEUSERBADGE_SQL = "update " +CeUserBadgeColumn.getTableName() + " set is_upload=2,user_id=? where guid=?";
	/**
	 * Grouping by hardware_id yields one row per device, but SQLite does not order which of that
	 * device's rows it returns, so getTime fetches the time separately.
	 */
	private static final String UP_CONDITION_SQL = "select * from "
		+ CeUserBadgeColumn.getTableName() + " where is_upload=2 group by hardware_id";
	
	
	private static final String UP_CONDITIONTIME_SQL = "select * from "
		+ CeUserBadgeColumn.getTableName() + " where is_upload=2 and hardware_id=? order by wintime desc limit 1";
	/**
	 * 删除已经上传的成就徽章数据
	 */
	private static final String DELETE_USERBADGE_SQL = "delete from "
		+ CeUserBadgeColumn.getTableName()+" where is_upload=2";

	
	
	/**
	 * 根据userID查询用户成就,返回List<MedalItem>
	 */
	private static final String GET_BADGE_BY_UNUSERID_SQL = "select distinct b.b_id as medalType,bn.name as medalName,bn.desc as medalDetail,"
		+ "(select count(ub.b_id) from "+CeUserBadgeColumn.getTableName()+" ub where ub.b_id=b.b_id and date(ub.wintime)=? and ub.user_id=0) "
		+ "as todayCount,(select count(ub.b_id) from "+CeUserBadgeColumn.getTableName()+" ub where ub.b_id=b.b_id and ub.user_id=0) as "
		+ "medalCount from "+CeUserBadgeColumn.getTableName()+" b,"+CeBadgeColumn.getTableName()+" bn"
		+ " where b.b_id=bn.id order by b.b_id";
	/**
	 * Works like the query above but also counts the signed-in user's rows; its three placeholders
	 * are the current date followed by the user id twice. Rows stored with user_id 0 count toward
	 * every user.
	 */
	private static final String GET_BADGE_BY_USERID_SQL = "select distinct b.b_id as medalType,bn.name as medalName,bn.desc as medalDetail,"
		+ "(select count(ub.b_id) from "+CeUserBadgeColumn.getTableName()+" ub where ub.b_id=b.b_id and date(ub.wintime)=? and (ub.user_id=? or ub.user_id=0)) "
		+ "as todayCount,(select count(ub.b_id) from "+CeUserBadgeColumn.getTableName()+" ub where ub.b_id=b.b_id and (ub.user_id=? or ub.user_id=0)) as "
		+ "medalCount from "+CeUserBadgeColumn.getTableName()+" b,"+CeBadgeColumn.getTableName()+" bn"
		+ " where b.b_id=bn.id order by b.b_id";
	
	
	private static final String MEDALTYPE = "medalType";
	private static final String MEDALNAME = "medalName";
	private static final String MEDALDETAIL = "medalDetail";
	private static final String TODAYCOUNT = "todayCount";
	private static final String MEDALCOUNT = "medalCount";
	/**
	 * A single list shared by every getMedalItem call: each call clears and refills it, so a list
	 * returned earlier changes with the next call.
	 */
	private static List<MedalItem> mItems = new ArrayList<MedalItem>();

	public static void insertCeUserBadge(final int b_id)
	{
		
		// The insert runs on its own thread, so the row may not exist yet when this returns, and
		// failures are only logged. wintime is the current time as "yyyy-MM-dd HH:mm:ss".
		new Thread()
		{
			
			@Override
			public void run() {
				try {
					Object[] bindArgs = new Object[] { b_id,
							DateUtils.getCurrentTime(),
							AppHelper.getGUID(), AppHelper.getDeviceId(AppContext.getInstance())};
						SdkDBUtils.getInstance().execSQL(sdk_db_type_3,
								INSERT_CEUSERBADGE_SQL, bindArgs);
				} catch (Exception e) {
					LogUtils.printLogi_HQX(e.getMessage());
				}
			}

		}.start();
		
	}
	
	/**
	 * 批次存储成就徽章信息
	 * @param cubs 成就集合
	 */
	public static void batchCeUserBadges(List<CeUserBadge> cubs) {
		if (cubs != null && cubs.size() > 0) {
			
			// Rows are written already at status 2 under the configured user id, so the upload
			// queries skip them unless resetCeUserBadges sets them back to 0.
			String userid = ConfigHelper.getAppConfig(AppContext.getInstance()).get(
					"official_user_id", "0");
			SQLiteDatabase db = SdkDBUtils.getInstance().getDatabase(
					sdk_db_type_3);
			db.beginTransaction();
			for (int i = 0; i < cubs.size(); i++) {
				CeUserBadge cub = cubs.get(i);
				try {
					Object[] bindArgs = new Object[] { userid,
							cub.getBid(), cub.getWinTime(),cub.getGuid(), cub.getHardware_id(),2 };
					db.execSQL(BATCH_CEUSERBADGE_SQL, bindArgs);
				} catch (Exception e) {
					LogUtils.printLogi_HQX(e.getMessage());
				}
			}
			db.setTransactionSuccessful();
			db.endTransaction();
		}	
	}
	
	/**
	 * 获取未上传的成就徽章信息
	 * @return
	 */
	public static List<CeUserBadge> getUnCeUserBadges() {
		List<CeUserBadge> ceubs = new ArrayList<CeUserBadge>();
		SQLiteDatabase db = SdkDBUtils.getInstance().getDatabase(sdk_db_type_3);
		// The select and the status change share one transaction, so the rows handed out are
		// marked in the same step; if anything throws, success is never set and endTransaction
		// rolls the update back.
		db.beginTransaction();
		Cursor cursor = null;
		try {
			String[] selectionArgs = new String[] {};
			cursor = db.rawQuery(GET_UN_CEUSERBADGE_SQL, selectionArgs);
			StringBuffer ids = new StringBuffer();
			if (cursor != null && cursor.moveToFirst()) {
				do {
					CeUserBadge cub = new CeUserBadge();

					// _id is collected so the claim update below can address exactly these rows.
					int id = cursor.getInt(cursor.getColumnIndex("_id"));
					ids.append(id).append(",");
					cub.setId(id);
					cub.setBid(Integer.parseInt(String.valueOf(cursor
							.getLong(cursor.getColumnIndex("b_id")))));
					cub.setWinTime(cursor.getString(cursor
							.getColumnIndex("wintime")));
					cub.setGuid(cursor.getString(cursor
							.getColumnIndex("guid")));
					cub.setHardware_id(cursor.getString(cursor
							.getColumnIndex("hardware_id")));
					
					ceubs.add(cub);
				} while (cursor.moveToNext());
			}
			// ids holds each _id followed by a comma; for rows 4 and 7 it reads "4,7," and becomes
			// "4,7" before going into the in(...) list. When no rows were found, nothing is
			// updated.
			if (ids.length() > 0) {
				ids.deleteCharAt(ids.length() - 1);
				String sql = "update " + CeUserBadgeColumn.getTableName()
						+ " set is_upload=1 where _id in(" + ids + ")";
				Object[] bindArgs = new Object[] {};
				db.execSQL(sql, bindArgs);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		db.endTransaction();

		return ceubs;
	}
	
	/**
	 * 获取指定时间范围内的未上传数据
	 * @return
	 */
	public static List<CeUserBadge> getUnTodayCeUserBadges() {
		List<CeUserBadge> ceubs = new ArrayList<CeUserBadge>();
		SQLiteDatabase db = SdkDBUtils.getInstance().getDatabase(sdk_db_type_3);
		db.beginTransaction();
		Cursor cursor = null;
		try {
			// Claims rows the same way as getUnCeUserBadges, but only those whose wintime lies
			// between the two DateUtils bounds, with both ends included.
			String[] selectionArgs = new String[] {DateUtils.beforeTimeMillis(),DateUtils.afterTimeMillis()};
			cursor = db.rawQuery(GET_UN_TODAY_CEUSERBADGE_SQL, selectionArgs);
			StringBuffer ids = new StringBuffer();
			if (cursor != null && cursor.moveToFirst()) {
				do {
					CeUserBadge cub = new CeUserBadge();

					int id = cursor.getInt(cursor.getColumnIndex("_id"));
					ids.append(id).append(",");
					cub.setId(id);
					cub.setBid(Integer.parseInt(String.valueOf(cursor
							.getLong(cursor.getColumnIndex("b_id")))));
					cub.setWinTime(cursor.getString(cursor
							.getColumnIndex("wintime")));
					cub.setGuid(cursor.getString(cursor
							.getColumnIndex("guid")));
					cub.setHardware_id(cursor.getString(cursor
							.getColumnIndex("hardware_id")));
					
					ceubs.add(cub);
				} while (cursor.moveToNext());
			}
			if (ids.length() > 0) {
				ids.deleteCharAt(ids.length() - 1);
				String sql = "update " + CeUserBadgeColumn.getTableName()
						+ " set is_upload=1 where _id in(" + ids + ")";
				Object[] bindArgs = new Object[] {};
				db.execSQL(sql, bindArgs);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		db.endTransaction();

		return ceubs;
	}
	
	/**
	 * 将对应guid的数据重置为未上传状态
	 * @param cubs
	 */
	public static void resetCeUserBadges(List<CeUserBadge> cubs) {
		if (cubs != null && cubs.size() > 0) {
			SQLiteDatabase db = SdkDBUtils.getInstance().getDatabase(
					sdk_db_type_3);
			db.beginTransaction();
			// Each guid goes back to status 0, so the next getUnCeUserBadges call hands it out
			// again; a failing row is logged and the others still commit.
			for (int i = 0; i < cubs.size(); i++) {
				CeUserBadge cub = cubs.get(i);
				try {
					Object[] bindArgs = new Object[] { cub.getGuid()};
					db.execSQL(RESET_CEUSERBADGE_SQL, bindArgs);
				} catch (Exception e) {
					e.printStackTrace();
					LogUtils.printLogi_HQX(e.getMessage());
				}
			}
			db.setTransactionSuccessful();
			db.endTransaction();
		}
	}

	/**
	 * 
	 * 将已发送的数据更新状态
	 * @param cubs
	 * @param userid
	 */
	public static void updateCeUserBadges(List<CeUserBadge> cubs,String userid) {
		if (cubs != null && cubs.size() > 0) {
			SQLiteDatabase db = SdkDBUtils.getInstance().getDatabase(
					sdk_db_type_3);
			db.beginTransaction();
			// Marks each guid as uploaded and stamps it with userid, replacing any user id already
			// stored on those rows.
			for (int i = 0; i < cubs.size(); i++) {
				CeUserBadge cub = cubs.get(i);
				try {
					Object[] bindArgs = new Object[] {userid, cub.getGuid()};
					db.execSQL(UPDATE_CEUSERBADGE_SQL, bindArgs);
				} catch (Exception e) {
					e.printStackTrace();
					LogUtils.printLogi_HQX(e.getMessage());
				}
			}
			db.setTransactionSuccessful();
			db.endTransaction();
		}
	}

	/**
	 * Returns the latest wintime among a device's uploaded rows, or an empty string when it has
	 * none or the query fails.
	 */
	private static String getTime(String deviceId) {
		Cursor cursor = null;
		String time = "";
		try {
			String[] selectionArgs = new String[] { deviceId };

			cursor = SdkDBUtils.getInstance().rawQuery(sdk_db_type_3,
					UP_CONDITIONTIME_SQL, selectionArgs);

			if (cursor != null && cursor.moveToFirst()) {
				time = cursor.getString(cursor.getColumnIndex("wintime"));
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return time;
	}
	
	/**
	 * 获取已上传数据的设备及其最新获得时间
	 * @return
	 */
	public static List<UpCondition> getUpConditions() {
		List<UpCondition> upConditions =new ArrayList<UpCondition>();
		Cursor cursor = null;
		try {
			
			cursor = SdkDBUtils.getInstance().rawQuery(sdk_db_type_3,
					UP_CONDITION_SQL, null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					UpCondition upCondition = new UpCondition();
					String devicId = cursor.getString(cursor.getColumnIndex("hardware_id"));
					upCondition.setHardware_id(devicId);
					upConditions.add(upCondition);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Times are looked up only after the grouping cursor is closed, with one query per device.
		for(int i=0;i<upConditions.size();i++)
		{
			UpCondition upCondition = upConditions.get(i);
			String time = getTime(upCondition.getHardware_id());
			upCondition.setTime(time);
		}
		

		return upConditions;
	}
	
	/**
	 * 删除上传后的数据,将状态为2的数据删除
	 */
	public static boolean deleteUserBadge(){
				
		Object[] bindArgs = new Object[] {};
		// Removes every row at status 2 and returns true without checking how many rows were
		// deleted.
		SdkDBUtils.getInstance().execSQL(sdk_db_type_3, DELETE_USERBADGE_SQL,
				bindArgs);
		return true;
	}

	/**
	 * 根据用户ID获取成就表的数据
	 * @return
	 */
	
	public static List<MedalItem> getMedalItem() {
		mItems.clear();

		String userid = ConfigHelper.getAppConfig(AppContext.getInstance()).get(
				"official_user_id", "0");
		try {
			Cursor cursor = null;
			String[] selectionArgs= null;
			// An official_user_id of "0" means no signed-in user, so only rows stored with user_id
			// 0 are counted.
			if ("0".equals(userid)) {
				selectionArgs = new String[]{DateUtils.getCurrentDate()};
				cursor = SdkDBUtils.getInstance().rawQuery(sdk_db_type_3, GET_BADGE_BY_UNUSERID_SQL, selectionArgs);
			} else {
				selectionArgs = new String[]{DateUtils.getCurrentDate(),userid,userid};
				cursor = SdkDBUtils.getInstance().rawQuery(sdk_db_type_3, GET_BADGE_BY_USERID_SQL, selectionArgs);
			}
			// A badge is listed only when at least one win row joins to the badge table;
			// todayCount matches date(wintime) against the current date, and medalCount counts all
			// wins.
			if (cursor != null && cursor.moveToFirst()) {
				do {
					MedalItem mi = new MedalItem();
					mi.setMedalType(cursor
							.getInt(cursor.getColumnIndex(MEDALTYPE)));
					mi.setMedalName(cursor.getString(cursor
							.getColumnIndex(MEDALNAME)));
					mi.setMedalDetail(cursor.getString(cursor
							.getColumnIndex(MEDALDETAIL)));
					mi.setTodayCount(cursor.getInt(cursor
							.getColumnIndex(TODAYCOUNT)));
					mi.setMedalCount(cursor.getInt(cursor
							.getColumnIndex(MEDALCOUNT)));
					mItems.add(mi);
				} while (cursor.moveToNext());
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Returns the shared mItems list, which is empty if the query failed.
		return mItems;
	}


}
