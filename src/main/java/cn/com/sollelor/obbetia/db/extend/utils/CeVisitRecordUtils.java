/*
 * Keeps visit records in a table where each row is tagged with a type, all through SdkDBUtils
 * database 3. Callers insert one record at a time, read the display names for one type newest
 * first by from_time, or delete every record of one type.
 */
package cn.com.sollelor.obbetia.db.extend.utils;

import android.database.Cursor;

import cn.com.sollelor.obbetia.db.SdkDBUtils;
import cn.com.sollelor.obbetia.db.extend.CeVisitRecordColumn;

import java.util.ArrayList;
import java.util.List;

public class CeVisitRecordUtils {
    private static final int sdk_db_type_3 = 3;

    /**
     * 插入返回数据信息
     */
    private static final String INSERT_VISITRECORD_SQL = new StringBuilder(
            "insert into ").append(CeVisitRecordColumn.getTableName())
            .append("(type,from_id,from_name,from_nickname,from_avatar,from_time,from_msg)")
            .append(" values(?,?,?,?,?,?,?)").toString();

    /**
     * 访问记录
     */
    private static final String GET_VISITRECORDNAME_SQL = new StringBuilder(
            "select * from ").append(CeVisitRecordColumn.getTableName())
            .append(" where type=? order by from_time desc").toString();

    /**
     * 删除访问记录
     */
    private static final String DELETE_VISITRECORD_SQL = new StringBuilder(
            "delete from ").append(CeVisitRecordColumn.getTableName())
            .append(" where type=?").toString();

    /**
     * 保存请求返回信息
     *
     * @param nType
     * @param lFromID
     * @param strUsername
     * @param strNickname
     * @param strFromAvatar
     * @param strFromTime
     * @param strFromMsg
     */
    public static void insertVisitRecord(int nType, long lFromID,
                                         String strUsername, String strNickname, String strFromAvatar,
                                         String strFromTime, String strFromMsg) {
        // The values follow the column order type, from_id, from_name, from_nickname, from_avatar,
        // from_time, from_msg.
        Object[] bindArgs = new Object[]{nType, lFromID, strUsername,
                strNickname, strFromAvatar, strFromTime, strFromMsg};
        SdkDBUtils.getInstance().execSQL(sdk_db_type_3, INSERT_VISITRECORD_SQL, bindArgs);
    }

    /**
     * 访问记录人名
     *
     * @param visit_type
     * @return
     */
    public static List<String> getVisitRecordName(String visit_type) {
        // Returns one name per row, newest from_time first, and returns an empty list on error or
        // when there are no rows.
        List<String> list = new ArrayList<String>();
        Cursor cursor = null;
        try {
            String[] selectionArgs = new String[]{visit_type};
            cursor = SdkDBUtils.getInstance().rawQuery(sdk_db_type_3, GET_VISITRECORDNAME_SQL, selectionArgs);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String from_nickname = cursor.getString(cursor.getColumnIndex("from_nickname"));
                    // The nickname is used unless it is null or blank; then from_name is used, and
                    // a row where both are blank adds nothing. For example, nickname " " with name
                    // "li" adds "li".
                    if (from_nickname == null || "".equals(from_nickname.trim())) {
                        String from_name = cursor.getString(cursor.getColumnIndex("from_name"));
                        if (from_name != null && !"".equals(from_name.trim())) {
                            list.add(from_name);
                        }
                    } else {
                        list.add(from_nickname);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Closed after the catch, so the cursor is released whether or not the loop threw.
        if (cursor != null)
            cursor.close();
        return list;
    }

    /**
     * 删除访问记录
     */
    public static void deleteVisitRecord(String visit_type) {
        // Deletes every record whose type matches, not a single visit.
        Object[] bindArgs = new Object[]{visit_type};
        SdkDBUtils.getInstance().execSQL(sdk_db_type_3, DELETE_VISITRECORD_SQL, bindArgs);
    }
}
