/*
 * Base class for database access. Each subclass maps an int choice to an open SQLiteDatabase
 * through getDatabase, and the instance methods forward inserts, deletes, updates, queries and raw
 * SQL to that database. When the choice maps to null, the write methods return 0, the query
 * methods return null and execSQL does nothing. Callers own any returned cursor and must close it.
 */
package cn.com.sollelor.obbetia.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * 数据库操作基类，提供一些共用方法
 *
 */
public abstract class DB {
    private static final String LOG = "hqx";

    /**
     * Counts sqlite_master entries of type table with the trimmed name, so " words " matches
     * "words". A null name returns false, and any exception, such as a null or closed db, also
     * leaves false.
     */
    public static boolean tableIsExist(SQLiteDatabase db, String tableName) {
        boolean result = false;
        if (tableName == null) {
            return false;
        }
        try {
            String sql = "select count(*) as c from sqlite_master where type ='table' and name = ? ";
            Cursor cursor = db.rawQuery(sql, new String[]{tableName.trim()});
            try {
                if (cursor.moveToNext()) {
                    int count = cursor.getInt(0);
                    if (count > 0) {
                        result = true;
                    }
                }
            } finally {
                cursor.close();
            }

        } catch (Exception e) {
        }
        return result;
    }

    public long insert(int dbChoice, String table, String nullColumnHack, ContentValues values) {
        SQLiteDatabase database = getDatabase(dbChoice);
        if (database == null) {
            // Here 0 means no database. A failed insert on an open database returns -1 from
            // SQLiteDatabase.insert.
            return 0;
        }
        return database.insert(table, nullColumnHack, values);
    }

    public int delete(int dbChoice, String table, String whereClause, String[] whereArgs) {
        SQLiteDatabase database = getDatabase(dbChoice);
        if (database == null) {
            return 0;
        }
        return database.delete(table, whereClause, whereArgs);
    }

    public int update(int dbChoice, String table, ContentValues values, String whereClause,
                      String[] whereArgs) {
        SQLiteDatabase database = getDatabase(dbChoice);
        if (database == null) {
            return 0;
        }
        return database.update(table, values, whereClause, whereArgs);
    }

    /**
     * Unlike the other methods, this one logs and swallows any exception, so the caller cannot
     * tell that the SQL failed.
     */
    public void execSQL(int dbChoice, String sql, Object[] bindArgs) {
        try {
            SQLiteDatabase database = getDatabase(dbChoice);
            if (database != null) {
                database.execSQL(sql, bindArgs);
            }
        } catch (Exception e) {
            Log.e(LOG, "execSQL:" + e.getMessage());
        }
    }

    public Cursor rawQuery(int dbChoice, String sql, String[] selectionArgs) {
        SQLiteDatabase database = getDatabase(dbChoice);
        if (database == null) {
            return null;
        }
        return database.rawQuery(sql, selectionArgs);
    }

    public Cursor query(int dbChoice, String table, String[] columns, String selection,
                        String[] selectionArgs, String groupBy, String having, String orderBy,
                        String limit) {
        SQLiteDatabase database = getDatabase(dbChoice);
        if (database == null) {
            return null;
        }
        return database.query(table, columns, selection, selectionArgs, groupBy, having,
                orderBy, limit);
    }

    public abstract SQLiteDatabase getDatabase(int dbChoice);
}
