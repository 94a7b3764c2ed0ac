/*
 * Stores and reads vocabulary quiz answers in one SQLite table and tracks each row's upload state
 * in is_upload. The sync methods move rows from 0 (pending) to 1 when fetched for upload. From
 * there they go to 2 with a user_id through updateCeUserTrainRecord, or back to 0 through
 * resetCeUserTrainRecord; rows at 2 are the ones deleteTrainRecord removes and getUpConditions
 * groups by device. The other methods count answers and high-score words for the current user and
 * the user_id '0' rows, build per-day chart counts and page through records. Two static objects,
 * the today stat and the chart list, are reused and overwritten on every call.
 */
package cn.com.sollelor.obbetia.db.extend.utils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.sollelor.obbetia.app.AppContext;
import cn.com.sollelor.obbetia.app.ConfigHelper;
import cn.com.sollelor.obbetia.bean.RecordStat;
import cn.com.sollelor.obbetia.db.SdkDBUtils;
import cn.com.sollelor.obbetia.db.bean.CeUserTrainRecord;
import cn.com.sollelor.obbetia.db.extend.CeUserTrainRecordColumn;
import cn.com.sollelor.obbetia.db.extend.CeUserVocabImportanceColumn;
import cn.com.sollelor.obbetia.db.sync.UpCondition;
import cn.com.sollelor.obbetia.question.QuestionSelection;
import cn.com.sollelor.obbetia.utils.AppHelper;
import cn.com.sollelor.obbetia.utils.DateUtils;
import cn.com.sollelor.obbetia.utils.LogUtils;
import cn.com.sollelor.obbetia.view.ChartData;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 训练记录
 *
 */
public class CeUserTrainRecordUtils {
    /**
     * Passed to every SdkDBUtils call in this class, so all statements here go to the same
     * database.
     */
    private static final int sdk_db_type_3 = 3;
    /**
     * 插入一条CeUserTrainRecord语句
     */
    private static final String INSERT_CEUSERTRAINRECORD_SQL = "insert into "
            + CeUserTrainRecordColumn.getTableName()
            + "(lang_id,vocab_id,vocab_text,level_id,w_type,meaning_id,question_type,question_text,answer_a,answer_b,answer_c,answer_d,correct_answer,answer_question,is_correct,is_new,add_time,guid,hardware_id)values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    /**
     * 批量插入
     */
    public static final String BATCH_CEUSERTRAINRECORD_SQL = "insert into "
            + CeUserTrainRecordColumn.getTableName()
            + "(user_id,lang_id,vocab_id,vocab_text,level_id,meaning_id,question_type,w_type,question_text,answer_a,answer_b,answer_c,answer_d,correct_answer,answer_question,is_correct,is_new,add_time,guid,hardware_id,is_upload)values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    /**
     * 获取未上传到服务器的训练记录语句
     */
    private static final String GET_UN_CEUSERTRAINRECORD_SQL = "select * from "
            + CeUserTrainRecordColumn.getTableName()
            + " where is_upload=0 order by add_time asc limit 300";

    /**
     * 获取未上传到服务器的今天的训练记录语句
     */
    private static final String GET_UN_TODAY_CEUSERTRAINRECORD_SQL = "select * from "
            + CeUserTrainRecordColumn.getTableName()
            + " where is_upload=0 and add_time>=? and add_time<=? order by add_time asc limit 300";

    /**
     * 重置is_uploaded的状态
     */
    private static final String RESET_CEUSERTRAINRECORD_SQL = "update "
            + CeUserTrainRecordColumn.getTableName() + " set is_upload=0 where guid=?";

    /**
     * Ends at "where guid" with no operator, so the caller appends " in (...)" with the guid list
     * written into the SQL.
     */
    private static final String RESET_CEUSERTRAINRECORD_SQL1 = "update "
            + CeUserTrainRecordColumn.getTableName() + " set is_upload=0 where guid";
    /**
     * 更新is_upload为2（操作成功）
     */
    public static final String UPDATE_CEUSERTRAINRECORD_SQL = "update "
            + CeUserTrainRecordColumn.getTableName() + " set is_upload=2 ,user_id=? where guid=?";

    /**
     * Like RESET_CEUSERTRAINRECORD_SQL1, this is completed with " in (...)". The single ? is
     * user_id, so it is the only bound argument.
     */
    public static final String UPDATE_CEUSERTRAINRECORD_SQL1 = "update "
            + CeUserTrainRecordColumn.getTableName() + " set is_upload=2 ,user_id=? where guid";

    /**
     * 获取从服务端判断的时间判断字段结构
     */
    private static final String UP_CONDITION_SQL = "select * from " + CeUserTrainRecordColumn.getTableName()
            + " where is_upload=2 group by hardware_id";

    /**
     * 获取不同的硬件设备号最后的一条命令时间
     */
    private static final String UP_CONDITIONTIME_SQL = "select * from " + CeUserTrainRecordColumn.getTableName()
            + " where is_upload=2 and hardware_id=? order by add_time desc limit 1";

    /**
     * 删除训练记录
     */
    private static final String DELETE_TRAINRECORD_SQL = "delete from " + CeUserTrainRecordColumn.getTableName() + " where is_upload=2";
    /**
     * 今天训练数据情况
     */
    private static RecordStat todayTrainInfoRecordStat = new RecordStat();

    /**
     * 正确的数量
     */
    private static final String TRAIN_RIGHT_BY_USERID_SQL = "select count(*) as num from "
            + CeUserTrainRecordColumn.getTableName()
            + " where is_correct=1 and add_time>=? and add_time<=? and (user_id=? or user_id='0')";

    /**
     * 错误的数量
     */
    private static final String TRAIN_WRONG_BY_USERID_SQL = "select count(*) as num from "
            + CeUserTrainRecordColumn.getTableName()
            + " where is_correct=0 and add_time>=? and add_time<=? and (user_id=? or user_id='0')";

    /**
     * 答题总数量
     */
    private static final String TRAIN_RECORD_ALL_NUM_SQL = "select count(*) as num from "
            + CeUserTrainRecordColumn.getTableName();
    /**
     * Unlike the right and wrong counts above, neither this nor TRAIN_RECORD_ALL_NUM_SQL filters
     * on user_id or add_time, so both count rows of every user.
     */
    private static final String TRAIN_RECORD_NUM_SQL = "select count(*) as num from " + CeUserTrainRecordColumn.getTableName()
            + " where is_correct=?";

    /**
     * 某一星级（记忆评分）的单词数量
     */
    private static final String STAR_NUM_SQL = "select count(*) as num from "
            + CeUserVocabImportanceColumn.getTableName()
            + " where score=? and (user_id=? or user_id='0')";

    /**
     * 某一星级单词的训练记录，一页，最新的在前
     */
    private static final String STAR_TRAIN_RECORDS_SQL = "select tr.* from "
            + CeUserTrainRecordColumn.getTableName() + " tr," + CeUserVocabImportanceColumn.getTableName() + " vi"
            + " where tr.meaning_id=vi.meaning_id and vi.score=? and (tr.user_id=? or tr.user_id='0')"
            + " order by tr.add_time desc,tr._id desc limit ?,?";

    /**
     * 答错的训练记录，一页，最新的在前
     */
    private static final String WRONG_TRAIN_RECORDS_SQL = "select * from " + CeUserTrainRecordColumn.getTableName()
            + " where is_correct=0 and (user_id=? or user_id='0') order by add_time desc,_id desc limit ?,?";

    /**
     * 全部训练记录，一页，最新的在前
     */
    private static final String ALL_TRAIN_RECORDS_SQL = "select * from " + CeUserTrainRecordColumn.getTableName()
            + " where (user_id=? or user_id='0') order by add_time desc,_id desc limit ?,?";

    /**
     * 图表中的每天训练次数
     */
    private static final String CHART_DATA_SQL = "select date(add_time) as datetime,count(add_time) as num from " + CeUserTrainRecordColumn.getTableName()
            + " where date(add_time)>=? and date(add_time)<=? group by date(add_time) order by date(add_time)";

    /**
     * 图表条子
     */
    private static List<ChartData> mList = new ArrayList<>();

    /**
     * 答题记录
     *
     * @param qs
     */
    public static void saveCeUserTrainRecord(final QuestionSelection qs) {
        // A null selection is ignored and nothing is recorded.
        if (qs != null) {
            // The score update and the insert run on a new thread, so the caller returns before
            // either is done. The qs getters run on that thread, so qs should not change after
            // this call.
            new Thread() {
                public void run() {
                    CeUserVocabImportanceUtils.updateQuestionScore(qs);
                    // isNew comes from getSelectionNew() > 0, so 0 stores is_new 0 and 2 stores
                    // is_new 1. isAnswerCorrect is stored as 1 or 0 by the insert.
                    insertCeUserTrainRecord(qs.getLang_id(), qs.getVocab_id(), qs.getKeyWord(),
                            qs.getLevel_id(), qs.getW_type(), qs.getMeaning_id(), qs.getQuestion_type(),
                            qs.getQuestion(), qs.getAnswerA(), qs.getAnswerB(), qs.getAnswerC(),
                            qs.getAnswerD(), qs.getCorrectAnswer(), qs.getChooseAnswer(), qs.isAnswerCorrect(), qs.getSelectionNew() > 0);
                }
            }.start();
        }
    }

    /**
     * 插入一条训练记录
     *
     * @param land_id
     * @param vocab_id     单词
     * @param vocab_text
     * @param level_id     级别
     * @param w_type
     * @param meaning_id   解释
     * @param question_type
     * @param question_text
     * @param question_a
     * @param question_b
     * @param question_c
     * @param question_d
     * @param correct_answer
     * @param answer_question 回答
     * @param isCorrect       是否正确
     * @param isNew           是否新单词
     */
    public static void insertCeUserTrainRecord(int land_id, long vocab_id, String vocab_text, int level_id, int w_type, long meaning_id,
                                               int question_type, String question_text, String question_a, String question_b, String question_c, String question_d, String correct_answer, String answer_question, boolean isCorrect, boolean isNew) {
        try {
            // user_id and is_upload are not set by this statement. add_time is the current time
            // as "yyyy-MM-dd HH:mm:ss", the form the date queries compare against.
            SdkDBUtils.getInstance().execSQL(sdk_db_type_3, INSERT_CEUSERTRAINRECORD_SQL, new Object[]{
                    land_id,
                    vocab_id,
                    vocab_text,
                    level_id,
                    w_type,
                    meaning_id,
                    question_type,
                    question_text,
                    question_a,
                    question_b,
                    question_c,
                    question_d,
                    correct_answer,
                    answer_question,
                    isCorrect ? 1 : 0,
                    isNew ? 1 : 0,
                    DateUtils.getCurrentTime(),
                    AppHelper.getGUID(),
                    AppHelper.getDeviceId(AppContext.getInstance())
            });
        } catch (Exception e) {
            // Only the message is logged; the exception does not reach the caller, which cannot
            // tell that no row was written.
            LogUtils.printLogi_HQX(e.getMessage());
        }
    }

    /**
     * 批量插入语句
     */
    public static void batchCeUserTrainRecord(List<CeUserTrainRecord> ctrs) {
        // A null or empty list returns without opening a transaction.
        if (ctrs != null && ctrs.size() > 0) {
            // Every inserted row gets this configured user id, or "0" when none is set, whatever
            // user the incoming records belonged to.
            String userid = ConfigHelper.getAppConfig(AppContext.getInstance()).get("official_user_id", "0");

            // One transaction covers all rows, so they are committed together at the end instead
            // of one by one.
            SQLiteDatabase db = SdkDBUtils.getInstance().getDatabase(sdk_db_type_3);
            db.beginTransaction();
            for (int i = 0; i < ctrs.size(); i++) {
                CeUserTrainRecord ctr = ctrs.get(i);
                // Each row has its own try, so a row whose insert throws is logged and skipped
                // while the loop goes on with the next one.
                try {
                    // The values follow BATCH_CEUSERTRAINRECORD_SQL's column order, where
                    // meaning_id and question_type come before w_type, not the order of the single
                    // insert. The final 2 stores the rows as already uploaded, so
                    // getUnCeUserTrainRecords never returns them and deleteTrainRecord can remove
                    // them.
                    db.execSQL(BATCH_CEUSERTRAINRECORD_SQL, new Object[]{
                            userid,
                            ctr.getLang_id(),
                            ctr.getVocab_id(),
                            ctr.getVocab_text(),
                            ctr.getLevel_id(),
                            ctr.getMeaning_id(),
                            ctr.getQuestion_type(),
                            ctr.getW_type(),
                            ctr.getQuestion_text(),
                            ctr.getAnswer_a(),
                            ctr.getAnswer_b(),
                            ctr.getAnswer_c(),
                            ctr.getAnswer_d(),
                            ctr.getCorrect_answer(),
                            ctr.getAnswer_question(),
                            ctr.getIs_correct(),
                            ctr.getIs_new(),
                            ctr.getAdd_time(),
                            ctr.getGuid(),
                            ctr.getHardware_id(),
                            2
                    });
                } catch (Exception e) {
                    LogUtils.printLogi_HQX(e.getMessage());
                }
            }
            // The transaction is marked successful after the loop even if some rows failed, so
            // every row that did insert is committed.
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }


    /**
     * 获取待上传到服务器上的训练记录
     *
     * @return
     */
    public static List<CeUserTrainRecord> getUnCeUserTrainRecords() {
        // The result holds at most 300 pending rows, oldest add_time first, and is empty when none
        // are pending.
        List<CeUserTrainRecord> ctrs = new ArrayList<CeUserTrainRecord>();

        SQLiteDatabase db = SdkDBUtils.getInstance().getDatabase(sdk_db_type_3);
        // The select and the is_upload=1 update share this transaction, so the rows that were read
        // are the ones marked.
        db.beginTransaction();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(
                    GET_UN_CEUSERTRAINRECORD_SQL, new String[]{});
            // Collects each _id followed by a comma. Ids 5, 6 and 9 give "5,6,9,", and the last
            // comma is removed before the update.
            StringBuffer ids = new StringBuffer();
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    CeUserTrainRecord ctr = new CeUserTrainRecord();

                    // The full row is copied, including the local _id and guid. The guid lets
                    // updateCeUserTrainRecord and resetCeUserTrainRecord find these rows again
                    // later.
                    int id = cursor.getInt(cursor.getColumnIndex("_id"));
                    ids.append(id).append(",");
                    ctr.setId(id);
                    ctr.setLang_id(cursor.getInt(cursor.getColumnIndex("lang_id")));
                    ctr.setVocab_id(cursor.getLong(cursor.getColumnIndex("vocab_id")));
                    ctr.setVocab_text(cursor.getString(cursor.getColumnIndex("vocab_text")));
                    ctr.setW_type(cursor.getInt(cursor.getColumnIndex("w_type")));
                    ctr.setLevel_id(cursor.getInt(cursor.getColumnIndex("level_id")));
                    ctr.setMeaning_id(cursor.getLong(cursor.getColumnIndex("meaning_id")));
                    ctr.setQuestion_type(cursor.getInt(cursor.getColumnIndex("question_type")));
                    ctr.setQuestion_text(cursor.getString(cursor.getColumnIndex("question_text")));
                    ctr.setAnswer_a(cursor.getString(cursor.getColumnIndex("answer_a")));
                    ctr.setAnswer_b(cursor.getString(cursor.getColumnIndex("answer_b")));
                    ctr.setAnswer_c(cursor.getString(cursor.getColumnIndex("answer_c")));
                    ctr.setAnswer_d(cursor.getString(cursor.getColumnIndex("answer_d")));
                    ctr.setCorrect_answer(cursor.getString(cursor.getColumnIndex("correct_answer")));
                    ctr.setAnswer_question(cursor.getString(cursor.getColumnIndex("answer_question")));
                    ctr.setIs_correct(cursor.getInt(cursor.getColumnIndex("is_correct")));
                    ctr.setIs_new(cursor.getInt(cursor.getColumnIndex("is_new")));
                    ctr.setAdd_time(cursor.getString(cursor.getColumnIndex("add_time")));
                    ctr.setGuid(cursor.getString(cursor.getColumnIndex("guid")));
                    ctr.setHardware_id(cursor.getString(cursor.getColumnIndex("hardware_id")));
                    
                    ctrs.add(ctr);
                } while (cursor.moveToNext());
            }
            if (ids.length() > 0) {
                ids.deleteCharAt(ids.length() - 1);
                // Marks the fetched rows as 1 so a second call does not return them again. They
                // stay at 1 until updateCeUserTrainRecord sets 2 or resetCeUserTrainRecord sets 0.
                db.execSQL(
                        "update " + CeUserTrainRecordColumn.getTableName() + " set is_upload=1"
                                + " where _id in(" + ids + ")", new Object[]{}
                );
            }
            // If anything above throws, this is skipped and endTransaction rolls back the
            // is_upload=1 update. The list can still hold the rows read before the failure.
            db.setTransactionSuccessful();
        } catch (Exception ex) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Called after the finally block, once the cursor is closed, and whether or not the try
        // succeeded.
        db.endTransaction();

        return ctrs;
    }

    /**
     * 获取待上传到服务器上的训练记录(今天的)
     *
     * @return
     */
    public static List<CeUserTrainRecord> getUnTodayCeUserTrainRecords() {
        // Same steps as getUnCeUserTrainRecords, but only pending rows whose add_time lies within
        // the bounds from DateUtils, the same bounds getTodayTrainInfo uses for today.
        List<CeUserTrainRecord> ctrs = new ArrayList<CeUserTrainRecord>();

        SQLiteDatabase db = SdkDBUtils.getInstance().getDatabase(sdk_db_type_3);
        db.beginTransaction();
        Cursor cursor = null;
        try {
            // beforeTimeMillis fills the lower add_time bound and afterTimeMillis the upper one.
            // Both are compared with add_time as strings.
            cursor = db.rawQuery(GET_UN_TODAY_CEUSERTRAINRECORD_SQL, new String[]{DateUtils.beforeTimeMillis(), DateUtils.afterTimeMillis()});
            StringBuffer ids = new StringBuffer();
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    CeUserTrainRecord ctr = new CeUserTrainRecord();

                    int id = cursor.getInt(cursor.getColumnIndex("_id"));
                    ids.append(id).append(",");
                    ctr.setId(id);
                    ctr.setLang_id(cursor.getInt(cursor.getColumnIndex("lang_id")));
                    ctr.setVocab_id(cursor.getLong(cursor.getColumnIndex("vocab_id")));
                    ctr.setVocab_text(cursor.getString(cursor.getColumnIndex("vocab_text")));
                    ctr.setW_type(cursor.getInt(cursor.getColumnIndex("w_type")));
                    ctr.setLevel_id(cursor.getInt(cursor.getColumnIndex("level_id")));
                    ctr.setMeaning_id(cursor.getLong(cursor.getColumnIndex("meaning_id")));
                    ctr.setQuestion_type(cursor.getInt(cursor.getColumnIndex("question_type")));
                    ctr.setQuestion_text(cursor.getString(cursor.getColumnIndex("question_text")));
                    ctr.setAnswer_a(cursor.getString(cursor.getColumnIndex("answer_a")));
                    ctr.setAnswer_b(cursor.getString(cursor.getColumnIndex("answer_b")));
                    ctr.setAnswer_c(cursor.getString(cursor.getColumnIndex("answer_c")));
                    ctr.setAnswer_d(cursor.getString(cursor.getColumnIndex("answer_d")));
                    ctr.setCorrect_answer(cursor.getString(cursor.getColumnIndex("correct_answer")));
                    ctr.setAnswer_question(cursor.getString(cursor.getColumnIndex("answer_question")));
                    ctr.setIs_correct(cursor.getInt(cursor.getColumnIndex("is_correct")));
                    ctr.setIs_new(cursor.getInt(cursor.getColumnIndex("is_new")));
                    ctr.setAdd_time(cursor.getString(cursor.getColumnIndex("add_time")));
                    ctr.setGuid(cursor.getString(cursor.getColumnIndex("guid")));
                    ctr.setHardware_id(cursor.getString(cursor.getColumnIndex("hardware_id")));

                    ctrs.add(ctr);
                } while (cursor.moveToNext());
            }
            // The same step as in getUnCeUserTrainRecords: the collected ids lose their last comma
            // and the rows are marked 1 in the same transaction.
            if (ids.length() > 0) {
                ids.deleteCharAt(ids.length() - 1);
                db.execSQL(
                        "update " + CeUserTrainRecordColumn.getTableName() + " set is_upload=1"
                                + " where _id in(" + ids + ")", new Object[]{}
                );
            }
            db.setTransactionSuccessful();
        } catch (Exception ex) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        db.endTransaction();

        return ctrs;
    }

    /**
     * 重置训练记录
     *
     * @param cutrs
     */
    public static void resetCeUserTrainRecord(List<CeUserTrainRecord> cutrs) {
        // A null or empty list does nothing. Otherwise every listed row is set back to 0, so the
        // next fetch returns it again.
        if (cutrs != null && cutrs.size() > 0) {
            StringBuffer guidBuffer = new StringBuffer();
            for (int i = 0; i < cutrs.size(); i++) {
                CeUserTrainRecord cutr = cutrs.get(i);
                // A comma goes before every entry except the first. Guids a and b give "'a','b'",
                // and a null guid gives the word null, which no row matches through IN.
                if (i != 0) {
                    guidBuffer.append(",");
                }
                // guid作为SQL字符串字面量拼接，单引号需转义
                guidBuffer.append(cutr.getGuid() == null ? "null" : "'" + cutr.getGuid().replace("'", "''") + "'");
            }

            if (guidBuffer.length() > 0) {
                SQLiteDatabase db = SdkDBUtils.getInstance().getDatabase(sdk_db_type_3);
                db.beginTransaction();
                try {
                    // The finished statement reads "update ... set is_upload=0 where guid in
                    // ('a','b')".
                    db.execSQL(RESET_CEUSERTRAINRECORD_SQL1
                            + " in ("
                            + guidBuffer
                            + ")");
                    // If the update throws, this is skipped, endTransaction rolls back and the
                    // error is dropped.
                    db.setTransactionSuccessful();
                } catch (Exception e) {

                }
                db.endTransaction();
            }
        }
    }

    /**
     * Sets is_upload to 2 and user_id to userid on the rows whose guid is in the list. The guid
     * list is built the same way as in resetCeUserTrainRecord, and a null or empty list does
     * nothing.
     */
    public static void updateCeUserTrainRecord(List<CeUserTrainRecord> cutrs, String userid) {
        if (cutrs != null && cutrs.size() > 0) {
            StringBuffer guidBuffer = new StringBuffer();
            for (int i = 0; i < cutrs.size(); i++) {
                CeUserTrainRecord cutr = cutrs.get(i);
                if (i != 0) {
                    guidBuffer.append(",");
                }
                // guid作为SQL字符串字面量拼接，单引号需转义
                guidBuffer.append(cutr.getGuid() == null ? "null" : "'" + cutr.getGuid().replace("'", "''") + "'");
            }

            if (guidBuffer.length() > 0) {
                SQLiteDatabase db = SdkDBUtils.getInstance().getDatabase(sdk_db_type_3);
                db.beginTransaction();
                try {
                    // Only userid is bound. The guids are already written into the SQL text,
                    // quoted and escaped above.
                    db.execSQL(UPDATE_CEUSERTRAINRECORD_SQL1
                            + " in ("
                            + guidBuffer
                            + ")", new Object[]{
                            userid
                    });
                    // A failed update is rolled back by endTransaction and the error is dropped,
                    // so the rows keep their current is_upload.
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                }
                db.endTransaction();
            }
        }
    }

    /**
     * 获取命令的最新时间
     *
     * @param deviceId
     * @return
     */
    private static String getTime(String deviceId) {
        // Returns the empty string when the device has no row with is_upload=2, or when the query
        // fails.
        String time = "";
        Cursor cursor = null;
        try {
            // Reads the newest add_time among this device's rows with is_upload=2.
            cursor = SdkDBUtils.getInstance().rawQuery(sdk_db_type_3, UP_CONDITIONTIME_SQL, new String[]{deviceId});
            if (cursor != null && cursor.moveToFirst()) {
                time = cursor.getString(cursor.getColumnIndex("add_time"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return time;
    }

    /**
     * 获取从服务端判断的时间判断字段
     *
     * @return
     */
    public static List<UpCondition> getUpConditions() {
        // Builds one UpCondition for each distinct hardware_id among rows with is_upload=2, then
        // fills in each one's latest time.
        List<UpCondition> upConditions = new ArrayList<UpCondition>();

        Cursor cursor = null;
        try {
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
            if (cursor != null) {
                cursor.close();
            }
        }
        // The times are fetched after the first cursor is closed, with one extra query per device.
        // Two devices mean three queries in all.
        for (int i = 0; i < upConditions.size(); i++) {
            UpCondition upCondition = upConditions.get(i);

            upCondition.setTime(getTime(upCondition.getHardware_id()));
        }
        return upConditions;
    }

    /**
     * 删除训练记录
     */
    public static boolean deleteTrainRecord() {
        // Removes only rows with is_upload=2. Pending rows (0) and rows fetched for upload (1)
        // stay.
        SdkDBUtils.getInstance().execSQL(sdk_db_type_3, DELETE_TRAINRECORD_SQL, new Object[]{});

        // The result is true whenever execSQL returns.
        return true;
    }

    /**
     * 获取今天的训练情况
     *
     * @return
     */
    public static RecordStat getTodayTrainInfo() {
        // Both counts start at 0. They stay 0 if DateUtils throws ParseException while making the
        // day bounds.
        int right = 0;
        int wrong = 0;

        try {
            String strBefore = DateUtils.beforeTimeMillis();
            String strAfter = DateUtils.afterTimeMillis();

            // Type 1 counts correct answers and 0 counts wrong ones, both within today's bounds
            // and for the configured user.
            right = getData(1, strBefore, strAfter);
            wrong = getData(0, strBefore, strAfter);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The same static RecordStat is filled on each call, so a reference kept from an earlier
        // call changes too. The total is right plus wrong: 7 and 3 give 10.
        todayTrainInfoRecordStat.setnRight(right);
        todayTrainInfoRecordStat.setnWrong(wrong);
        todayTrainInfoRecordStat.setnTotal(right + wrong);

        return todayTrainInfoRecordStat;
    }

    /**
     * 获取训练情况
     *
     * @param type
     * @param beforeTime
     * @param afterTime
     * @return
     */
    public static int getData(int type, String beforeTime, String afterTime) {
        int result = 0;

        Cursor cursor = null;

        // Rows whose user_id is '0' are counted together with the configured user's rows. With no
        // user configured, the id is "0" and only those rows count.
        String userid = ConfigHelper.getAppConfig(AppContext.getInstance()).get("official_user_id", "0");
        String sql;
        // Type 1 selects correct answers, and any other value, such as 0 or 2, selects wrong ones.
        if (type == 1) {
            sql = TRAIN_RIGHT_BY_USERID_SQL;
        } else {
            sql = TRAIN_WRONG_BY_USERID_SQL;
        }

        try {
            // The arguments follow the placeholder order: lower bound, upper bound, user id. Any
            // exception leaves the result at 0.
            cursor = SdkDBUtils.getInstance().rawQuery(sdk_db_type_3, sql, new String[]{beforeTime, afterTime, userid});
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getInt(cursor.getColumnIndex("num"));
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * A status of 0 or more counts rows with that is_correct value, so 0 counts wrong answers. A
     * negative status counts all rows, so -1 gives the total.
     */
    public static int getAnswerNum(int status) {
        int count = 0;
        Cursor cursor = null;
        try {
            if (status >= 0) {
                cursor = SdkDBUtils.getInstance().rawQuery(sdk_db_type_3, TRAIN_RECORD_NUM_SQL,
                        new String[]{String.valueOf(status)});
            } else {
                cursor = SdkDBUtils.getInstance().rawQuery(sdk_db_type_3, TRAIN_RECORD_ALL_NUM_SQL,
                        new String[]{});
            }
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(cursor.getColumnIndex("num"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The cursor is closed outside the try. It is null here when rawQuery threw before
        // returning one.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return count;
    }

    public static List<ChartData> getChartDataList(Date beginDate, Date endDate) {
        // mList is shared, so every call returns the same list object. Each call empties and
        // refills it, and a null date leaves it empty.
        mList.clear();

        if (null != beginDate && null != endDate) {
            List<Date> dList = null;

            String beginDateStr = null;
            String endDateStr = null;

            // The two dates are swapped when begin is after end, so argument order does not
            // matter. Mar 5 to Mar 1 is treated as Mar 1 to Mar 5.
            if (beginDate.getTime() <= endDate.getTime()) {
                dList = DateUtils.getDatesBetweenTwoDate(beginDate, endDate);

                beginDateStr = DateUtils.getDateToString(beginDate);
                endDateStr = DateUtils.getDateToString(endDate);
            } else {
                dList = DateUtils.getDatesBetweenTwoDate(endDate, beginDate);

                beginDateStr = DateUtils.getDateToString(endDate);
                endDateStr = DateUtils.getDateToString(beginDate);
            }

            if (dList != null && dList.size() > 0) {
                for (int i = 0; i < dList.size(); i++) {
                    // Each day in the range starts with a count of 0, so days with no records
                    // still appear in the chart with 0.
                    mList.add(new ChartData(dList.get(i), 0, 0));
                }

                Cursor cursor = null;

                try {
                    // The bounds are compared with SQLite's date(add_time), which has the form
                    // YYYY-MM-DD. getDateToString must produce that same form for the range to
                    // select rows.
                    cursor = SdkDBUtils.getInstance().rawQuery(sdk_db_type_3, CHART_DATA_SQL, new String[]{beginDateStr, endDateStr});
                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            // One row comes back per day that has records; datetime is that day
                            // and num is its record count.
                            Date dt = DateUtils.getStringToDate(cursor.getString(cursor
                                    .getColumnIndex("datetime")));

                            for (int i = 0; i < mList.size(); i++) {
                                ChartData item = mList.get(i);

                                // An item takes this row's count when its dtPolar lies between dt
                                // and dt plus 86400999 ms. A row with num 12 sets nTrainCount to
                                // 12 on each item in that window.
                                if (item.dtPolar.getTime() >= (dt.getTime()) && item.dtPolar.getTime() <= (dt.getTime() + 86400999L)) {
                                    item.nTrainCount = cursor.getInt(cursor
                                            .getColumnIndex("num"));
                                }
                            }

                        } while (cursor.moveToNext());
                    }
                } catch (Exception e) {
                    // On failure the counts already filled stay, and the remaining days keep 0.
                    e.printStackTrace();
                    LogUtils.printLoge_HQX("Exception:" + e.getMessage());
                } finally {
                    if (null != cursor) {
                        cursor.close();
                    }
                }
            }
        }

        return mList;
    }

    /**
     * 获取统计数据
     *
     * @param type
     * @return
     */
    public static int getGatherNum(int type) {
        int count = 0;
        // The mapping: 1 counts words with score "1", 2 score "3", 3 score "2", 4 wrong answers
        // and 5 all answers. Any other type returns 0.
        switch (type) {
            case 1:
                count = getStarNum("1");
                break;
            case 2:
                count = getStarNum("3");
                break;
            case 3:
                count = getStarNum("2");
                break;
            case 4:
                count = getAnswerNum(0);
                break;
            case 5:
                count = getAnswerNum(-1);
                break;
        }

        return count;
    }

    /**
     * starNum is bound as a string and compared with the score column.
     */
    public static int getStarNum(String starNum) {
        int count = 0;
        Cursor cursor = null;
        // Counts words of the configured user plus words whose user_id is '0', as getData does.
        String userid = ConfigHelper.getAppConfig(AppContext.getInstance()).get("official_user_id", "0");
        try {
            // A failed query is printed and the count stays 0.
            cursor = SdkDBUtils.getInstance().rawQuery(sdk_db_type_3, STAR_NUM_SQL, new String[]{starNum, userid});
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(cursor.getColumnIndex("num"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return count;
    }

    /**
     * One page of the user's records, newest first. page starts at 1 and holds pageNum rows. Types
     * "1" to "5" are the categories of getGatherNum(1..5); any other type gives an empty list.
     */
    public static List<CeUserTrainRecord> getCeUserTrainRecords(String userid, String type, int page, int pageNum) {
        List<CeUserTrainRecord> list = new ArrayList<>();
        // The page starts at 1. Page 3 with pageNum 20 gives offset 40, so "limit 40,20" returns
        // rows 41 to 60 in newest-first order.
        String offset = String.valueOf((page - 1) * pageNum);
        String size = String.valueOf(pageNum);
        String sql;
        String[] args;
        if ("1".equals(type) || "2".equals(type) || "3".equals(type)) {
            // The same star values as getGatherNum: "1", "3" and "2".
            String star = "1".equals(type) ? "1" : "2".equals(type) ? "3" : "2";
            sql = STAR_TRAIN_RECORDS_SQL;
            // The arguments follow the placeholders: score, user id, offset, size. The wrong and
            // all queries below have no score, so theirs start at the user id.
            args = new String[]{star, userid, offset, size};
        } else if ("4".equals(type)) {
            sql = WRONG_TRAIN_RECORDS_SQL;
            args = new String[]{userid, offset, size};
        } else if ("5".equals(type)) {
            sql = ALL_TRAIN_RECORDS_SQL;
            args = new String[]{userid, offset, size};
        } else {
            // An unknown type returns the empty list without running a query.
            return list;
        }

        Cursor cursor = null;
        try {
            cursor = SdkDBUtils.getInstance().rawQuery(sdk_db_type_3, sql, args);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // Only the question, the answers, the correctness, is_upload and add_time are
                    // filled in. Ids, guid and vocabulary fields stay unset on these objects.
                    CeUserTrainRecord ctr = new CeUserTrainRecord();
                    ctr.setQuestion_text(cursor.getString(cursor.getColumnIndex("question_text")));
                    ctr.setAnswer_a(cursor.getString(cursor.getColumnIndex("answer_a")));
                    ctr.setAnswer_b(cursor.getString(cursor.getColumnIndex("answer_b")));
                    ctr.setAnswer_c(cursor.getString(cursor.getColumnIndex("answer_c")));
                    ctr.setAnswer_d(cursor.getString(cursor.getColumnIndex("answer_d")));
                    ctr.setCorrect_answer(cursor.getString(cursor.getColumnIndex("correct_answer")));
                    ctr.setAnswer_question(cursor.getString(cursor.getColumnIndex("answer_question")));
                    ctr.setIs_correct(cursor.getInt(cursor.getColumnIndex("is_correct")));
                    ctr.setIs_upload(cursor.getInt(cursor.getColumnIndex("is_upload")));
                    ctr.setAdd_time(cursor.getString(cursor.getColumnIndex("add_time")));

                    list.add(ctr);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // An empty list means no rows on that page or a failed query; the exception is only
        // printed.
        return list;
    }
}
