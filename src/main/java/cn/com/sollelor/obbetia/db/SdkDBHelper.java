/*
 * Opens and keeps one writable SQLite handle for a named database. When an SD card is present the
 * file lives in the external data folder; otherwise the open helper picks its own location. The
 * constructor stores the name and helper and then calls getDatabase at once. getDatabase reuses
 * the cached handle while it is open and writable, and otherwise asks the helper for a new one,
 * reopening the file directly if that handle comes back closed. The nested SdkOpenHelper turns the
 * create and upgrade callbacks into four abstract hooks that a subclass fills with its tables and
 * per-version steps.
 */
package cn.com.sollelor.obbetia.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import cn.com.sollelor.obbetia.utils.FileUtils;
import cn.com.sollelor.obbetia.utils.LogUtils;
import cn.com.sollelor.obbetia.utils.StorageUtils;

import java.io.File;
import java.io.IOException;

public final class SdkDBHelper {
    /**
     *         db名
     */
    private String  dbName;

    /**
     * Shared between the constructor and later getDatabase calls, which return it as long as it
     * stays open and writable.
     */
    private SQLiteDatabase mDatabase;

    private SdkOpenHelper mSdkOpenHelper;

    public SdkDBHelper(String dbName, SdkOpenHelper mSdkOpenHelper) {
        LogUtils.printLogi_DB_HQX(SdkDBHelper.class, "open file " + dbName);
        this.mSdkOpenHelper = mSdkOpenHelper;
        try {
            this.dbName = dbName;
            // dbName must be set before this call because getDatabase builds the file path from
            // it. An SQLiteException is only logged, leaving mDatabase null until a later
            // getDatabase call.
            mDatabase = getDatabase();

        } catch (SQLiteException mE) {
            LogUtils.printLoge_DB_HQX(SdkDBHelper.class, mE.getMessage());
            mE.printStackTrace();
        }

    }

    public SQLiteDatabase getDatabase() {
        // A closed or read-only handle fails this check and is replaced, so a caller that closed
        // the database gets a fresh one on the next call.
        if (mDatabase != null && mDatabase.isOpen() && !mDatabase.isReadOnly()) {
            LogUtils.printLoge_DB_HQX(SdkDBHelper.class, "mDatabase is opened.");
            return mDatabase;
        }
        File dbFile = getDatabasePath(dbName);
        // A null file means no SD card, so the helper is asked for its default database instead of
        // one at a given path.
        if (dbFile == null) {
            mDatabase = mSdkOpenHelper.getWritableDatabase();
        } else {
            mDatabase = mSdkOpenHelper.getWritableDatabase(dbFile);
        }
        // If the helper handed back a closed handle, the SD card file is opened or created
        // directly; with no file there is nothing to reopen and only an error is logged.
        if (!mDatabase.isOpen()) {
            if (dbFile != null) {
                mDatabase = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
            } else {
                LogUtils.printLoge_DB_HQX(SdkDBHelper.class, "数据库文件不存在，数据库被关闭了");
            }
        }
        LogUtils.printLogi_DB_HQX(SdkDBHelper.class, "mDatabase is opening.  dbFile path:" + (dbFile != null ? dbFile.getAbsolutePath() : null));
        if (mDatabase != null) {
            // Cache size is a per-connection setting, so it is applied again after every fresh
            // open; a positive value counts pages.
            mDatabase.execSQL("PRAGMA cache_size=8000;");
        }
        return mDatabase;
    }

    /**
     * Returns null when no SD card exists; otherwise creates the data folder and an empty file as
     * needed, and still returns the File even when createNewFile throws.
     */
    private File getDatabasePath(String dbName) {
        File dbFile = null;
        if (StorageUtils.isSDCardExisted()) {
            File folder = new File(FileUtils.DATA_FOLDER);
            if (!folder.exists()) {
                //noinspection ResultOfMethodCallIgnored
                folder.mkdirs();
            }
            dbFile = new File(FileUtils.DATA_FOLDER, dbName);
            if (!dbFile.exists()) {
                try {
                    //noinspection ResultOfMethodCallIgnored
                    dbFile.createNewFile();
                } catch (IOException mIOException) {
                    mIOException.printStackTrace();
                }
            }
        }
        return dbFile;
    }

    /**
     * Database Data Version Base Class
     */
    public static abstract class SdkOpenHelper extends MySQLiteOpenHelper {

        public SdkOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        /**
         * 获取清除过所有类型表的版本号
         */
        public abstract int getClearRamAllTypeVersion();

        /**
         * 创建所有的表
         */
        public abstract void createAllTables(SQLiteDatabase db);

        /**
         * 老版本升级时要删除的表
         */
        public abstract void upgradeDropOldVersionTables(SQLiteDatabase db);

        /**
         * 根据当前版本更新数据库进行相应的处理
         */
        public abstract void upgradeVersion(SQLiteDatabase db, int version);

        @Override
        public void onCreate(SQLiteDatabase db) {
            LogUtils.printLogi_DB_HQX(SdkOpenHelper.class, "onCreate");
            createAllTables(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            LogUtils.printLogi_DB_HQX(SdkOpenHelper.class, "onUpgrade");
            // 清除过所有类型表 之前所有的版本
            if (oldVersion < getClearRamAllTypeVersion()) {
                // Rebuild path: the subclass drops old tables first so that the plain CREATE TABLE
                // statements in createAllTables can run again.
                upgradeDropOldVersionTables(db);
                createAllTables(db);
            } else {
                LogUtils.printLogi_DB_HQX(SdkOpenHelper.class, "onUpgrade newVersion：" + newVersion);
                // Each version after the old one is applied in order; e.g. old 1 and new 3 call
                // upgradeVersion with 2 and then with 3.
                for (int i = oldVersion + 1; i <= newVersion; i++) {
                    upgradeVersion(db, i);
                }
            }
        }
    }
}
