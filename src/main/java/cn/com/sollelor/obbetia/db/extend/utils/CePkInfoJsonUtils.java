/*
 * Stores PK request JSON in database 3 and hands it out in batches. is_update 0 means pending, 1
 * means handed out, and 2 means uploaded. getUnPkInfoJsons returns up to 100 pending rows as a
 * pair: their comma-separated _id list and a JSON array of their stored text. It also marks those
 * rows 1. That same id string is what resetPkInfoJson (back to 0) and updatePkInfoJson (to 2)
 * splice into their IN clauses.
 */
package cn.com.sollelor.obbetia.db.extend.utils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.sollelor.obbetia.bean.PkCompoundData;
import cn.com.sollelor.obbetia.db.SdkDBUtils;
import cn.com.sollelor.obbetia.db.extend.CePkInfoJsonColumn;
import cn.com.sollelor.obbetia.req.PkInfoReq;
import cn.com.sollelor.obbetia.utils.JsonUtils;

/**
 * PK题库JSON对象工具类
 * 
 */
public class CePkInfoJsonUtils {
	/** sdk数据库操作类型 */
	private static final int sdk_db_type_3 = 3;
	/** 插入pk题库JSON对象SQL */
	private static final String INSERT_PKINFOJSON_SQL = "insert into "
			+ CePkInfoJsonColumn.getTableName() + "(pk_id,pk_json)values(?,?)";
	/** 批量获取没有更新的pkinfo_json SQL */
	private static final String GET_UN_PKINFOJSON_SQL = "select * from "
			+ CePkInfoJsonColumn.getTableName() + " where is_update=0 limit 100";
	/** 添加pk_info json 到sdk数据库 */
	public static void insertPkInfoJson(PkCompoundData cpd)
	{				
		// The compound data is converted to a PkInfoReq before serializing, and cpd.lPkID is
		// stored as pk_id.
		PkInfoReq pr = PkInfoReq.convert(cpd);
		String json = JsonUtils.toJson(pr);
		Object[] bindArgs = new Object[] { cpd.lPkID, json };
		SdkDBUtils.getInstance().execSQL(sdk_db_type_3, INSERT_PKINFOJSON_SQL, bindArgs);
	}
	/**
	 * 添加pk_info json 到sdk数据库: the request as it was to be uploaded, scores and message included. A new
	 * challenge (pk_id 0) is stored without pk_id, so that several stay under UNIQUE(pk_id).
	 */
	public static void insertPkInfoJson(PkInfoReq pr) {
		// Any non-positive pk_id, not only 0, is bound as null.
		Object[] bindArgs = new Object[] { pr.getPk_id() > 0 ? pr.getPk_id() : null, JsonUtils.toJson(pr) };
		SdkDBUtils.getInstance().execSQL(sdk_db_type_3, INSERT_PKINFOJSON_SQL, bindArgs);
	}
	/** 获取没有上传的pk_info_json信息 */
	public static String[] getUnPkInfoJsons(){
		// Both slots stay null when nothing is pending. Callers get null ids and null JSON, not an
		// empty array.
		String[] json_result = new String[2];
		SQLiteDatabase db = SdkDBUtils.getInstance().getDatabase(sdk_db_type_3);
		db.beginTransaction();
		Cursor cursor = null;
		StringBuffer sb_id = new StringBuffer();
		StringBuffer sb_result = new StringBuffer();
		sb_result.append("[");		
		try {
			String[] whereArgs = new String[0];
			cursor = db.rawQuery(GET_UN_PKINFOJSON_SQL, whereArgs);
			if(cursor!=null&&cursor.moveToFirst()){
				do{
					sb_id.append(cursor.getString(cursor.getColumnIndex("_id")))
					.append(",");
					// Each pk_json is appended verbatim. For rows 5 and 8 holding {a} and {b}, the
					// result is ids "5,8" and JSON "[{a},{b}]".
					sb_result.append(cursor.getString(cursor.getColumnIndex("pk_json")))
					.append(",");
				}while(cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(cursor!=null){
			cursor.close();
		}
		// The update runs only when at least one row was read, which also keeps the IN list from
		// being empty.
		if(sb_id.length()>0){
			sb_id.deleteCharAt(sb_id.length()-1);
			sb_result.deleteCharAt(sb_result.length()-1)
			.append("]");
			json_result[0] = sb_id.toString();
			json_result[1] = sb_result.toString();
			Object[] bindArgs = new Object[0];
			db.execSQL(
					"update "
							+ CePkInfoJsonColumn.getTableName()
							+ " set is_update=1 where _id in(" + sb_id + ")",
					bindArgs);
		}
		// The commit here is unconditional, so rows read before any caught exception are still
		// marked 1 and returned.
		db.setTransactionSuccessful();
		db.endTransaction();
		return json_result;
	}
	/**
	 * The string ends with an open parenthesis; resetPkInfoJson appends the id list and the
	 * closing ")".
	 */
	public static final String RESET_PKINFOJSON_SQL = "update " + CePkInfoJsonColumn.getTableName()
			+ " set is_update=0 where _id in (";

	/**
	 * 重置pk信息的上传状态
	 * 
	 * @param s_ids
	 */
	public static void resetPkInfoJson(String s_ids)
	{
		// A null or blank id string returns without running any SQL.
		if (s_ids == null || "".equals(s_ids.trim()))
		{
			return;
		}
		// With s_ids "5,8", this runs the reset prefix followed by "5,8)", putting those rows back
		// to pending.
		SdkDBUtils.getInstance().execSQL(sdk_db_type_3,
				new StringBuilder().append(RESET_PKINFOJSON_SQL).append(s_ids).append(")").toString(), new Object[0]);
	}
	
	public static final String UPDATE_PKINFOJSON_SQL = "update "
			+ CePkInfoJsonColumn.getTableName() + " set is_update=2 where _id in (";
	
	/**
	 * 标记pk信息为已上传
	 * 
	 * @param s_ids
	 */
	public static void updatePkInfoJson(String s_ids) {
		// Expects the id string from getUnPkInfoJsons, result[0]; blank input does nothing.
		if (s_ids == null || "".equals(s_ids.trim())) {
			return;
		}
		SdkDBUtils.getInstance().execSQL(
				sdk_db_type_3,
				new StringBuilder().append(UPDATE_PKINFOJSON_SQL)
						.append(s_ids).append(")").toString(),
				new Object[0]);
	}
}
