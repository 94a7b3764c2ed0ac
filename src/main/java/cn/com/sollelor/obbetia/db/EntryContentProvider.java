/*
 * Exposes three tables of the SDK database through a content provider. Each URI is matched against
 * fixed paths under one authority to choose a table name. The call is then forwarded to the
 * SQLiteDatabase that SdkDBUtils returns for SDK_DB_3, which is fetched on first use and kept.
 * bulkInsert wraps the single-row inserts in one transaction.
 */
package cn.com.sollelor.obbetia.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * 统一管理SDK的多个Entry项目访问相应表
 *
 */
public class EntryContentProvider extends ContentProvider {

    private SQLiteDatabase mSQLiteDatabase;
    private static final int RESOURCE_DOWNLOAD_CODE = 1;
    private static final int RANK_TOP_CODE = 2;
    private static final int PK_RANK_TOP_CODE = 3;

    @Override
    public boolean onCreate() {
        // Nothing is opened here; the database is fetched on the first operation instead.
        return false;
    }

    /**
     * A handle is kept once it is non-null; a null result is fetched again on the next call.
     */
    private SQLiteDatabase getSQLiteDatabase() {
        if (mSQLiteDatabase == null) {
            mSQLiteDatabase = SdkDBUtils.getInstance().getDatabase(SdkDBUtils.SDK_DB_3);
        }
        return mSQLiteDatabase;
    }

    static private UriMatcher sMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        sMatcher.addURI("cn.com.sollelor.obbetia.entry", "resource_download", RESOURCE_DOWNLOAD_CODE);
        sMatcher.addURI("cn.com.sollelor.obbetia.entry", "rank_top", RANK_TOP_CODE);
        sMatcher.addURI("cn.com.sollelor.obbetia.entry", "pk_rank_top", PK_RANK_TOP_CODE);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        // A URI that matches no path leaves the table name empty, which SQLite rejects when the
        // query runs.
        String table = getTableName(uri);
        Cursor cursor = getSQLiteDatabase().query(table, projection, selection, selectionArgs,
                null, null, sortOrder);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = getTableName(uri);
        long id = getSQLiteDatabase().insert(table, null, values);
        // SQLiteDatabase.insert returns -1 on failure, so the result is then the URI with /-1
        // appended; a row id of 5 on rank_top gives .../rank_top/5.
        Uri mUri = ContentUris.withAppendedId(uri, id);
        return mUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = getTableName(uri);
        int delCount = getSQLiteDatabase().delete(table, selection, selectionArgs);
        return delCount;
    }


    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        String table = getTableName(uri);
        int updateCount = getSQLiteDatabase().update(table, values, selection, selectionArgs);
        return updateCount;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // All rows commit together. Since insert returns -1 rather than throwing on a failed row,
        // only a thrown exception rolls the batch back. The returned count is always the array
        // length, not the number of rows stored.
        getSQLiteDatabase().beginTransaction();
        try {
            int numValues = values.length;
            for (int i = 0; i < numValues; i++) {
                insert(uri, values[i]);
            }
            getSQLiteDatabase().setTransactionSuccessful();
            return numValues;
        } finally {
            getSQLiteDatabase().endTransaction();
        }

    }

    private String getTableName(Uri mUri) {
        // Maps the matcher code to its table; codes are the constants declared above.
        int mode = sMatcher.match(mUri);
        String table = "";
        switch (mode) {
            case RESOURCE_DOWNLOAD_CODE:
                table = "resource_download";
                break;
            case RANK_TOP_CODE:
                table = "rank_top";
                break;
            case PK_RANK_TOP_CODE:
                table = "pk_rank_top";
                break;
        }
        return table;
    }
}
