/*
 * Singleton that owns the SDK database registered under SDK_DB_3 and hands out its cached
 * SQLiteDatabase. The private constructor builds one SdkDBHelper with an anonymous SdkOpenHelper
 * and stores it in helps. That open helper defines the full schema and seed data for a new
 * database and a version-by-version upgrade. getDatabase(SDK_DB_3) goes through the helper once
 * and then returns the cached handle; dbClose and allDBClose close it and clear the cache so the
 * next request reopens it. Any other type, SDK_DB_4 included, gets null.
 */
package cn.com.sollelor.obbetia.db;

import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import cn.com.sollelor.obbetia.app.AppContext;
import cn.com.sollelor.obbetia.db.extend.CeBadgeColumn;
import cn.com.sollelor.obbetia.db.extend.CeFeedInfoColumn;
import cn.com.sollelor.obbetia.db.extend.CeLangColumn;
import cn.com.sollelor.obbetia.db.extend.CeLangLevelColumn;
import cn.com.sollelor.obbetia.db.extend.CeLangLevelRelationColumn;
import cn.com.sollelor.obbetia.db.extend.CeOperationScoreColumn;
import cn.com.sollelor.obbetia.db.extend.CePkInfoJsonColumn;
import cn.com.sollelor.obbetia.db.extend.CePkInfoListColumn;
import cn.com.sollelor.obbetia.db.extend.CeProVersionColumn;
import cn.com.sollelor.obbetia.db.extend.CeScoreRuleColumn;
import cn.com.sollelor.obbetia.db.extend.CeSystemMessageColumn;
import cn.com.sollelor.obbetia.db.extend.CeUserBadgeColumn;
import cn.com.sollelor.obbetia.db.extend.CeUserTrainRecordColumn;
import cn.com.sollelor.obbetia.db.extend.CeUserVocabImportanceColumn;
import cn.com.sollelor.obbetia.db.extend.CeVisitRecordColumn;
import cn.com.sollelor.obbetia.db.extend.CeVocabColumn;
import cn.com.sollelor.obbetia.db.extend.CeVocabExtColumn;
import cn.com.sollelor.obbetia.db.extend.CeVocabMeaningColumn;
import cn.com.sollelor.obbetia.db.extend.CeVocabMeaningLevelColumn;
import cn.com.sollelor.obbetia.db.extend.CeVocabPhoneticColumn;
import cn.com.sollelor.obbetia.db.extend.CeVocabVersionColumn;
import cn.com.sollelor.obbetia.utils.LogUtils;

/**
 * 数据库操作类
 */
public final class SdkDBUtils extends DB {
    /**
     * Key under which the one helper is stored in helps, also matched in the getDatabase and
     * dbClose switches.
     */
    public static final int               SDK_DB_3  = 3;
    /**
     * No helper is registered under this key; getDatabase passes it on to the null default.
     */
    public static final int               SDK_DB_4  = 4;
    /**
     * Cached handle for SDK_DB_3: null until first requested and again after any close.
     */
    private        SQLiteDatabase mDatabase_3;
    public static final String TAG      = SdkDBUtils.class.getSimpleName();
    private             SdkDBUtils(){
        // SdkDBHelper's constructor already calls getDatabase, so building this helper opens the
        // database during the first getInstance call.
        SdkDBHelper sdkDBHelper3 = new SdkDBHelper(DBConfig.SDK_DB_NAME_3, new SdkDBHelper.SdkOpenHelper(AppContext.getInstance(), DBConfig.SDK_DB_NAME_3, null, DBConfig.SDK_DB_VERSION_3) {
            @Override
            public int getClearRamAllTypeVersion() {
                // With 0 here, any old version of 0 or more skips the drop-and-recreate path in
                // onUpgrade and goes through upgradeVersion step by step.
                return 0;
            }

            @Override
            public void createAllTables(SQLiteDatabase db) {
                // Tables, seed rows and indexes are all created in one transaction so they are
                // committed together.
                db.beginTransaction();
                db.execSQL(CeBadgeColumn.getCreateTableSql());
                LogUtils.e(TAG, "createTable:" + CeBadgeColumn.getTableName() + "表成功...");
                // Seed rows are inserted right after their own CREATE TABLE, since the inserts
                // need the table to exist.
                CeBadgeColumn.initTableData(db);
                LogUtils.e(TAG, "initTable:" + CeBadgeColumn.getTableName() + "表成功...");
                db.execSQL(CeUserBadgeColumn.getCreateTableSql());
                LogUtils.e(TAG, "createTable:" + CeUserBadgeColumn.getTableName() + "表成功...");
                db.execSQL(CeOperationScoreColumn.getCreateTableSql());
                LogUtils.e(TAG, "createTable:" + CeOperationScoreColumn.getTableName() + "表成功...");
                db.execSQL(CeScoreRuleColumn.getCreateTableSql());
                LogUtils.e(TAG, "createTable:" + CeScoreRuleColumn.getTableName() + "表成功...");
                CeScoreRuleColumn.initTableData(db);
                LogUtils.e(TAG, "initTable:" + CeScoreRuleColumn.getTableName() + "表成功...");

                db.execSQL(CeVisitRecordColumn.getCreateTableSql());
                LogUtils.e(TAG, "createTable:" + CeVisitRecordColumn.getTableName() + "表成功...");

                db.execSQL(CeSystemMessageColumn.getCreateTableSql());
                LogUtils.e(TAG, "createTable:" + CeSystemMessageColumn.getTableName() + "表成功...");

                db.execSQL(CePkInfoListColumn.getCreateTableSql());
                LogUtils.e(TAG, "createTable:" + CePkInfoListColumn.getTableName() + "表成功...");

                db.execSQL(CePkInfoJsonColumn.getCreateTableSql());
                LogUtils.e(TAG, "createTable:" + CePkInfoJsonColumn.getTableName() + "表成功...");

                db.execSQL(CeLangColumn.getCreateTableSql());
                LogUtils.e(TAG, "createTable:" + CeLangColumn.getTableName() + "表成功...");
                db.execSQL(CeLangLevelColumn.getCreateTableSql());
                LogUtils.e(TAG, "createTable:" + CeLangLevelColumn.getTableName() + "表成功...");
                db.execSQL(CeLangLevelRelationColumn.getCreateTableSql());
                LogUtils.e(TAG, "createTable:" + CeLangLevelRelationColumn.getTableName() + "表成功...");
                db.execSQL(CeUserTrainRecordColumn.getCreateTableSql());
                LogUtils.e(TAG, "createTable:" + CeUserTrainRecordColumn.getTableName() + "表成功...");
                db.execSQL(CeUserVocabImportanceColumn.getCreateTableSql());
                LogUtils.e(TAG, "createTable:" + CeUserVocabImportanceColumn.getTableName() + "表成功...");

                db.execSQL(CeVocabColumn.getCreateTableSql());
                LogUtils.e(TAG, "createTable:" + CeVocabColumn.getTableName() + "表成功...");
                db.execSQL(CeVocabExtColumn.getCreateTableSql());
                LogUtils.e(TAG, "createTable:" + CeVocabExtColumn.getTableName() + "表成功...");
                db.execSQL(CeVocabMeaningColumn.getCreateTableSql());
                LogUtils.e(TAG, "createTable:" + CeVocabMeaningColumn.getTableName() + "表成功...");
                db.execSQL(CeVocabMeaningLevelColumn.getCreateTableSql());
                LogUtils.e(TAG, "createTable:" + CeVocabMeaningLevelColumn.getTableName() + "表成功...");
                db.execSQL(CeVocabPhoneticColumn.getCreateTableSql());
                LogUtils.e(TAG, "createTable:" + CeVocabPhoneticColumn.getTableName() + "表成功...");
                db.execSQL(CeVocabVersionColumn.getCreateTableSql());
                LogUtils.e(TAG, "createTable:" + CeVocabVersionColumn.getTableName() + "表成功...");
                db.execSQL(CeFeedInfoColumn.getCreateTableSql());
                LogUtils.e(TAG, "createTable:" + CeFeedInfoColumn.getTableName() + "表成功...");
                db.execSQL(CeProVersionColumn.getCreateTableSql());
                LogUtils.e(TAG, "createTable:" + CeProVersionColumn.getTableName() + "表成功...");
                CeProVersionColumn.initTableData(db);
                LogUtils.e(TAG, "initTableData:" + CeProVersionColumn.getTableName() + "数据成功...");

                // Indexes are built only after every table has been created, because each one
                // refers to an existing table.
                db.execSQL(CeVocabColumn.createIndexVocab_3());
                db.execSQL(CeVocabMeaningColumn.createIndexProperty_3());
                db.execSQL(CeVocabMeaningColumn.createIndexVocabMeaning_3());
                db.execSQL(CeVocabMeaningLevelColumn.createIndexLevelId_3());
                db.execSQL(CeVocabMeaningLevelColumn.createIndexLevelIdVocabId_3());
                db.execSQL(CeUserVocabImportanceColumn.createIndexUserVocabImportance_3());

                // The two rank tables use the literal CREATE statements from TableColumns rather
                // than a column helper class.
                db.execSQL(TableColumns.TRankTop.CREATE_RANKTOP_TABLE);
                db.execSQL(TableColumns.TPkRankTop.CREATE_PK_RANKTOP_TABLE);
                // Without this mark, endTransaction would roll back everything created above.
                db.setTransactionSuccessful();
                db.endTransaction();
            }

            // Drops nothing; with the clear version at 0, onUpgrade does not call it for
            // non-negative old versions.
            @Override
            public void upgradeDropOldVersionTables(SQLiteDatabase db) {

            }

            // Called once per version step from onUpgrade, and only step 2 does any work. E.g.
            // upgrading from 1 to 3 runs CeProVersionColumn's version-2 SQL and reseeds that
            // table, then does nothing for 3.
            @Override
            public void upgradeVersion(SQLiteDatabase db, int version) {
                switch (version) {
                    case 2:
                        db.execSQL(CeProVersionColumn.update_2_Sql());
                        CeProVersionColumn.initTableData(db);
                        break;
                    default:
                        break;
                }

            }
        });
        // Storing the helper under SDK_DB_3 lets getDatabase look it up by type.
        helps.append(SDK_DB_3,sdkDBHelper3);
    }

    /**
     * Instance field initializers run before the constructor body no matter where they sit in the
     * source, so helps is already non-null at the append above.
     */
    private final SparseArray<SdkDBHelper> helps = new SparseArray<SdkDBHelper>();
    private static SdkDBUtils instance = null;

    /**
     * Created on the first call; later calls return that same instance.
     */
    public static SdkDBUtils getInstance() {
        if (instance == null) {
            instance = new SdkDBUtils();
        }
        return instance;
    }

    @Override
    public SQLiteDatabase getDatabase(int type) {
        switch (type) {
            case SDK_DB_3:
                // Only the first call, or the first after a close, reaches the helper, whose own
                // open-and-writable check then opens a new handle.
                if (mDatabase_3 == null) {
                    mDatabase_3 = helps.get(SDK_DB_3).getDatabase();
                }
                return mDatabase_3;
            // With no break or return, SDK_DB_4 falls through to default and returns null.
            case SDK_DB_4:

            default:
                LogUtils.printLogi_DB_HQX(SdkDBUtils.class, "SdkDBUtils getDatabase:type:" + type + ",return null");
                return null;
        }
    }

    public void allDBClose() {
        LogUtils.printLogi_DB_HQX(SdkDBUtils.class, "close all SdkDB Data.");
        // Clearing the field after closing makes the next getDatabase call go back to the helper
        // instead of returning a closed handle.
        if (mDatabase_3 != null) {
            mDatabase_3.close();
            mDatabase_3 = null;
        }
    }

    public void dbClose(int type) {
        LogUtils.printLogi_DB_HQX(SdkDBUtils.class, "close SdkDB Data to type:" + type);
        // Only SDK_DB_3 is handled; for any other type the call just logs.
        switch (type) {
            case SDK_DB_3:
                if (mDatabase_3 != null) {
                    mDatabase_3.close();
                    mDatabase_3 = null;
                }
                break;
        }
    }
}
