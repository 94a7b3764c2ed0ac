/*
 * Opens a writable database through a SQLiteOpenHelper subclass and keeps the handle, reopening it
 * when it is closed or read-only. The nested abstract RamOpenHelper routes creation and upgrades.
 * A new file gets createAllTables. On upgrade, an old version below getClearRamAllTypeVersion
 * drops and rebuilds every table; otherwise upgradeVersion runs once for each version step.
 */
package cn.com.sollelor.obbetia.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import cn.com.sollelor.obbetia.utils.FileUtils;
import cn.com.sollelor.obbetia.utils.LogUtils;
import cn.com.sollelor.obbetia.utils.StorageUtils;

import java.io.File;
import java.io.IOException;

/**
 * 数据库帮助类
 * 实现创建或打开数据库，升级数据库
 *
 */
public class RamDBHelper {

    private RamOpenHelper mRamOpenHelper;
    private SQLiteDatabase mDatebase;
    private String dbName;

    /**
     * The database is opened at once. A SQLiteException is only logged, which leaves mDatebase
     * null, and the next getDatabase call tries again.
     */
    public RamDBHelper(String name, RamOpenHelper openHelper) {
        LogUtils.printLogi_DB_HQX(RamDBHelper.class, "open file " + name);
        mRamOpenHelper = openHelper;
        try {
            dbName = name;
            mDatebase = getDatabase();
        } catch (SQLiteException e) {
            LogUtils.printLoge_DB_HQX(RamDBHelper.class, e.getMessage());
            e.printStackTrace();
        }
    }

    public SQLiteDatabase getDatabase() {

        // The cached handle is reused only while it is open and writable; otherwise
        // getWritableDatabase opens or reopens the file.
        if (mDatebase != null && mDatebase.isOpen() && !mDatebase.isReadOnly()) {
            LogUtils.printLoge_DB_HQX(RamDBHelper.class, "mDatabase is opened.");
        } else {
            mDatebase = mRamOpenHelper.getWritableDatabase();
        }
        return mDatebase;
    }

    /**
     * Returns the file under the data folder, creating the folder and an empty file when missing.
     * Returns null when StorageUtils reports no SD card.
     */
    private File getDatabasePath(String dbName) {
        if (StorageUtils.isSDCardExisted()) {
            File f = new File(FileUtils.DATA_FOLDER);
            if (!f.exists()) {
                f.mkdirs();
            }
            File file = new File(FileUtils.DATA_FOLDER, dbName);
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return file;
        } else {
            return null;
        }
    }

    public static abstract class RamOpenHelper extends SQLiteOpenHelper {
        public RamOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        /**
         * 返回将要清库的版本号，旧版本低于该版本号时所有的table都会被清理重建。
         */
        public abstract int getClearRamAllTypeVersion();

        @Override
        public void onCreate(SQLiteDatabase db) {
            LogUtils.printLogi_DB_HQX(RamOpenHelper.class, "onCreate");
            createAllTables(db);
        }

        /**
         * 创建所有表
         *
         * @param db SQLiteDatabase
         */
        public abstract void createAllTables(SQLiteDatabase db);


        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            LogUtils.printLogi_DB_HQX(RamOpenHelper.class, "onUpgrade");
            // With old version 1 and clear version 3, all tables are dropped and rebuilt.
            if (oldVersion < getClearRamAllTypeVersion()) {
                // 当旧版本小于需要清库的版本，删除旧表并重建
                upgradeDropOldVersionTables(db);
                createAllTables(db);
            } else {
                // 升级库版本。这里不是彻底删表，重建。只是升级哪些表的哪些字段。
                LogUtils.printLogi_DB_HQX(RamOpenHelper.class, "onUpgrade newVersion：" + newVersion);
                // Steps one version at a time: from old 1 to new 3 this calls upgradeVersion with
                // 2 and then 3, so each script only has to handle its own step.
                for (int i = oldVersion + 1; i <= newVersion; i++) {
                    upgradeVersion(db, i);
                }
            }
        }

        /**
         * 删除旧版本所有表
         *
         * @param db SQLiteDatabase
         */
        public abstract void upgradeDropOldVersionTables(SQLiteDatabase db);

        /**
         * 升级到newVersion版本所使用的脚本
         */
        public abstract void upgradeVersion(SQLiteDatabase db, int newVersion);
    }


}
