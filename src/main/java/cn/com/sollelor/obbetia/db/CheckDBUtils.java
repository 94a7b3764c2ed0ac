/*
 * Prepares and checks the SDK database file. copyDataFileToSdk copies a packaged asset into the
 * backup folder. parseDataFile then unzips that same file and copies the extracted entry into the
 * data folder, so it must run after the copy. checkValidityDB opens the SDK database through a
 * helper whose create and upgrade hooks do nothing, and reports whether a query on the user
 * vocabulary importance table succeeds. Each step logs its timing through print_info.
 */
package cn.com.sollelor.obbetia.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.com.sollelor.obbetia.app.AppContext;
import cn.com.sollelor.obbetia.db.extend.CeUserVocabImportanceColumn;
import cn.com.sollelor.obbetia.utils.FileUtils;
import cn.com.sollelor.obbetia.utils.ZipUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipException;

/**
 * 检查sdk版本要求的数据库合法性
 */
public class CheckDBUtils {
    /**
     * 检查新版SDK版本要求的数据库合法性
     */
    public static final int CHECK_SDK_DB_VERSION_3 = 1;
    /**
     * Subfolder inside the app's assets that copyDataFileToSdk reads data files from.
     */
    private static final String DATA_DIR = "data";
    private static void print_info(String msg) {
        Log.i(TAG, msg);
    }

    private static final String TAG = CheckDBUtils.class.getSimpleName();

    /**
     * 判断指定的data文件是否已经存在
     * @return true:存在，false:不存在
     */
    public static boolean isExistDBFile(String dataFileName) {
        // The folder constant is joined to the name with no separator, so it must already end with
        // one. This checks the data folder, not the backup folder that copyDataFileToSdk writes
        // to.
        String sdkFileName = FileUtils.DATA_FOLDER + dataFileName;
        File sdkFile = new File(sdkFileName);
        if (sdkFile.exists()) {
            return true;
        }
        return false;
    }

    /**
     * 从assets拷贝data文件到备份文件夹
     *
     * @return 拷贝的字节数
     */
    public static long copyDataFileToSdk(Context context, String dataFileName) {
        // Returns the number of bytes written. An IOException is logged, not thrown, so a missing
        // asset returns 0 and a copy that fails midway returns the count reached so far.
        long startTime = System.currentTimeMillis();
        String dataFile = DATA_DIR + File.separator + dataFileName;
        String sdkFile = FileUtils.BACKUP_FOLDER + dataFileName;
        print_info("拷贝data文件：" + dataFile + "==>" + sdkFile);
        // mkdirs also creates any missing parent folders.
        File dataFloder = new File(FileUtils.BACKUP_FOLDER);
        if (!dataFloder.exists()) {
            dataFloder.mkdirs();// 循环建文件夹
        }
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        long filesize = 0;
        try {
            bis = new BufferedInputStream(context.getAssets().open(dataFile));
            bos = new BufferedOutputStream(
                    new FileOutputStream(sdkFile));
            byte[] buffer = new byte[2048];
            int length = 0;
            while ((length = bis.read(buffer)) != -1) {
                bos.write(buffer, 0, length);
                filesize += length;
            }
            // The stream is closed and set to null here so the finally block does not close it
            // again; it only closes it when an exception skipped this step.
            bos.flush();
            bos.close();
            bos = null;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        long endTime = System.currentTimeMillis();
        print_info("拷贝data文件耗时：" + (endTime - startTime));
        return filesize;
    }

    /**
     * 根据传入的data文件名，解压data,并拷贝data文件到db文件夹下
     *
     * @throws ZipException
     * @throws IOException
     */
    public static void parseDataFile(String dataFileName) throws ZipException, IOException {
        long startTime = System.currentTimeMillis();

        // Expects the archive in the backup folder under the same name copyDataFileToSdk wrote, so
        // that copy must come first.
        File zipFile = new File(FileUtils.BACKUP_FOLDER + dataFileName);
        // Strips the extension to name the unzip folder, e.g. "a.db" gives "a". A name with no dot
        // makes lastIndexOf return -1, and substring(0, -1) then throws
        // StringIndexOutOfBoundsException.
        String filePath = dataFileName.substring(0,
                dataFileName.lastIndexOf("."));
        ZipUtils.upZipFile(zipFile, FileUtils.BACKUP_FOLDER + filePath);
        long endTime = System.currentTimeMillis();
        print_info("解压data文件耗时：" + (endTime - startTime));

        // The archive must contain an entry named like the archive itself. For "a.db" it is
        // unzipped into backup/a/, and backup/a/a.db is copied to data/a.db.
        String sdkFile = FileUtils.BACKUP_FOLDER
                + filePath + File.separator + dataFileName;
        String dbFile = FileUtils.DATA_FOLDER + dataFileName;
        print_info("拷贝data文件：" + sdkFile + "==>" + dbFile);
        File dataFloder = new File(FileUtils.DATA_FOLDER);
        if (!dataFloder.exists()) {
            dataFloder.mkdirs();// 循环建文件夹
        }
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        // Copy errors are logged here and rethrown, so the caller can throw on either the unzip or
        // the copy step.
        try {
            bis = new BufferedInputStream(new FileInputStream(sdkFile));
            bos = new BufferedOutputStream(new FileOutputStream(dbFile));
            byte[] buffer = new byte[4096];
            int length = 0;
            while ((length = bis.read(buffer)) != -1) {
                bos.write(buffer, 0, length);
            }
            bos.flush();
            bos.close();
            bos = null;
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // startTime is not reset, so this logged time covers both the unzip and the copy.
        endTime = System.currentTimeMillis();
        print_info("拷贝data文件耗时：" + (endTime - startTime));
    }

    /**
     * 检查数据库合法性,用户表能否查询。
     *
     * @return false:不合法
     */
    public static boolean checkValidityDB() {
        // getDatabase runs outside the try, so an exception while opening reaches the caller
        // instead of giving false. The database is closed in finally, so each call opens it again.
        SQLiteDatabase db = getDatabase();
        Cursor cursor = null;
        try {
            String sql = "select * from " + CeUserVocabImportanceColumn.getTableName();
            // rawQuery compiles the statement, so a missing table or an unreadable file throws
            // here and the method returns false. No rows are read.
            cursor = db.rawQuery(sql, new String[]{});
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return true;
    }

    /**
     * 打开用于校验的SDK数据库
     *
     * @return SQLiteDatabase
     */
    public static SQLiteDatabase getDatabase() {
        // Opens with version CHECK_SDK_DB_VERSION_3 and clear version 0. The overridden hooks are
        // empty, so a create or upgrade step routed through them leaves the file's tables
        // unchanged.
        SdkDBHelper.SdkOpenHelper vocabOpenHelper = new SdkDBHelper.SdkOpenHelper(AppContext.getInstance(), DBConfig.SDK_DB_NAME_3, null, CHECK_SDK_DB_VERSION_3) {
            @Override
            public int getClearRamAllTypeVersion() {
                return 0;
            }

            @Override
            public void createAllTables(SQLiteDatabase db) {

            }

            @Override
            public void upgradeDropOldVersionTables(SQLiteDatabase db) {

            }

            @Override
            public void upgradeVersion(SQLiteDatabase db, int newVersion) {

            }
        };
        SdkDBHelper vocabDBHelper = new SdkDBHelper(DBConfig.SDK_DB_NAME_3, vocabOpenHelper);
        return vocabDBHelper.getDatabase();
    }
}
