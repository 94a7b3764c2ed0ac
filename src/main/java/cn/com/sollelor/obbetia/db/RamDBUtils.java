/*
 * Singleton giving access to the ram-doc database. It registers one RamDBHelper under RAM_DB_2,
 * whose create hook builds the document info and document upload tables in one transaction.
 * getDatabase keeps the handle for a known choice and returns null for any other choice, which the
 * inherited DB methods treat as no database. allDBClose closes and clears that handle, so the next
 * getDatabase reopens through the helper.
 */
package cn.com.sollelor.obbetia.db;

import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import cn.com.sollelor.obbetia.app.AppContext;
import cn.com.sollelor.obbetia.qzelibrary.db.bean.DocInfoColumn;
import cn.com.sollelor.obbetia.qzelibrary.db.bean.DocUploadColumn;
import cn.com.sollelor.obbetia.utils.LogUtils;

/**
 * 非永久数据库帮助类
 * 实现创建或打开数据库，升级数据库,关闭数据库
 *
 */
public final class RamDBUtils extends DB {

    /**
     * ram-doc数据库标识
     */
    public static final int RAM_DB_2 = 1;
    private SQLiteDatabase mDatabase_2;
    private final SparseArray<RamDBHelper> helps = new SparseArray<RamDBHelper>();

    private static final String TAG = RamDBUtils.class.getSimpleName();
    /**
     * Created when the class loads. The constructor opens the database right away, so
     * AppContext.getInstance() must already be usable by then.
     */
    private static RamDBUtils instance = new RamDBUtils();

    private RamDBUtils() {
        RamDBHelper ramDBHelper2 = new RamDBHelper(DBConfig.RAM_DB_NAME_2, new RamDBHelper.RamOpenHelper(AppContext.getInstance(), DBConfig.RAM_DB_NAME_2, null, DBConfig.RAM_DB_VERSION_2) {
            @Override
            public int getClearRamAllTypeVersion() {
                // oldVersion is never below 0, so the drop-and-rebuild branch never runs and
                // upgrades always go to upgradeVersion.
                return 0;
            }

            @Override
            public void createAllTables(SQLiteDatabase db) {
                db.beginTransaction();
                db.execSQL(DocInfoColumn.getCreateTableSql());
                LogUtils.e(TAG, "createTable:" + DocInfoColumn.getTableName() + "表成功...");
                db.execSQL(DocUploadColumn.getCreateTableSql());
                LogUtils.e(TAG, "createTable:" + DocUploadColumn.getTableName() + "表成功...");
                db.setTransactionSuccessful();
                db.endTransaction();
            }

            @Override
            public void upgradeDropOldVersionTables(SQLiteDatabase db) {

            }

            @Override
            public void upgradeVersion(SQLiteDatabase db, int newVersion) {
                // Every version takes the default branch, so upgrades currently change no tables.
                switch (newVersion) {
                    default:
                        return;
                }
            }
        });
        helps.append(RAM_DB_2, ramDBHelper2);
    }

    public static RamDBUtils getInstance() {
        return instance;
    }

    @Override
    public SQLiteDatabase getDatabase(int dbChoice) {
        switch (dbChoice) {
            case RAM_DB_2:
                // After allDBClose sets this to null, the helper sees its own handle closed and
                // reopens the file.
                if (mDatabase_2 == null) {
                    mDatabase_2 = helps.get(RAM_DB_2).getDatabase();
                }
                return mDatabase_2;
            default:
                LogUtils.printLogi_DB_HQX(RamDBUtils.class, "RamDBUtils getDatabase:type:" + dbChoice + ",return null");
                return null;
        }
    }

    public void allDBClose() {
        LogUtils.printLogi_DB_HQX(RamDBUtils.class, "close all RamDB Data.");
        if (mDatabase_2 != null) {
            mDatabase_2.close();
            mDatabase_2 = null;
        }
    }

}
