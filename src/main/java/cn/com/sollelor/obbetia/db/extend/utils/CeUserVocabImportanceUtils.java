/*
 * Stores a memory score for each meaning in the importance table and moves the rows through an
 * upload cycle tracked by the is_upload column. The updateQuestionScore overloads look up a
 * meaning_id and either update its score, which sets is_upload back to 0 when the score changes,
 * or insert a new row with the current time and this device's id. The getUn methods take up to 300
 * rows with is_upload=0, oldest add_time first, and mark them 1 in the same transaction.
 * resetCeUserVocabImportance sets those ids back to 0, and the list form of
 * updateCeUserVocabImportance sets them to 2 with a user id. Rows at 2 also come from
 * batchCeUserVocabImportance; getUpConditions reads the newest add_time per device from them, and
 * deleteImportanceInfos removes them.
 */
package cn.com.sollelor.obbetia.db.extend.utils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.sollelor.obbetia.app.AppContext;
import cn.com.sollelor.obbetia.app.ConfigHelper;
import cn.com.sollelor.obbetia.bean.MeaningImportance;
import cn.com.sollelor.obbetia.db.SdkDBUtils;
import cn.com.sollelor.obbetia.db.bean.CeUserVocabImportance;
import cn.com.sollelor.obbetia.db.extend.CeUserVocabImportanceColumn;
import cn.com.sollelor.obbetia.db.sync.UpCondition;
import cn.com.sollelor.obbetia.question.QuestionSelection;
import cn.com.sollelor.obbetia.utils.AppHelper;
import cn.com.sollelor.obbetia.utils.DateUtils;
import cn.com.sollelor.obbetia.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * <b> 描述：CeUserVocabImportance表数据操作 </b><br>
 */
public class CeUserVocabImportanceUtils {
    /**
     * Passed to every SdkDBUtils call in this class, so all reads and writes go to the same
     * database selected by this number.
     */
    private static final int sdk_db_type_3 = 3;

    /**
     * 检测记忆评分是否存在
     */
    private static final String IS_EXIT_IMPORTANCE_SQL = new StringBuilder(
            "select count(*) as num from ").append(CeUserVocabImportanceColumn.getTableName())
            .append(" where meaning_id=?").toString();

    /**
     * 插入数据
     */
    private static final String INSERT_CEUSERVOCABIMPORTANCE_SQL = new StringBuilder(
            "insert into ").append(CeUserVocabImportanceColumn.getTableName())
            .append("(lang_id,vocab_id,level_id,meaning_id,score,add_time,hardware_id)values(?,?,?,?,?,?,?)")
            .toString();;

    /**
     * 更新数据
     */
    private static final String UPDATE_CRUSERVOCABIMPORTANCE_SQL = new StringBuilder(
            "update ").append(CeUserVocabImportanceColumn.getTableName())
            .append(" set score=?,is_upload=?  where lang_id=? and vocab_id=? and level_id=?  and meaning_id=?")
            .toString();;

    /**
     * 判断分数是否相同
     */
    private static final String IS_EXIT_CE_USERVOCAB_IMPORTANCE_SQL = new StringBuilder(
            "select count(*) as num from ")
            .append(CeUserVocabImportanceColumn.getTableName())
            .append(" where meaning_id=? and score=?")
            .toString();

    /**
     * 插入数据
     */
    private static final String BATCH_CEUSERVOCABIMPORTANCE_SQL = new StringBuilder(
            "insert into ").append(CeUserVocabImportanceColumn.getTableName())
            .append("(user_id,lang_id,vocab_id,level_id,meaning_id,score,add_time,hardware_id,is_upload)values(?,?,?,?,?,?,?,?,?)")
            .toString();;

    /**
     * 获取上传记忆评分的数据
     */
    private static final String GET_UP_CEUSERVOCABIMPORTANCE_SQL = new StringBuilder(
            "select * from ")
            .append(CeUserVocabImportanceColumn.getTableName())
            .append(" where is_upload=0 order by add_time asc limit 300")
            .toString();

    /**
     * 获取上传记忆评分的数据
     */
    private static final String GET_UP_TODAY_CEUSERVOCABIMPORTANCE_SQL = new StringBuilder("select * from ")
            .append(CeUserVocabImportanceColumn.getTableName())
            .append(" where is_upload=0 and add_time>=? and add_time<=? order by add_time asc limit 300")
            .toString();

    /**
     * 还原数据
     */
    public final static String RESET_CEUSERVOCABIMPORTANCE_SQL =
            new StringBuilder("update ")
                    .append(CeUserVocabImportanceColumn.getTableName())
                    .append(" set is_upload=0")
                    .append(" where _id=?")
                    .toString();

    /**
     * 还原数据
     */
    public final static String RESET_CEUSERVOCABIMPORTANCE_SQL1 =
            new StringBuilder("update ")
                    .append(CeUserVocabImportanceColumn.getTableName())
                    .append(" set is_upload=0")
                    .append(" where _id")
                    .toString();

    /**
     * 更新数据
     */
    public final static String UPDATE_CEUSERVOCABIMPORTANCE_SQL =
            new StringBuilder("update ")
                    .append(CeUserVocabImportanceColumn.getTableName())
                    .append(" set is_upload=2,user_id=?")
                    .append(" where _id=?")
                    .toString();

    /**
     * 更新数据
     */
    public final static String UPDATE_CEUSERVOCABIMPORTANCE_SQL1 =
            new StringBuilder("update ")
                    .append(CeUserVocabImportanceColumn.getTableName())
                    .append(" set is_upload=2,user_id=?")
                    .append(" where _id")
                    .toString();

    /**
     * 获取上传条件的设备id
     */
    private static final String UP_CONDITION_SQL = new StringBuilder("select * from ")
            .append(CeUserVocabImportanceColumn.getTableName())
            .append(" where is_upload=2 group by hardware_id")
            .toString();

    /**
     * 获取上传条件的时间，根据hardware_id
     */
    private static final String UP_CONDITIONTIME_SQL = new StringBuilder("select * from ")
            .append(CeUserVocabImportanceColumn.getTableName())
            .append(" where is_upload=2 and hardware_id=? order by add_time desc limit 1")
            .toString();

    /**
     * Removes every row at is_upload=2, the state set by the list update and by the batch insert.
     */
    private static final String DELETE_IMPORTANCEINFO_SQL = new StringBuilder(
            "delete from ").append(CeUserVocabImportanceColumn.getTableName())
            .append(" where is_upload=2")
            .toString();

    /**
     * 更新记忆评分
     *
     * @param qs
     */
    public static void updateQuestionScore(QuestionSelection qs) {
        // A null selection does nothing: it is neither logged nor written.
        if (qs != null) {
            LogUtils.LogBind("updateQuestionScore:" + qs.getScore());
            // 判断记忆评分是否存在
            if (isExitImportance(qs.getMeaning_id())) {
                // The existence check matches on meaning_id alone, but the update also matches
                // lang_id, vocab_id and level_id. So a row under the same meaning_id with other
                // ids sends control here and changes nothing.
                CeUserVocabImportanceUtils.updateCeUserVocabImportance(
                        qs.getLang_id(),
                        qs.getVocab_id(),
                        qs.getLevel_id(),
                        qs.getMeaning_id(),
                        qs.getScore());
            } else {
                CeUserVocabImportanceUtils.insertCeUserVocabImportance(
                        qs.getLang_id(),
                        qs.getVocab_id(),
                        qs.getLevel_id(),
                        qs.getMeaning_id(),
                        qs.getScore());
            }
        }
    }

    /**
     * Same update-or-insert flow as the QuestionSelection overload, fed from the MeaningImportance
     * fields and without the log line.
     */
    public static void updateQuestionScore(MeaningImportance mi) {
        if (mi != null) {
            // 判断记忆评分是否存在
            if (isExitImportance(mi.nMeaningID)) {
                CeUserVocabImportanceUtils.updateCeUserVocabImportance(
                        mi.lang_id,
                        mi.vocab_id,
                        mi.level_id,
                        mi.nMeaningID,
                        mi.nScore);
            } else {
                CeUserVocabImportanceUtils.insertCeUserVocabImportance(
                        mi.lang_id,
                        mi.vocab_id,
                        mi.level_id,
                        mi.nMeaningID,
                        mi.nScore);
            }
        }
    }


    /**
     * 检测记忆评分是否存在
     *
     * @param meaning_id
     * @return
     */
    private static boolean isExitImportance(long meaning_id) {
        // Stays false when the query throws or returns no row, so a failed lookup leads the caller
        // to insert.
        boolean bAnswer = false;
        Cursor cursor = null;
        try {
            String[] selectionArgs = new String[]{
                    String.valueOf(meaning_id)
            };
            cursor = SdkDBUtils.getInstance().rawQuery(sdk_db_type_3, IS_EXIT_IMPORTANCE_SQL, selectionArgs);
            if (cursor != null && cursor.moveToFirst()) {
                if (cursor.getInt(cursor.getColumnIndex("num")) > 0) {
                    bAnswer = true;
                } else {
                    bAnswer = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The cursor is closed after the catch, so it is released whether or not reading it threw.
        if (cursor != null)
            cursor.close();
        return bAnswer;
    }

    /**
     * 插入数据
     *
     * @param lang_id
     * @param vocab_id
     * @param level_id
     * @param meaning_id
     * @param score
     */
    public static void insertCeUserVocabImportance(int lang_id, long vocab_id, int level_id,
                                                   long meaning_id, int score) {
        // is_upload and user_id are not in the column list, so the new row takes whatever the
        // table declares for them.
        try {
            // add_time is the current time as "yyyy-MM-dd HH:mm:ss", and hardware_id is
            // this device's id. Any failure is only logged, so the caller never sees it.
            Object[] bindArgs = new Object[]{
                    lang_id,
                    vocab_id,
                    level_id,
                    meaning_id,
                    score,
                    DateUtils.getCurrentTime(),
                    AppHelper.getDeviceId(AppContext.getInstance())};
            SdkDBUtils.getInstance().execSQL(sdk_db_type_3, INSERT_CEUSERVOCABIMPORTANCE_SQL, bindArgs);
        } catch (Exception e) {
            LogUtils.printLogi_HQX(e.getMessage());
        }
    }

    /**
     * 更新评分
     *
     * @param lang_id
     * @param vocab_id
     * @param level_id
     * @param meaning_id
     * @param score
     */
    public static void updateCeUserVocabImportance(int lang_id, long vocab_id,
                                                   int level_id, long meaning_id, int score) {
        try {
            // When a row for this meaning already holds this exact score, nothing is written and
            // its is_upload state is kept, so an unchanged score is not queued again. For example,
            // a row with meaning 7, score 3 and is_upload 2 stays as it is for score 3, but score
            // 4 turns it into score 4 with is_upload 0.
            if (!isExistCeUserVocabImportance(meaning_id, score)) {    //如果不存在相同的分数就执行更新
                // The order follows the placeholders: score and is_upload=0 for the set clause,
                // then the four ids for the where clause.
                Object[] bindArgs = new Object[]{score, 0, lang_id, vocab_id, level_id, meaning_id};
                SdkDBUtils.getInstance().execSQL(sdk_db_type_3, UPDATE_CRUSERVOCABIMPORTANCE_SQL, bindArgs);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断分数是否存在
     *
     * @param meaning_id
     * @return
     */
    private final static boolean isExistCeUserVocabImportance(long meaning_id, int score) {
        // Counts rows with both this meaning_id and this score. It returns false on an empty
        // cursor or any exception, which lets the caller go ahead with the update.
        boolean bAnswer = false;
        Cursor cursor = null;
        try {
            String[] selectionArgs = new String[]{
                    String.valueOf(meaning_id), String.valueOf(score)
            };
            cursor = SdkDBUtils.getInstance().rawQuery(sdk_db_type_3, IS_EXIT_CE_USERVOCAB_IMPORTANCE_SQL, selectionArgs);
            if (cursor != null && cursor.moveToFirst()) {
                if (cursor.getInt(cursor.getColumnIndex("num")) > 0) {
                    bAnswer = true;
                } else {
                    bAnswer = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor != null)
            cursor.close();
        return bAnswer;
    }

    /**
     * 批量添加
     *
     * @param cuvis
     */
    public static void batchCeUserVocabImportance(List<CeUserVocabImportance> cuvis) {
        // A null or empty list returns before any database or transaction is touched.
        if (cuvis == null || cuvis.size() <= 0)
            return;
        // Every inserted row gets the same user id, read from the "official_user_id" config key,
        // or "0" when that key is absent.
        String user_id = ConfigHelper.getAppConfig(AppContext.getInstance()).get(
                "official_user_id", "0");
        CeUserVocabImportance cuvi = null;
        SQLiteDatabase db = SdkDBUtils.getInstance().getDatabase(sdk_db_type_3);
        db.beginTransaction();
        for (int i = 0; i < cuvis.size(); i++) {
            cuvi = cuvis.get(i);
            try {
                // add_time and hardware_id come from the bean rather than the current time and
                // device, and is_upload is written as 2 for every row.
                Object[] bindArgs = new Object[]{
                        user_id, cuvi.getLang_id(),
                        cuvi.getVocab_id(),
                        cuvi.getLevel_id(),
                        cuvi.getMeaning_id(),
                        cuvi.getScore(),
                        cuvi.getAdd_time(),
                        cuvi.getHardware_id(),
                        2
                };
                db.execSQL(BATCH_CEUSERVOCABIMPORTANCE_SQL, bindArgs);
            } catch (Exception e) {
                // A row that fails to insert is logged and skipped; the loop goes on with the next
                // one.
                LogUtils.printLogi_HQX(e.getMessage());
            }
        }
        // The transaction is marked successful even when some rows failed, so the rows that did
        // insert are committed.
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * @return
     * @rief 获取未提交到服务器的 CeUserVocabImportances
     */
    public static List<CeUserVocabImportance> getUnCeUserVocabImportances() {
        // Reading the rows and marking them is_upload=1 share one transaction, so the rows are
        // read and marked together.
        List<CeUserVocabImportance> cuvis = new ArrayList<CeUserVocabImportance>();
        SQLiteDatabase db = SdkDBUtils.getInstance().getDatabase(sdk_db_type_3);
        db.beginTransaction();
        Cursor cursor = null;
        try {
            String[] selectionArgs = new String[]{};
            cursor = db.rawQuery(GET_UP_CEUSERVOCABIMPORTANCE_SQL, selectionArgs);
            StringBuffer stringBuffer = new StringBuffer();
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    CeUserVocabImportance cuvi = new CeUserVocabImportance();
                    int id = cursor.getInt(cursor.getColumnIndex("_id"));
                    // Ids are gathered as text such as "5,9,12,"; the trailing comma is removed
                    // before the update below.
                    stringBuffer.append(id).append(",");
                    cuvi.setId(id);
                    cuvi.setLang_id(cursor.getInt(cursor
                            .getColumnIndex("lang_id")));
                    cuvi.setVocab_id(cursor.getLong(cursor
                            .getColumnIndex("vocab_id")));
                    cuvi.setLevel_id(cursor.getInt(cursor
                            .getColumnIndex("level_id")));
                    cuvi.setMeaning_id(cursor.getLong(cursor
                            .getColumnIndex("meaning_id")));
                    cuvi.setScore(cursor.getInt(cursor.getColumnIndex("score")));
                    cuvi.setAdd_time(cursor.getString(cursor.getColumnIndex("add_time")));
                    cuvi.setHardware_id(cursor.getString(cursor.getColumnIndex("hardware_id")));
                    cuvis.add(cuvi);
                } while (cursor.moveToNext());
            }
            if (stringBuffer.length() > 0) {
                stringBuffer.deleteCharAt(stringBuffer.length() - 1);
                Object[] bindArgs = new Object[]{};
                // The id list is joined straight into the IN clause; the values are integers read
                // from _id a few lines above.
                db.execSQL("update " + CeUserVocabImportanceColumn.getTableName()
                        + " set is_upload=1 where _id in(" + stringBuffer + ")", bindArgs);
            }
            // Reached only when the read and the mark both succeeded. Any exception is caught
            // silently and skips this line.
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            if (cursor != null)
                cursor.close();
        }
        // Without the successful mark, ending the transaction rolls back the is_upload=1 update.
        // The list still holds every row read before the failure and is returned anyway.
        db.endTransaction();
        return cuvis;
    }

    /**
     * 获取今天未上传的数据
     *
     * @return
     */
    public static List<CeUserVocabImportance> getUnTodayCeUserVocabImportances() {
        // Same read-and-mark flow as getUnCeUserVocabImportances, but add_time is limited to the
        // range between the two values from DateUtils.
        List<CeUserVocabImportance> cuvis = new ArrayList<CeUserVocabImportance>();
        SQLiteDatabase db = SdkDBUtils.getInstance().getDatabase(sdk_db_type_3);
        db.beginTransaction();
        Cursor cursor = null;
        try {
            // The bounds are bound as strings, in the order the two placeholders expect: lower
            // bound first, then upper bound.
            String[] selectionArgs = new String[]{DateUtils.beforeTimeMillis(), DateUtils.afterTimeMillis()};
            cursor = db.rawQuery(GET_UP_TODAY_CEUSERVOCABIMPORTANCE_SQL, selectionArgs);
            StringBuffer stringBuffer = new StringBuffer();
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    CeUserVocabImportance cuvi = new CeUserVocabImportance();
                    int id = cursor.getInt(cursor.getColumnIndex("_id"));
                    stringBuffer.append(id).append(",");
                    cuvi.setId(id);
                    cuvi.setLang_id(cursor.getInt(cursor
                            .getColumnIndex("lang_id")));
                    cuvi.setVocab_id(cursor.getLong(cursor
                            .getColumnIndex("vocab_id")));
                    cuvi.setLevel_id(cursor.getInt(cursor
                            .getColumnIndex("level_id")));
                    cuvi.setMeaning_id(cursor.getLong(cursor
                            .getColumnIndex("meaning_id")));
                    cuvi.setScore(cursor.getInt(cursor.getColumnIndex("score")));
                    cuvi.setAdd_time(cursor.getString(cursor.getColumnIndex("add_time")));
                    cuvi.setHardware_id(cursor.getString(cursor.getColumnIndex("hardware_id")));
                    cuvis.add(cuvi);
                } while (cursor.moveToNext());
            }
            if (stringBuffer.length() > 0) {
                stringBuffer.deleteCharAt(stringBuffer.length() - 1);
                Object[] bindArgs = new Object[]{};
                db.execSQL("update " + CeUserVocabImportanceColumn.getTableName()
                        + " set is_upload=1 where _id in(" + stringBuffer + ")", bindArgs);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            if (cursor != null)
                cursor.close();
        }
        db.endTransaction();
        return cuvis;
    }

    /**
     * 还原上传数据
     *
     * @param cuvis
     */
    public static void resetCeUserVocabImportance(List<CeUserVocabImportance> cuvis) {
        // Puts the given ids back to is_upload=0 so a later getUn call picks them up again; a null
        // or empty list returns early.
        if (cuvis == null || cuvis.size() <= 0)
            return;
        CeUserVocabImportance cuvi = null;
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < cuvis.size(); i++) {
            cuvi = cuvis.get(i);
            // A comma goes before every id except the first, so ids 3, 8 and 15 become "3,8,15"
            // with no trailing comma.
            if (i != 0)
                stringBuffer.append(",");
            stringBuffer.append(cuvi.getId());
        }
        if (stringBuffer.length() > 0) {
            SQLiteDatabase db = SdkDBUtils.getInstance().getDatabase(sdk_db_type_3);
            db.beginTransaction();
            try {
                // RESET_CEUSERVOCABIMPORTANCE_SQL1 ends at "where _id", so appending the list
                // gives "... where _id in (3,8,15)".
                db.execSQL(RESET_CEUSERVOCABIMPORTANCE_SQL1 + " in ("
                        + stringBuffer + ")");
                // A failure is swallowed and the transaction ends unmarked, which rolls the update
                // back and leaves the rows at their current state.
                db.setTransactionSuccessful();
            } catch (Exception e) {
            }
            db.endTransaction();
        }
    }

    /**
     * 更新 CeUserVocabImportances
     *
     * @param cuvis
     */
    public static void updateCeUserVocabImportance(
            List<CeUserVocabImportance> cuvis, String user_id) {
        // Moves the given ids to is_upload=2 and writes user_id on them; a null or empty list
        // returns early.
        if (cuvis == null || cuvis.size() <= 0)
            return;

        StringBuffer stringBuffer = new StringBuffer();
        CeUserVocabImportance cuvi = null;
        for (int i = 0; i < cuvis.size(); i++) {
            cuvi = cuvis.get(i);
            if (i != 0)
                stringBuffer.append(",");
            stringBuffer.append(cuvi.getId());
        }
        if (stringBuffer.length() > 0) {
            SQLiteDatabase db = SdkDBUtils.getInstance().getDatabase(sdk_db_type_3);
            db.beginTransaction();
            try {
                // user_id is bound to the single placeholder in the set clause, while the ids are
                // joined into the IN list as text.
                Object[] bindArgs = new Object[]{user_id};
                db.execSQL(UPDATE_CEUSERVOCABIMPORTANCE_SQL1
                        + " in(" + stringBuffer + ")", bindArgs);
                db.setTransactionSuccessful();
            } catch (Exception e) {
            }
            db.endTransaction();
        }
    }

    /**
     * 获取时间，根据deviceId
     *
     * @param deviceId
     * @return
     */
    private static String getTime(String deviceId) {
        // Returns the newest add_time among the is_upload=2 rows for this device, or "" when there
        // is none or the query fails.
        String add_time = "";
        String[] selectionArgs = new String[]{
                deviceId
        };
        Cursor cursor = null;
        try {
            cursor = SdkDBUtils.getInstance().rawQuery(sdk_db_type_3, UP_CONDITIONTIME_SQL, selectionArgs);
            if (cursor != null && cursor.moveToFirst()) {
                add_time = cursor.getString(cursor.getColumnIndex("add_time"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return add_time;
    }

    /**
     * 获取上传条件
     *
     * @return
     */
    public static List<UpCondition> getUpConditions() {
        // Builds one UpCondition per distinct hardware_id among the is_upload=2 rows, each with
        // that device's latest add_time.
        List<UpCondition> upConditions = new ArrayList<UpCondition>();
        Cursor cursor = null;
        try {
            // No placeholders in the query, so no arguments are passed.
            cursor = SdkDBUtils.getInstance().rawQuery(sdk_db_type_3, UP_CONDITION_SQL, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    UpCondition upCondition = new UpCondition();
                    String devicId = cursor.getString(cursor.getColumnIndex("hardware_id"));
                    upCondition.setHardware_id(devicId);
                    upConditions.add(upCondition);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        // Times are filled in only after the first cursor is closed, with one getTime query per
        // device. For example, rows A at t1, A at t2 and B at t3 give A with t2 and B with t3,
        // when t2 sorts after t1.
        for (int i = 0; i < upConditions.size(); i++) {
            UpCondition upCondition = upConditions.get(i);
            upCondition.setTime(getTime(upCondition.getHardware_id()));
        }
        return upConditions;
    }

    /**
     * 删除已上传的数据
     *
     * @return
     */
    public static boolean deleteImportanceInfos() {
        // Nothing is caught here, so an exception from execSQL reaches the caller; otherwise the
        // method returns true.
        Object[] bindArgs = new Object[]{};
        SdkDBUtils.getInstance().execSQL(sdk_db_type_3, DELETE_IMPORTANCEINFO_SQL, bindArgs);
        return true;
    }
}
