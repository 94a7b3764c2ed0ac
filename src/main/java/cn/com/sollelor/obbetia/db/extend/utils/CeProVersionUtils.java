/*
 * Reads and writes the stored version of a question bank, keyed by name and type, in database 3.
 */
package cn.com.sollelor.obbetia.db.extend.utils;

import android.database.Cursor;

import cn.com.sollelor.obbetia.db.SdkDBUtils;
import cn.com.sollelor.obbetia.db.extend.CeProVersionColumn;

/**
 *  记录题库版本信息
 *	字段属性: name type version
 */
public class CeProVersionUtils {
	/** sdk数据库操作类型 */
	private static final int sdk_db_type_3 = 3;

	/**  根据【题库名称】【题库类型】获取当前题库版本
	 *   sql 查询
	 */
	private static final String QUERY_PROVERSION_SQL = "select * from "
			+ CeProVersionColumn.getTableName() + " where name=? and type=?";
	
	/**
	 * 根据【题库名称】【题库类型】获取当前题库版本，没有记录时返回0
	 * @param name
	 * @param type
	 */
	public static int getProVersion(String name,String type){
		// version stays 0 when no row matches or when the query throws, because the exception is
		// swallowed.
		int version = 0;
		Cursor cursor = null;
		try {
			String[] whereArgs = new String[]{name,type};
			cursor = SdkDBUtils.getInstance().rawQuery(sdk_db_type_3, QUERY_PROVERSION_SQL, whereArgs);
			if(cursor!=null&&cursor.moveToFirst()){
				// If several rows match, the loop keeps overwriting version, so the last row read
				// wins.
				do{
					version = cursor.getInt(cursor.getColumnIndex("version"));
				}while(cursor.moveToNext());
				
			}
		} catch (Exception e) {
		}
		finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		return version;
	}
	
	/** 插入题库版本配置信息SQL */
	private static final String INSERT_PROVERSION_SQL = "insert into "
																				+ CeProVersionColumn.getTableName() + "(name,type,version)values(?,?,?)";
	
	/** 更新题库版本信息SQL */
	private static final String UPDATE_PROVERSION_SQL = "update "
																				+ CeProVersionColumn.getTableName() + " set version=?  where name=? and type=?";
	
	/** 更新题库版本信息 */
	public static void setProVersion(String name,String type ,int version){
		// Only an UPDATE is issued, so only an existing name/type row changes. Exceptions are
		// swallowed.
		try {
			Object[] bindArgs = new Object[]{version,name,type};
			SdkDBUtils.getInstance().execSQL(sdk_db_type_3, UPDATE_PROVERSION_SQL, bindArgs);
		} catch (Exception e) {
		}
	}
}
