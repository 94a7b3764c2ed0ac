/*
 * Builds multiple-choice vocabulary questions from tables read through SdkDBUtils, and counts
 * training records to decide whether new or review questions are due. There are three entry paths.
 * queryForTrainRecord and getReviewTrainQuestion each pick one stored training record by weighted
 * random choice and pass its meaning id to getTrainQuestion. getNewBank asks queryForWord for a
 * meaning chosen from the selected levels. queryForWord then randomly builds either a
 * word-to-meaning question (type 1) or a meaning-to-word question (type 2), drawing distractors
 * from the same level and word type. The weighted picks keep cumulative weights in a map, draw a
 * random number below the total, and use getOdds to find the bucket.
 */
package cn.com.sollelor.obbetia.db.extend.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import cn.com.sollelor.obbetia.app.AppContext;
import cn.com.sollelor.obbetia.app.ConfigHelper;
import cn.com.sollelor.obbetia.db.SdkDBUtils;
import cn.com.sollelor.obbetia.db.extend.CeLangLevelRelationColumn;
import cn.com.sollelor.obbetia.db.extend.CeUserTrainRecordColumn;
import cn.com.sollelor.obbetia.db.extend.CeUserVocabImportanceColumn;
import cn.com.sollelor.obbetia.db.extend.CeVocabColumn;
import cn.com.sollelor.obbetia.db.extend.CeVocabMeaningColumn;
import cn.com.sollelor.obbetia.db.extend.CeVocabMeaningLevelColumn;
import cn.com.sollelor.obbetia.db.extend.CeVocabPhoneticColumn;
import cn.com.sollelor.obbetia.question.QuestionSelection;
import cn.com.sollelor.obbetia.utils.DateUtils;
import cn.com.sollelor.obbetia.utils.LogUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class CeAnalyseUtils {


	/**
	 * Column aliases given to the joined training-record query; getTrainQuestion reads the result
	 * back by these names, so the SQL and the reader must change together.
	 */
	private final static String TR_COLUMN_LANG_ID="tr_lang_id";
	private final static String TR_COLUMN_VOCAB_ID="tr_vocab_id";
	private final static String TR_COLUMN_VOCAB_TEXT="tr_vocab_text";
	private final static String TR_COLUMN_LEVEL_ID="tr_level_id";
	private final static String TR_COLUMN_MEANING_ID="tr_meaning_id";
	private final static String TR_COLUMN_QUESTION_TEXT="tr_question_text";
	private final static String TR_COLUMN_QUESTION_TYPE="tr_question_type";
	private final static String TR_COLUMN_W_TYPE="tr_w_type";
	private final static String TR_COLUMN_ANSWER_A="tr_answer_a";
	private final static String TR_COLUMN_ANSWER_B="tr_answer_b";
	private final static String TR_COLUMN_ANSWER_C="tr_answer_c";
	private final static String TR_COLUMN_ANSWER_D="tr_answer_d";
	private final static String TR_COLUMN_CORRECT_ANSWER="tr_correct_answer";
	
	/**
	 * Alias for the importance score carried alongside each training record; it becomes the
	 * question's score.
	 */
	private final static String VI_COLUMN_SCORE="vi_score";

	/**
	 * Aliases used by the meaning-selection SQL in queryForWord and getNewVocabMeaningSql; both
	 * question builders read the first row by these names.
	 */
	private final static String VM_COLUMN_ID="vm_column_id";
	private final static String VML_COLUMN_LEVEL_ID="vml_column_level_id";
	private final static String VM_COLUMN_VOCAB_ID="vm_column_vocab_id";
	private final static String VM_COLUMN_PROPERTY="vm_column_property";
	
	private final static String VM_COLUMN_MEANING="vm_column_meaning";
	
	/**
	 * Passed as the first argument to every SdkDBUtils.rawQuery call in this class.
	 */
	private final static int sdk_db_type_3=3; 

	/**
	 * Counts new records (is_new=1) whose add_time lies between two bound parameters;
	 * isVerdictNewQuestion binds DateUtils.beforeTimeMillis() and afterTimeMillis().
	 */
	private final static String ISVERDICT_NEWQUESTION_SQL = "select count(_id) as num from "+CeUserTrainRecordColumn.getTableName()+" where "+"add_time>=?"+" and "+"add_time<=?"+" and "+"is_new"+"=1";
	
	/**
	 * Counts training records whose meaning has an importance row and that were either answered
	 * wrongly (is_correct=0) or carry score 3. A record matching both conditions is counted once
	 * here.
	 */
	private final static String GET_REVIEW_COUNT_SQL="select count(tr."+"guid"+") as num from "+CeUserTrainRecordColumn.getTableName()+" as tr,"+CeUserVocabImportanceColumn.getTableName()+" vi "+
														" where tr."+"meaning_id"+"=vi."+"meaning_id"+
														" and (tr."+"is_correct"+"=0 or vi."+"score"+"=3)";

	/**
	 * Joins importance and training records on meaning_id for new records only;
	 * queryForTrainRecord appends further "and" conditions, an ordering and a limit, so this must
	 * end inside the where clause.
	 */
	private final static String TRAINRECORD_SQL=
				    					"select "+
						    			" tr."+"lang_id"+" as "+TR_COLUMN_LANG_ID+","+
						    			" tr."+"vocab_id"+" as "+TR_COLUMN_VOCAB_ID+","+
						    			" tr."+"vocab_text"+" as "+TR_COLUMN_VOCAB_TEXT+","+
						    			" tr."+"level_id"+" as "+TR_COLUMN_LEVEL_ID+","+
						    			" tr."+"meaning_id"+" as "+TR_COLUMN_MEANING_ID+","+
						    			" tr."+"question_type"+" as "+TR_COLUMN_QUESTION_TYPE+","+
						    			" tr."+"w_type"+" as "+TR_COLUMN_W_TYPE+","+
						    			" tr."+"question_text"+" as "+TR_COLUMN_QUESTION_TEXT+","+
						    			" tr."+"answer_a"+" as "+TR_COLUMN_ANSWER_A+","+
						    			" tr."+"answer_b"+" as "+TR_COLUMN_ANSWER_B+","+
						    			" tr."+"answer_c"+" as "+TR_COLUMN_ANSWER_C+","+
						    			" tr."+"answer_d"+" as "+TR_COLUMN_ANSWER_D+","+
						    			" tr."+"correct_answer"+" as "+TR_COLUMN_CORRECT_ANSWER+","+
						    			" vi."+"score"+" as "+VI_COLUMN_SCORE+
						    			" from "+CeUserVocabImportanceColumn.getTableName()+" vi,"+CeUserTrainRecordColumn.getTableName()+
						    			" tr "+
						    			" where vi."+"meaning_id"+"=tr."+"meaning_id"+
						    			" and tr."+"is_new"+"=1 ";
	 	
	/**
	 * Rows of the level-relation table flagged level_choose=1; getLevelIds turns their level_id
	 * values into a comma list.
	 */
	private final static String GET_CELANGLEVELRELATION_SQL="select * from "+CeLangLevelRelationColumn.getTableName()+" where "+
																			"level_choose"+"=1";
	
	private final static String GET_VOCAB_SQL ="select * from "+CeVocabColumn.getTableName()+" where "+"id"+"=?";
	

	/**
	 * Up to three distinct meaning texts in random order from other vocab entries at the same
	 * level, with the same property and w_type, excluding the correct meaning text. The parameters
	 * bind in this order: level_id, property, vocab_id, meaning, w_type.
	 */
	private final static String GET_RANDOM_VOCABMEANING_SQL="select distinct("+"meaning"+") from "+CeVocabMeaningColumn.getTableName()+" vm,"+CeVocabColumn.getTableName()+" v,"+CeVocabMeaningLevelColumn.getTableName()+" vml"+
																										" where vml."+"level_id"+
																										"=? and"+" vm."+"property"+
																										"=? and"+" vm."+"vocab_id"+
																										"!=? and"+" vm."+"meaning"+
																										"!=?  and"+" vm."+"vocab_id"+
																										"=v."+"id"+" and"+" v."+"w_type"+
																										"=? and"+" vml."+"meaning_id"+
																										"=vm."+"id"+" group by "+ "random() limit 3";
	
	/**
	 * Same as the previous query for meanings whose property is null, so it takes four parameters:
	 * level_id, vocab_id, meaning, w_type.
	 */
	private final static String GET_RANDOM_VOCABMEANING_NULL_PROPERTY_SQL="select distinct("+"meaning"+") from "+CeVocabMeaningColumn.getTableName()+" vm,"+CeVocabColumn.getTableName()+" v,"+CeVocabMeaningLevelColumn.getTableName()+" vml"+
																				" where vml."+"level_id"+
																				"=? and"+" vm."+"property"+
																				" is null and"+" vm."+"vocab_id"+
																				"!=? and"+" vm."+"meaning"+
																				"!=?  and"+" vm."+"vocab_id"+
																				"=v."+"id"+" and"+" v."+"w_type"+
																				"=? and"+" vml."+"meaning_id"+
																				"=vm."+"id"+" group by "+ "random() limit 3";
	
	/**
	 * Top-up source for meaning distractors: same level and w_type, other vocab, property
	 * different from the bound one. It has no limit; the caller appends "group by random() limit
	 * n" to take only the missing count.
	 */
	private final static String GET_RANDOM_ALL_VOCABMEANING_SQL="select distinct("+"meaning"+") from "+CeVocabMeaningColumn.getTableName()+" vm,"+CeVocabColumn.getTableName()+" v,"+CeVocabMeaningLevelColumn.getTableName()+" vml"+
																				" where vml."+"level_id"+
																				"=? and"+" vm."+"property"+
																				"!=? and"+" vm."+"vocab_id"+
																				"!=?  and"+" vm."+"vocab_id"+
																				"=v."+"id"+" and"+" v."+"w_type"+
																				"=? and"+" vml."+"meaning_id"+
																				"=vm."+"id";
	
	private final static String GET_VOCAB_PHONETIC_SQL="select * from "+CeVocabPhoneticColumn.getTableName()+" where "+"vocab_id"+"=?";
	
	private final static String GET_CEUSERVOCABIMPORTANCE_SQL="select "+"score"+" from "+CeUserVocabImportanceColumn.getTableName()+	" where "+"meaning_id"+"=?";
	
	/**
	 * Word-text counterpart of the meaning distractor query, used by the meaning-to-word builder;
	 * the parameter order is the same five values.
	 */
	private final static String GET_RANDOM_VOCAB_SQL="select distinct("+"w_text"+") from "+CeVocabMeaningColumn.getTableName()+" vm,"+CeVocabColumn.getTableName()+" v,"+CeVocabMeaningLevelColumn.getTableName()+" vml"+
																	" where vml."+"level_id"+
																	"=? and"+" vm."+"property"+
																	"=? and"+" vm."+"vocab_id"+
																	"!=? and"+" vm."+"meaning"+
																	"!=?  and"+" vm."+"vocab_id"+
																	"=v."+"id"+" and"+" v."+"w_type"+
																	"=? and"+" vm."+"id"+
																	"=vml."+"meaning_id"+" group by "+ "random() limit 3";
	
	
	private final static String GET_RANDOM_VOCAB_NULL_PROPERTY_SQL="select distinct("+"w_text"+") from "+CeVocabMeaningColumn.getTableName()+" vm,"+CeVocabColumn.getTableName()+" v,"+CeVocabMeaningLevelColumn.getTableName()+" vml"+
																							" where vml."+"level_id"+
																							"=? and"+" vm."+"property"+
																							" is null and"+" vm."+"vocab_id"+
																							"!=? and"+" vm."+"meaning"+
																							"!=?  and"+" vm."+"vocab_id"+
																							"=v."+"id"+" and"+" v."+"w_type"+
																							"=? and"+" vm."+"id"+
																							"=vml."+"meaning_id"+" group by "+ "random() limit 3";
	
	
	/**
	 * Top-up source for word distractors; like the meaning version, the caller appends the random
	 * grouping and the missing count.
	 */
	private final static String GET_RANDOM_ALL_VOCAB_SQL="select distinct("+"w_text"+") from "+CeVocabMeaningColumn.getTableName()+" vm,"+CeVocabColumn.getTableName()+" v,"+CeVocabMeaningLevelColumn.getTableName()+" vml"+
																	" where vml."+"level_id"+
																	"=? and"+" vm."+"property"+
																	"!=? and"+" vm."+"vocab_id"+
																	"!=?  and"+" vm."+"vocab_id"+
																	"=v."+"id"+" and"+" v."+"w_type"+
																	"=? and"+" vm."+"id"+
																	"=vml."+"meaning_id";
	
	/**
	 * Per-score counts of new training records; getTrainRecordRandomBaseStarScore appends the date
	 * window and the "group by vi.score" clause.
	 */
	private final static String GET_BASE_STAR_SQL="select vi."+"score"+","+"count(vi."+"score"+") as num" +
												  " from "+CeUserVocabImportanceColumn.getTableName()+" vi,"+CeUserTrainRecordColumn.getTableName()+
												  " tr "+
												  " where vi."+"meaning_id"+"=tr."+"meaning_id"+
												  " and tr."+"is_new"+"=1 ";
	
	/**
	 * Counts new records inside a two-sided add_time window; it is reused for both the today and
	 * the yesterday windows.
	 */
	private final static String COUNT_TRAINRECORD_SQL="select count(_id) as num from "+CeUserTrainRecordColumn.getTableName()+" where "+"add_time>=?"+" and "+"add_time<=?"+" and "+"is_new"+"=1 ";
	/**
	 * One-sided count for everything up to a single bound, used for the oldest bucket.
	 */
	private final static String COUNT_BEFORE_TRAINRECORD_SQL="select count(_id) as num from "+CeUserTrainRecordColumn.getTableName()+" where "+"add_time<=?"+" and "+"is_new"+"=1 ";
	
	/**
	 * Same joined projection as TRAINRECORD_SQL but without the is_new filter, so review questions
	 * can come from any recorded answer.
	 */
	private final static String REVIEW_TRAINRECORD_SQL=
						    			"select "+
						    			" tr."+"lang_id"+" as "+TR_COLUMN_LANG_ID+","+
						    			" tr."+"vocab_id"+" as "+TR_COLUMN_VOCAB_ID+","+
						    			" tr."+"vocab_text"+" as "+TR_COLUMN_VOCAB_TEXT+","+
						    			" tr."+"level_id"+" as "+TR_COLUMN_LEVEL_ID+","+
						    			" tr."+"meaning_id"+" as "+TR_COLUMN_MEANING_ID+","+
						    			" tr."+"question_type"+" as "+TR_COLUMN_QUESTION_TYPE+","+
						    			" tr."+"w_type"+" as "+TR_COLUMN_W_TYPE+","+
						    			" tr."+"question_text"+" as "+TR_COLUMN_QUESTION_TEXT+","+
						    			" tr."+"answer_a"+" as "+TR_COLUMN_ANSWER_A+","+
						    			" tr."+"answer_b"+" as "+TR_COLUMN_ANSWER_B+","+
						    			" tr."+"answer_c"+" as "+TR_COLUMN_ANSWER_C+","+
						    			" tr."+"answer_d"+" as "+TR_COLUMN_ANSWER_D+","+
						    			" tr."+"correct_answer"+" as "+TR_COLUMN_CORRECT_ANSWER+","+
						    			" vi."+"score"+" as "+VI_COLUMN_SCORE+
						    			" from "+CeUserVocabImportanceColumn.getTableName()+" vi,"+CeUserTrainRecordColumn.getTableName()+
						    			" tr "+
						    			" where vi."+"meaning_id"+"=tr."+"meaning_id";
	// 验证当天是否有出新题目   true 可以出新题目
	public static boolean isVerdictNewQuestion(Context ctx) {
		boolean flag = true;
		// The daily limit comes from the app config key "topic_number", defaulting to 20; a value
		// of 0 disables the limit, so the method returns true at once.
		int total_question = ConfigHelper.getAppConfig(AppContext.getInstance()).getInt("topic_number", 20);
		if(total_question==0){
			return flag;
		}
		Cursor cursor = null;
		String[] selectionArgs = null;
		try {
			selectionArgs = new String[]{DateUtils.beforeTimeMillis(),DateUtils.afterTimeMillis()};
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// The count covers only records flagged is_new=1 inside the current window.
		cursor = SdkDBUtils.getInstance().rawQuery(sdk_db_type_3, ISVERDICT_NEWQUESTION_SQL, selectionArgs);
		if(cursor!=null&&cursor.moveToFirst()){
			int count = cursor.getInt(cursor.getColumnIndex("num"));
			// The reset broadcast fires only when the count equals the limit exactly. With a limit
			// of 20, the 20th record sends it and returns false, while a 21st returns false
			// without broadcasting.
			if(count==total_question){
				//重置数据
				Intent intent=new Intent("obbetia.question.reset");
				ctx.sendBroadcast(intent);
			}
			if(count>=total_question){// 按照每天要出的题目的总数控制要出的题目
				flag=false;
			}
			LogUtils.printLoge_q("===>count:"+count);
		}
		if(cursor!=null){
			cursor.close();
		}
		return flag;
	}

	/**
	 * Returns the number of records that qualify for review under GET_REVIEW_COUNT_SQL, or 0 when
	 * the query yields no row.
	 */
	public static int getReviewCount(){
		int count = 0;
		String[] selectionArgs=new String[0];
		Cursor cursor = SdkDBUtils.getInstance().rawQuery(sdk_db_type_3, GET_REVIEW_COUNT_SQL, selectionArgs);
		if(cursor!=null&&cursor.moveToFirst()){
			count=cursor.getInt(cursor.getColumnIndex("num"));
		}
		if(cursor!=null){
			cursor.close();
		}
		return count;
	}
	
	

	/**
	 * Picks one stored new-record question in two weighted steps. First a time window (weights
	 * 7/2/1, via getTrainRecordRandomBaseNumber), then a score within that window (weights
	 * 1/2/5/10, via getTrainRecordRandomBaseStarScore). It then takes one random matching row.
	 * Returns null when either step finds nothing.
	 */
	public static QuestionSelection queryForTrainRecord(){
		
		QuestionSelection qs = null;
		StringBuffer trainRecordSql=new StringBuffer();
		// 获取训练的题库
		int baseNum = getTrainRecordRandomBaseNumber();
		// A result of 0 means no window holds any new record.
		if(baseNum==0){
			LogUtils.printLoge_q("===>没有获取到训练题库信息...");
			return qs;
		}
		trainRecordSql.append(TRAINRECORD_SQL);
		switch (baseNum) {
		case 1:// 当天
			try {
				// The bounds are embedded as quoted string literals rather than bound parameters,
				// and add_time is compared with them directly.
				trainRecordSql.append(" and tr.").append("add_time").append(">='").append(DateUtils.beforeTimeMillis()).append("' ");
				trainRecordSql.append(" and tr.").append("add_time").append("<='").append(DateUtils.afterTimeMillis()).append("' ");
			} catch (ParseException e) {
				e.printStackTrace();
			}
			break;
		case 2:// 昨天
			try {
				trainRecordSql.append(" and tr.").append("add_time").append(">='").append(DateUtils.beforeYesTimeMillis()).append("' ");
				trainRecordSql.append(" and tr.").append("add_time").append("<='").append(DateUtils.beforeTimeMillis()).append("' ");
			} catch (ParseException e) {
				e.printStackTrace();
			}
			break;
		case 3:// <=前天
			try {
				// The oldest bucket has only an upper bound, matching
				// COUNT_BEFORE_TRAINRECORD_SQL.
				trainRecordSql.append(" and tr.").append("add_time").append("<='").append(DateUtils.beforeYesTimeMillis()).append("' ");
			} catch (ParseException e) {
				e.printStackTrace();
			}
			break;
		default:
			LogUtils.printLoge_q("===>没有获取到训练题库信息...");
			return qs;
		}
		// 获取训练的星级题库
		int score = getTrainRecordRandomBaseStarScore(baseNum);
		if (score == -1) {
			LogUtils.printLoge_q("===>获取不到星级题库信息...");
			return qs;
		}
		// Both filters and "order by random() LIMIT 1" are appended after the base where clause,
		// which leaves at most one row.
		trainRecordSql.append(" and vi.").append("score").append("=").append(score);
		trainRecordSql.append(" order by random() LIMIT 1 ");
		qs = getTrainQuestion(trainRecordSql.toString());
		return qs;
	}
	
	/**
	 * Reads one joined training row into a QuestionSelection, then keeps only its meaning id.
	 * queryForWord rebuilds a new question from the vocabulary tables for that meaning, so the
	 * stored question text and answers do not reach the caller. Returns null if the row or the
	 * rebuild is missing.
	 */
	private static QuestionSelection getTrainQuestion(String trainRecordSql) {
		QuestionSelection qs = null;
		if(trainRecordSql!=null){
			long meaning_id =0;
			Cursor cursor = null;
			try {
				cursor = SdkDBUtils.getInstance().rawQuery(sdk_db_type_3, trainRecordSql,null );
				if(cursor!=null&&cursor.moveToFirst()){
					qs = new QuestionSelection();
					qs.setLang_id(cursor.getInt(cursor.getColumnIndex(TR_COLUMN_LANG_ID)));
					qs.setVocab_id(cursor.getLong(cursor.getColumnIndex(TR_COLUMN_VOCAB_ID)));
					qs.setKeyWord(cursor.getString(cursor.getColumnIndex(TR_COLUMN_VOCAB_TEXT)));
					qs.setLevel_id(cursor.getInt(cursor.getColumnIndex(TR_COLUMN_LEVEL_ID)));
					meaning_id=cursor.getLong(cursor.getColumnIndex(TR_COLUMN_MEANING_ID));
					qs.setMeaning_id(meaning_id);
					qs.setQuestion_type(cursor.getInt(cursor.getColumnIndex(TR_COLUMN_QUESTION_TYPE)));
					qs.setW_type(cursor.getInt(cursor.getColumnIndex(TR_COLUMN_W_TYPE)));
					String questionText = cursor.getString(cursor.getColumnIndex(TR_COLUMN_QUESTION_TEXT));
					qs.setQuestion(questionText);
					qs.setAnswerA(cursor.getString(cursor.getColumnIndex(TR_COLUMN_ANSWER_A)));
					qs.setAnswerB(cursor.getString(cursor.getColumnIndex(TR_COLUMN_ANSWER_B)));
					qs.setAnswerC(cursor.getString(cursor.getColumnIndex(TR_COLUMN_ANSWER_C)));
					qs.setAnswerD(cursor.getString(cursor.getColumnIndex(TR_COLUMN_ANSWER_D)));
					qs.setCorrectAnswer(cursor.getString(cursor.getColumnIndex(TR_COLUMN_CORRECT_ANSWER)));
					qs.setScore(cursor.getInt(cursor.getColumnIndex(VI_COLUMN_SCORE)));
					// selectionNew 0 marks a question that came from a stored training record,
					// while getNewBank sets 1.
					qs.setSelectionNew(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if(cursor!=null){
					cursor.close();
				}
			}
			
			// The object built from the cursor is replaced by queryForWord's result; only
			// meaning_id is carried across.
			if(qs!=null){
				meaning_id=qs.getMeaning_id();
				try {
					qs=queryForWord(meaning_id);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(qs!=null){
					qs.setSelectionNew(0);
				}else{
					LogUtils.printLoge_q("===>没有获取到词库信息..");
				}
			}
		}
		return qs;
	}
	
	/**
	 * A positive meaning_id selects that exact meaning joined with its level rows. Zero or a
	 * negative value, as getNewBank passes with -1, selects a meaning through
	 * getNewVocabMeaningSql. A coin flip then chooses the question direction.
	 */
	private static QuestionSelection queryForWord(long meaning_id){
		
		String vocabMeaningSql ="";
		if(meaning_id>0){
			StringBuffer sql=new StringBuffer();
			sql.append("select vm.").append("id").append(" as ").append(VM_COLUMN_ID);
			sql.append(",vml.").append("level_id").append(" as ").append(VML_COLUMN_LEVEL_ID);
			sql.append(",vm.").append("vocab_id").append(" as ").append(VM_COLUMN_VOCAB_ID);
			sql.append(",vm.").append("property").append(" as ").append(VM_COLUMN_PROPERTY);
			sql.append(",vm.").append("meaning").append(" as ").append(VM_COLUMN_MEANING);
			sql.append(" from ").append(CeVocabMeaningColumn.getTableName()).append(" vm,").append(CeVocabMeaningLevelColumn.getTableName()).append(" vml");
			// The id is appended as a number straight into the SQL; the join with the level table
			// can give several rows, and the builders read only the first.
			sql.append(" where vm.").append("id").append("=").append(meaning_id);
			sql.append(" and vm.").append("id").append("=vml.").append("meaning_id");
			vocabMeaningSql=sql.toString();
		}else{
			vocabMeaningSql = getNewVocabMeaningSql();
		}
		// nextInt(2) yields 0 or 1. With 1 the word is shown and meanings are offered (type 1);
		// with 0 the meaning is shown and words are offered (type 2).
		int baseNum = new Random().nextInt(2);
		QuestionSelection qs = null;
		if(baseNum>0){
			qs = queryForEnglish2ChineseFromDB(vocabMeaningSql);
		}else{
			qs = queryForChinese2EnglishFromDB(vocabMeaningSql);
		}
		return qs;
	}

	/**
	 * Returns SQL that selects one random meaning within the chosen levels. It compares how many
	 * meaning-level rows exist (vmCount) with how many importance rows exist (viCount) in those
	 * levels. If vmCount is larger, some meanings have no importance row yet and one of those is
	 * picked. Otherwise a meaning that already has an importance row is picked, narrowed to a
	 * score drawn by weight.
	 */
	private static String getNewVocabMeaningSql(){
		String levelIds = getLevelIds();
		int viCount=0;
		StringBuffer countSql = new StringBuffer();
		countSql.append("select count(").append("meaning_id").append(") as num from ").append(CeUserVocabImportanceColumn.getTableName());
		// An empty level list, when no level has level_choose=1, drops the level filter so that
		// every level counts.
		if(levelIds.length()>0){
			countSql.append(" where ").append("level_id").append(" in(").append(levelIds).append(")");
		}
		
		viCount = getCount(countSql.toString(),null);
		int vmCount=0;
		StringBuffer countSql1 = new StringBuffer();
		countSql1.append("select count(").append("id").append(") as num from ").append(CeVocabMeaningLevelColumn.getTableName());
		if(levelIds.length()>0){
			countSql1.append(" where ").append("level_id").append(" in(").append(levelIds).append(")");
		}
		
		vmCount=getCount(countSql1.toString(),null);

		
		StringBuffer sql = new StringBuffer();
		// Example: with levels "2,4", 400 meaning-level rows and 120 importance rows, this branch
		// picks from meanings absent from the importance table.
		if(vmCount>viCount){
			StringBuffer tempSql = new StringBuffer();
			tempSql.append("select vi.").append("meaning_id").append(" vi from ").append(CeUserVocabImportanceColumn.getTableName()).append(" vi ");
			if(levelIds.length()>0){
				tempSql.append(" where vi.").append("level_id").append(" in(").append(levelIds).append(")");
			}
			
			sql.append("select vm.").append("id").append(" as ").append(VM_COLUMN_ID);
			sql.append(",vml.").append("level_id").append(" as ").append(VML_COLUMN_LEVEL_ID);
			sql.append(",vm.").append("vocab_id").append(" as ").append(VM_COLUMN_VOCAB_ID);
			sql.append(",vm.").append("property").append(" as ").append(VM_COLUMN_PROPERTY);
			sql.append(",vm.").append("meaning").append(" as ").append(VM_COLUMN_MEANING);
			sql.append(" from ").append(CeVocabMeaningColumn.getTableName()).append(" vm,").append(CeVocabMeaningLevelColumn.getTableName()).append(" vml ");
			sql.append(" where vm.").append("id").append("=vml.").append("meaning_id");
			if(levelIds.length()>0){
				sql.append(" and vml.").append("level_id").append(" in(").append(levelIds).append(")");
			}
			sql.append(" and vm.").append("id").append(" not in(").append(tempSql);
			sql.append(")");
			sql.append(" order by random() limit 1");
			
		}else{

			StringBuffer tempSql = new StringBuffer();
			tempSql.append("select vi.").append("meaning_id").append(" vi from ").append(CeUserVocabImportanceColumn.getTableName()).append(" vi ");
			if(levelIds.length()>0){
				tempSql.append(" where vi.").append("level_id").append(" in(").append(levelIds).append(")");
			}
			// A score of -1 (no importance rows) leaves the subquery unfiltered by score.
			int score = getVocabImportancedScore(levelIds);
			if(score>=0){
				// The connector depends on whether the level filter already opened a where clause.
				tempSql.append(levelIds.length()>0?" and vi.":" where vi.").append("score").append("=").append(score);
			}
			sql.append("select vm.").append("id").append(" as ").append(VM_COLUMN_ID);
			sql.append(",vml.").append("level_id").append(" as ").append(VML_COLUMN_LEVEL_ID);
			sql.append(",vm.").append("vocab_id").append(" as ").append(VM_COLUMN_VOCAB_ID);
			sql.append(",vm.").append("property").append(" as ").append(VM_COLUMN_PROPERTY);
			sql.append(",vm.").append("meaning").append(" as ").append(VM_COLUMN_MEANING);
			sql.append(" from ").append(CeVocabMeaningColumn.getTableName()).append(" vm,").append(CeVocabMeaningLevelColumn.getTableName()).append(" vml");
			sql.append(" where vml.").append("meaning_id").append("=vm.").append("id");
			if(levelIds.length()>0){
				sql.append(" and vml.").append("level_id").append(" in(").append(levelIds).append(")");
			}
			sql.append(" and vm.").append("id").append(" in (").append(tempSql);
			sql.append(" order by random() limit 1");
			sql.append(")");
		}
		return sql.toString();
	}
	
	/**
	 * Chooses one score among the importance rows of the given levels, weighted by getStarMul
	 * times the row count. It builds a cumulative map of score to running total and draws below
	 * the total. Returns -1 when no rows exist or the query fails, since exceptions are swallowed.
	 */
	private static int getVocabImportancedScore(String levelIds) {
		int score=-1;
		Map<Integer, Integer> starMap = new HashMap<Integer, Integer>();
		StringBuffer temp = new StringBuffer();
		temp.append("select ").append("score").append(",count(").append("score").append(") as num").append(" from ").append(CeUserVocabImportanceColumn.getTableName()).append(" where 1=1 ");
		if(levelIds.length()>0){
			temp.append(" and ").append("level_id").append(" in(").append(levelIds).append(") ");
		}
		temp.append(" group by ").append("score").append(" order by ").append("score").append(" asc ");
		Cursor cursor = null;
		int totalSize=0;
		try{
			String[] selectionArgs = new String[0];
			cursor = SdkDBUtils.getInstance().rawQuery(sdk_db_type_3, temp.toString(), selectionArgs);
			if(cursor!=null&&cursor.moveToFirst()){
				int score_local=0;
				int num=0;
				do{
					score_local=cursor.getInt(cursor.getColumnIndex("score"));
					num = cursor.getInt(cursor.getColumnIndex("num"));
					totalSize+=getStarMul(score_local)*num;
					// Each map value is the running total after adding that score, so it is the
					// upper bound of the score's slot. Example: counts {0:4, 1:3} give {0:4,
					// 1:10}.
					starMap.put(score_local, totalSize);
				}while(cursor.moveToNext());
			}
		}catch(Exception e){
		}
		if(cursor!=null){
			cursor.close();
		}
		if(totalSize>0){
			int randomNum = new Random().nextInt(totalSize);
			score = getOdds(starMap,randomNum);
		}else{
			LogUtils.printLoge_q("===>没有获取到级别信息...");
		}
		return score;
	}
	
	
	
	/**
	 * Reads the "num" column of the first row. It returns 0 for a null or empty SQL string, for an
	 * empty result, and for any exception, so a failure looks the same as a true zero count.
	 */
	private static int getCount(String countSql,String[] selectionArgs){
		int count = 0;
		if(countSql==null || "".equals(countSql)){
			return count;
		}
		Cursor cursor = null;
		try {
			cursor = SdkDBUtils.getInstance().rawQuery(sdk_db_type_3, countSql, selectionArgs);
			if(cursor!=null&&cursor.moveToFirst()){
				count=cursor.getInt(cursor.getColumnIndex("num"));
			}
		} catch (Exception e) {
		}
		if(cursor!=null){
			cursor.close();
		}
		return count;
	}
	
	
	
	/**
	 * Joins the level_id of every chosen level into a comma list for "in(...)" clauses. Example:
	 * rows 2 and 4 give "2,4". It returns an empty string when nothing is chosen or the query
	 * fails.
	 */
	private static  String getLevelIds(){
		
		StringBuffer sb = new StringBuffer();
		int level_id = 0;
		Cursor cursor = null;
		try{
			String[] selectionArgs = new String[0];
			cursor = SdkDBUtils.getInstance().rawQuery(sdk_db_type_3, GET_CELANGLEVELRELATION_SQL, selectionArgs);
			if(cursor!=null&&cursor.moveToFirst()){
				do{
					level_id=cursor.getInt(cursor.getColumnIndex("level_id"));
					sb.append(level_id).append(",");
				}while(cursor.moveToNext());
			}
		}catch(Exception e){
		}finally{
			if(cursor!=null){
				cursor.close();
				cursor=null;
			}
		}
		if(sb.length()>0){
			// Drops the trailing comma left by the loop.
			sb.deleteCharAt(sb.length()-1);
		}
		return sb.toString();
	}
	
	/**
	 * Builds a type 1 question that shows the word and offers meanings. It goes through four
	 * stages: read the chosen meaning row, look up its vocab entry, gather three distractor
	 * meanings, and place the correct meaning in a random slot. Each lookup opens and closes its
	 * own cursor before the next one runs.
	 */
	private static  QuestionSelection queryForEnglish2ChineseFromDB(String vocabMeaningSql){
		QuestionSelection qs = null;
		Cursor cursor = null;
		long meaning_id=0;
		String property=null;
		String meaning=null;
		long vocab_id=0;
		int level_id=0;
		try{
			String[] selectionArgs = new String[0];
			cursor = SdkDBUtils.getInstance().rawQuery(sdk_db_type_3,vocabMeaningSql, selectionArgs);
			if(cursor!=null&&cursor.moveToFirst()){
				qs = new QuestionSelection();
				meaning_id = cursor.getLong(cursor.getColumnIndex(VM_COLUMN_ID));
				qs.setMeaning_id(meaning_id);
				level_id = cursor.getInt(cursor.getColumnIndex(VML_COLUMN_LEVEL_ID));
				qs.setLevel_id(level_id);
				vocab_id = cursor.getLong(cursor.getColumnIndex(VM_COLUMN_VOCAB_ID));
				qs.setVocab_id(vocab_id);
				property = cursor.getString(cursor.getColumnIndex(VM_COLUMN_PROPERTY));
				meaning = cursor.getString(cursor.getColumnIndex(VM_COLUMN_MEANING));
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		if(cursor!=null){
			cursor.close();
			cursor=null;
		}
		// No meaning row means there is no question; null goes back to queryForWord.
		if(qs==null){
			LogUtils.printLoge_q("===>没有获取到词汇意思信息...");
			return qs;
		}
		int w_type=0;
		String keyWord = null;
		try{
			String[] selectionArgs = new String[1];
			selectionArgs[0]=String.valueOf(vocab_id);
			cursor = SdkDBUtils.getInstance().rawQuery(sdk_db_type_3, GET_VOCAB_SQL, selectionArgs);
			if(cursor!=null&&cursor.moveToFirst()){
				qs.setLang_id(cursor.getInt(cursor.getColumnIndex("lang_id")));
				w_type=cursor.getInt(cursor.getColumnIndex("w_type"));
				qs.setW_type(w_type);
				keyWord = cursor.getString(cursor.getColumnIndex("w_text"));
				qs.setKeyWord(keyWord);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		if(cursor!=null){
			cursor.close();
			cursor=null;
		}
		// Without the vocab text the partly filled object is returned: its ids are set but it has
		// no answers, question text or type.
		if(keyWord==null){
			LogUtils.printLoge_q("===>没有获取到词汇信息...");
			return qs;
		}
		List<String> answers = new ArrayList<String>();
		try{
			// A property stored as SQL null or as the text "null" counts as absent and needs the
			// "is null" query, which has one fewer parameter.
			if(property==null||"null".equalsIgnoreCase(property)){
				String[] selectionArgs = new String[4];
				selectionArgs[0]=String.valueOf(level_id);
				selectionArgs[1]=String.valueOf(vocab_id);
				selectionArgs[2]=meaning;
				selectionArgs[3]=String.valueOf(w_type);
				cursor = SdkDBUtils.getInstance().rawQuery(sdk_db_type_3, GET_RANDOM_VOCABMEANING_NULL_PROPERTY_SQL, selectionArgs);
			}else{
				String[] selectionArgs = new String[5];
				selectionArgs[0]=String.valueOf(level_id);
				selectionArgs[1]=String.valueOf(property);
				selectionArgs[2]=String.valueOf(vocab_id);
				selectionArgs[3]=meaning;
				selectionArgs[4]=String.valueOf(w_type);

				cursor = SdkDBUtils.getInstance().rawQuery(sdk_db_type_3, GET_RANDOM_VOCABMEANING_SQL, selectionArgs);
			}
			
			if(cursor!=null&&cursor.moveToFirst()){
				do{
					String meaing = cursor.getString(cursor.getColumnIndex("meaning"));
					answers.add(meaing);
				}while(cursor.moveToNext());
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		if(cursor!=null){
			cursor.close();
			cursor=null;
		}
		// Tops up to three distractors. If the first query found one, dist is 2 and "limit 2" is
		// appended. The added meanings come from entries with a different property.
		if(answers.size()<3){
			int dist=3-answers.size();
			StringBuffer tempSql = new StringBuffer();
			tempSql.append(GET_RANDOM_ALL_VOCABMEANING_SQL).append(" group by random() limit ").append(dist);
			try{
				String[] selectionArgs = new String[4];
				selectionArgs[0]=String.valueOf(level_id);
				// String.valueOf turns a null property into the text "null" here.
				selectionArgs[1]=String.valueOf(property);
				selectionArgs[2]=String.valueOf(vocab_id);
				selectionArgs[3]=String.valueOf(w_type);
				cursor = SdkDBUtils.getInstance().rawQuery(sdk_db_type_3, tempSql.toString(), selectionArgs);
				if(cursor!=null&&cursor.moveToFirst()){
					do{
						String meaing = cursor.getString(cursor.getColumnIndex("meaning"));
						answers.add(meaing);
					}while(cursor.moveToNext());
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			if(cursor!=null){
				cursor.close();
			}
		}
		// Every option, including the correct one, gets the same trimmed property prefix, so the
		// options differ only in the meaning text.
		buildAnswers(qs, filterNull(property), meaning, answers);
		String vocabPhonetic = getVocabPhonetic(vocab_id);
		if(vocabPhonetic.length()>0){
			// The phonetic string is placed on a second line under the word only when the vocab
			// entry has phonetic rows.
			qs.setQuestion(new StringBuilder(keyWord).append("\n").append(vocabPhonetic).toString());
		}else{
			qs.setQuestion(keyWord);
		}
		// The correct answer is built the same way as its option text in buildAnswers, so the two
		// can be compared as strings.
		qs.setCorrectAnswer(new StringBuilder(filterNull(property)).append(meaning).toString());
		qs.setScore(getScore(meaning_id));
		qs.setQuestion_type(1);
		return qs;
	}
	
	/**
	 * Concatenates, for every phonetic row of the vocab entry, its pronounce value (null-filtered)
	 * followed by its phonetic value, with no separators. It returns an empty string when there
	 * are no rows or the query fails.
	 */
	private static String getVocabPhonetic(long vocab_id){

		StringBuffer phonetics = new StringBuffer();
		Cursor cursor = null;
		try{
			String[] selectionArgs = new String[]{String.valueOf(vocab_id)};
			cursor = SdkDBUtils.getInstance().rawQuery(sdk_db_type_3, GET_VOCAB_PHONETIC_SQL, selectionArgs);
			if(cursor!=null&&cursor.moveToFirst()){
				do{
					String pronounce = cursor.getString(cursor.getColumnIndex("pronounce"));
					phonetics.append(filterNull(pronounce));
					phonetics.append(cursor.getString(cursor.getColumnIndex("phonetic")));
				}while(cursor.moveToNext());
			}
		}catch(Exception e){
		}
		if(cursor!=null){
			cursor.close();
		}
		return phonetics.toString();
	}
	
	/**
	 * Maps null and any casing of "null" to an empty string and trims everything else; for example
	 * " n. " becomes "n.".
	 */
	private static String filterNull(String filterStr){
		return (filterStr==null||"null".equalsIgnoreCase(filterStr))?"":filterStr.trim();
	}

	
	
	/**
	 * Places the correct meaning in a random slot px (0 to 3 maps to A to D) and fills the other
	 * slots from answers in list order. For example, with px=2 the slots are A=answers[0],
	 * B=answers[1], C=correct and D=answers[2].
	 */
	private static void buildAnswers(QuestionSelection qs, String property,
			String meaning, List<String> answers) {
		int px = new Random().nextInt(4);
		int j=0;
		String answer = null;
		for(int i=0;i<4;i++){
			if(px==i){
				switch(i){
				case 0:
					qs.setAnswerA(new StringBuilder(property).append(meaning).toString());
					break;
				case 1:
					qs.setAnswerB(new StringBuilder(property).append(meaning).toString());
					break;
				case 2:
					qs.setAnswerC(new StringBuilder(property).append(meaning).toString());
					break;
				case 3:
					qs.setAnswerD(new StringBuilder(property).append(meaning).toString());
					break;
				}
			}else{
				// When the list runs short, answer keeps its last value, so that distractor
				// repeats; it stays null if the list is empty.
				if(answers.size()>j){
					answer=answers.get(j);
					j++;
				}
				switch(i){
				case 0:
					qs.setAnswerA(new StringBuilder(property).append(answer).toString());
					break;
				case 1:
					qs.setAnswerB(new StringBuilder(property).append(answer).toString());
					break;
				case 2:
					qs.setAnswerC(new StringBuilder(property).append(answer).toString());
					break;
				case 3:
					qs.setAnswerD(new StringBuilder(property).append(answer).toString());
					break;
				}
			}
		}
	
	}
	
	/**
	 * Returns the importance score for the meaning, or 0 when no importance row exists or the
	 * query fails.
	 */
	private static int getScore(long meaning_id){
		int score = 0;
		Cursor cursor = null;
		try{
			String[] selectionArgs = new String[]{String.valueOf(meaning_id)};
			cursor = SdkDBUtils.getInstance().rawQuery(sdk_db_type_3, GET_CEUSERVOCABIMPORTANCE_SQL, selectionArgs);
			if(cursor!=null&&cursor.moveToFirst()){
				score =cursor.getInt(cursor.getColumnIndex("score"));
			}
		}catch(Exception e){
		}
		if(cursor!=null){
			cursor.close();
		}
		return score;
	}
	
	/**
	 * Builds a type 2 question that shows the meaning and offers words. It follows the same stages
	 * as the word-to-meaning builder, but the distractors are w_text values and the correct option
	 * is the vocab text itself.
	 */
	private static  QuestionSelection queryForChinese2EnglishFromDB(String vocabMeaningSql){
		QuestionSelection qs = null;
		Cursor cursor = null;
		long meaning_id=0;
		String property=null;
		String meaning=null;
		long vocab_id=0;
		int level_id=0;
		try{
			String[] selectionArgs = new String[0];
			cursor = SdkDBUtils.getInstance().rawQuery(sdk_db_type_3,vocabMeaningSql, selectionArgs);
			if(cursor!=null&&cursor.moveToFirst()){
				qs = new QuestionSelection();
				meaning_id = cursor.getLong(cursor.getColumnIndex(VM_COLUMN_ID));
				qs.setMeaning_id(meaning_id);
				level_id = cursor.getInt(cursor.getColumnIndex(VML_COLUMN_LEVEL_ID));
				qs.setLevel_id(level_id);
				vocab_id = cursor.getLong(cursor.getColumnIndex(VM_COLUMN_VOCAB_ID));
				qs.setVocab_id(vocab_id);
				property = cursor.getString(cursor.getColumnIndex(VM_COLUMN_PROPERTY));
				meaning = cursor.getString(cursor.getColumnIndex(VM_COLUMN_MEANING));
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
				cursor=null;
			}
		}

		if(qs==null){
			LogUtils.printLoge_q("===>没有获取到词汇意思信息...");
			return qs;
		}
		int w_type=0;
		String keyWord = null;
		try{
			String[] selectionArgs = new String[]{String.valueOf(vocab_id)};
			cursor = SdkDBUtils.getInstance().rawQuery(sdk_db_type_3, GET_VOCAB_SQL, selectionArgs);
			if(cursor!=null&&cursor.moveToFirst()){
				qs.setLang_id(cursor.getInt(cursor.getColumnIndex("lang_id")));
				w_type=cursor.getInt(cursor.getColumnIndex("w_type"));
				qs.setW_type(w_type);
				keyWord = cursor.getString(cursor.getColumnIndex("w_text"));
				qs.setKeyWord(keyWord);
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
				cursor=null;
			}
		}
	
		// As in the other builder, a missing vocab entry returns the object with ids only.
		if(keyWord==null){
			LogUtils.printLoge_q("===>没有获取到词汇信息...");
			return qs;
		}
		List<String> answers = new ArrayList<String>();
		try{
			if(property==null||"null".equalsIgnoreCase(property)){
				String[] selectionArgs = new String[4];
				selectionArgs[0]=String.valueOf(level_id);
				selectionArgs[1]=String.valueOf(vocab_id);
				selectionArgs[2]=meaning;
				selectionArgs[3]=String.valueOf(w_type);
				cursor = SdkDBUtils.getInstance().rawQuery(sdk_db_type_3, GET_RANDOM_VOCAB_NULL_PROPERTY_SQL, selectionArgs);
			}else{
				String[] selectionArgs = new String[5];
				selectionArgs[0]=String.valueOf(level_id);
				selectionArgs[1]=String.valueOf(property);
				selectionArgs[2]=String.valueOf(vocab_id);
				selectionArgs[3]=meaning;
				selectionArgs[4]=String.valueOf(w_type);
				cursor = SdkDBUtils.getInstance().rawQuery(sdk_db_type_3, GET_RANDOM_VOCAB_SQL, selectionArgs);
			}
			
			if(cursor!=null&&cursor.moveToFirst()){
				do{
					String w_text = cursor.getString(cursor.getColumnIndex("w_text"));
					answers.add(w_text);
				}while(cursor.moveToNext());
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
				cursor=null;
			}
		}
		// Tops up word distractors to three from entries with a different property, using the same
		// parameter order as the meaning version.
		if(answers.size()<3){
			int dist=3-answers.size();
			StringBuffer tempSql = new StringBuffer();
			tempSql.append(GET_RANDOM_ALL_VOCAB_SQL).append(" group by random() limit ").append(dist);
			try{
				String[] selectionArgs = new String[4];
				selectionArgs[0]=String.valueOf(level_id);
				selectionArgs[1]=String.valueOf(property);
				selectionArgs[2]=String.valueOf(vocab_id);
				selectionArgs[3]=String.valueOf(w_type);
				cursor = SdkDBUtils.getInstance().rawQuery(sdk_db_type_3, tempSql.toString(), selectionArgs);
				if(cursor!=null&&cursor.moveToFirst()){
					do{
						String w_text = cursor.getString(cursor.getColumnIndex("w_text"));
						answers.add(w_text);
					}while(cursor.moveToNext());
				}
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				if(cursor!=null){
					cursor.close();
				}
			}
		}
		// The property prefix goes into the question text, not the options, so the word options
		// are compared without it.
		buildAnswers(qs, keyWord, answers);
		qs.setQuestion(new StringBuilder(filterNull(property)).append(meaning).toString());
		qs.setCorrectAnswer(keyWord);
		qs.setScore(getScore(meaning_id));
		qs.setQuestion_type(2);
		return qs;
	}

	
	
	
	/**
	 * Word-option counterpart of the four-argument buildAnswers. The correct word goes in random
	 * slot px, and the other slots take list entries in order, repeating the last one when the
	 * list is short.
	 */
	private static void buildAnswers(QuestionSelection qs, String keyWord,
			List<String> answers) {
		int px = new Random().nextInt(4);
		int j=0;
		String answer = null;
		for(int i=0;i<4;i++){
			if(px==i){
				switch(i){
				case 0:
					qs.setAnswerA(keyWord);
					break;
				case 1:
					qs.setAnswerB(keyWord);
					break;
				case 2:
					qs.setAnswerC(keyWord);
					break;
				case 3:
					qs.setAnswerD(keyWord);
					break;
				}
			}else{
				if(answers.size()>j){
					answer=answers.get(j);
					j++;
				}
				switch(i){
				case 0:
					qs.setAnswerA(answer);
					break;
				case 1:
					qs.setAnswerB(answer);
					break;
				case 2:
					qs.setAnswerC(answer);
					break;
				case 3:
					qs.setAnswerD(answer);
					break;
				}
			}
		}
	
	}

	

	/**
	 * Draws a score among new records in the window chosen by baseNum (1 today, 2 yesterday, 3
	 * older), weighted by getStarMul times count. Returns -1 when the window has no matching rows.
	 */
	private static int getTrainRecordRandomBaseStarScore(int baseNum) {
		 int score=-1;
		 
		 Map<Integer,Integer> starMap = new HashMap<Integer,Integer>();
		 
		 StringBuffer trainRecordSql =new StringBuffer(GET_BASE_STAR_SQL);
		 switch(baseNum){
		 case 1:// 当天
			try {
				trainRecordSql.append(" and tr.").append("add_time").append(">='").append(DateUtils.beforeTimeMillis()).append("'");
				trainRecordSql.append(" and tr.").append("add_time").append("<='").append(DateUtils.afterTimeMillis()).append("'");
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			trainRecordSql.append(" group by vi.").append("score");
			break;
		 case 2:// 昨天
			try {
				trainRecordSql.append(" and tr.").append("add_time").append(">='").append(DateUtils.beforeYesTimeMillis()).append("'");
				trainRecordSql.append(" and tr.").append("add_time").append("<='").append(DateUtils.beforeTimeMillis()).append("'");
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			trainRecordSql.append(" group by vi.").append("score");
			break;
		 case 3:// <=前天
			try {
				trainRecordSql.append(" and tr.").append("add_time").append("<='").append(DateUtils.beforeYesTimeMillis()).append("'");
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			trainRecordSql.append(" group by vi.").append("score");
			break;
		 default:
			LogUtils.printLoge_q("===>没有获取到训练题库信息...");
			break;
		 }
		 // Ascending order gives the running totals in score order as the map is filled.
		 trainRecordSql.append(" order by vi.").append("score").append(" asc ");
		 
		 Cursor cursor = null;
		 int totalSize=0;
		 try{
			 String[] selectionArgs = new String[0];
			 cursor = SdkDBUtils.getInstance().rawQuery(sdk_db_type_3, trainRecordSql.toString(), selectionArgs);
			 if(cursor!=null&&cursor.moveToFirst()){
				 int score_local=0;
				 int num =0;
				 do{
					score_local = cursor.getInt(cursor.getColumnIndex("score"));
					num = cursor.getInt(cursor.getColumnIndex("num"));
					// Example: counts {0:4, 1:3, 3:2} give totals 4, 4+3*2=10 and 10+2*10=30, so a
					// draw below 30 falls on score 3 in two thirds of cases.
					totalSize+=getStarMul(score_local)*num;
					starMap.put(score_local, totalSize);
				 }while(cursor.moveToNext());
			 }
		 }catch(Exception e){
		 }
		 if(cursor!=null){
			 cursor.close();
		 }
		 if(totalSize>0){
			 int randomNum = new Random().nextInt(totalSize);
			 score = getOdds(starMap,randomNum);
		 }else{
			 LogUtils.printLoge_q("===>没有获取到级别信息...");
		 }
		 return score;
	}
	
	
	/**
	 * 按累计权重返回随机数所落入区间的键，map 的值为各键的累计上限
	 * @param map
	 * @param pos    随机数
	 * @return 
	 */        
	private static int getOdds(Map<Integer, Integer> map, int pos) {
		int score=0;
		Set<Integer> sets = map.keySet();
		// Returns the first key, in keySet iteration order, whose cumulative bound exceeds pos, or
		// 0 if none does. With bounds {0:4, 1:10, 3:30} visited in ascending order, a pos of 12
		// gives score 3.
		for(Integer key:sets){
			if(pos<map.get(key)){
				score=key;
				break;
			}
		}
	    return score;
	} 
	
	/**
	 * Weight per score: 0 gives 1, 1 gives 2, 2 gives 5 and 3 gives 10. Any other score falls back
	 * to 1.
	 */
	private static int getStarMul(int score){
		int mul=1;
		switch(score){
		case 0:
			mul=1;
			break;
		case 1:
			mul=2;
			break;
		case 2:
			mul=5;
			break;
		case 3:
			mul=10;
			break;
		}
		return mul;
	}

	/**
	 * Builds a list with 7 entries of 1 if today's window has new records, 2 entries of 2 for
	 * yesterday's window, and 1 entry of 3 for older records. One entry is then drawn at random.
	 * Example: with today and older present, the list has 8 entries and today wins with
	 * probability 7/8. Returns 0 when the list is empty.
	 */
	private static int getTrainRecordRandomBaseNumber(){
		int baseNumber=0;
		List<Integer> trainRecordList = new ArrayList<Integer>();
		Cursor cursor = null;
		try{
			String[] selectionArgs = new String[]{DateUtils.beforeTimeMillis(),DateUtils.afterTimeMillis()};
			cursor = SdkDBUtils.getInstance().rawQuery(sdk_db_type_3, COUNT_TRAINRECORD_SQL, selectionArgs);
			if(cursor!=null&&cursor.moveToFirst()){
				int count = cursor.getInt(cursor.getColumnIndex("num"));
				if(count>0){
					for(int k=0;k<7;k++){// 当天的占7份
						trainRecordList.add(1);
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
				cursor=null;
			}
		}
		try{
			// Yesterday's window runs from beforeYesTimeMillis() to beforeTimeMillis(), the same
			// pair used by the case 2 filters.
			String[] selectionArgs = new String[]{DateUtils.beforeYesTimeMillis(),DateUtils.beforeTimeMillis()};
			cursor = SdkDBUtils.getInstance().rawQuery(sdk_db_type_3, COUNT_TRAINRECORD_SQL, selectionArgs);
			if(cursor!=null&&cursor.moveToFirst()){
				int count = cursor.getInt(cursor.getColumnIndex("num"));
				if(count>0){
					for(int k=0;k<2;k++){// 昨天的占2份
						trainRecordList.add(2);
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
				cursor=null;
			}
		}
		try{
			String[] selectionArgs = new String[]{DateUtils.beforeYesTimeMillis()};
			cursor = SdkDBUtils.getInstance().rawQuery(sdk_db_type_3, COUNT_BEFORE_TRAINRECORD_SQL, selectionArgs);
			if(cursor!=null&&cursor.moveToFirst()){
				int count = cursor.getInt(cursor.getColumnIndex("num"));
				if(count>0){
					for(int k=0;k<1;k++){// <=前天的占1份
						trainRecordList.add(3);
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		int size = trainRecordList.size();
		if(size>0){
			int randomNum =  new Random().nextInt(size);
			baseNumber=trainRecordList.get(randomNum);
		}
		return baseNumber;
	}
	
	
	/**
	 * 新词库选词
	 */
	public static  QuestionSelection getNewBank() {
		QuestionSelection qs = null;
		try {
			// A meaning id of -1 sends queryForWord to getNewVocabMeaningSql.
			qs = queryForWord(-1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(qs!=null){
			// selectionNew 1 tells callers this question did not come from a stored training
			// record.
			qs.setSelectionNew(1);
		}else{
			LogUtils.printLoge_q("===>没有获取到词库信息..");
		}
		return qs;
	}

	public static QuestionSelection  getReviewTrainQuestion() {
		//模糊题与错题结合
		StringBuffer trainRecordSql = new StringBuffer();
		trainRecordSql.append(REVIEW_TRAINRECORD_SQL);
		// A result of 1 limits the pick to wrong answers and 2 to score-3 meanings. A result of
		// -1, when both counts are zero, adds no filter, so the pick comes from every joined
		// record.
		int baseNumber = getReviewTrainRecordRandomBaseNumber();
		switch(baseNumber){
		case 1:
			trainRecordSql.append(" and tr.").append("is_correct").append("=0 ");
			break;
		case 2:
			trainRecordSql.append(" and vi.").append("score").append("=3 ");
			break;
		}
		trainRecordSql.append(" order by random() LIMIT 1 ");
		return getTrainQuestion(trainRecordSql.toString());
	}

	/**
	 * Weighs wrong answers (weight 2) against score-3 records (weight 3) by their joined counts
	 * and returns 1 or 2 by cumulative draw, or -1 when both counts are zero. Example: 4 wrong and
	 * 5 score-3 give bounds {1:8, 2:23}, so a draw below 8 picks 1. A record that is both wrong
	 * and score 3 is counted in both totals.
	 */
	private static int getReviewTrainRecordRandomBaseNumber(){
		Map<Integer,Integer> reviewMap  = new HashMap<Integer, Integer>();
		int num = 0;
		int totalSize = 0;
		// 错题
		StringBuffer countFaultSql = new StringBuffer();
		countFaultSql.append("select count(tr.").append("guid").append(") as num from ").append(CeUserTrainRecordColumn.getTableName()).append(" tr,").append(CeUserVocabImportanceColumn.getTableName()).append(" vi ");
		countFaultSql.append(" where tr.").append("meaning_id").append("=vi.").append("meaning_id");
		countFaultSql.append(" and tr.").append("is_correct").append("=0 ");
		num = getCount(countFaultSql.toString(), null);
		totalSize+=getReviewMul(1)*num;
		reviewMap.put(1, totalSize);
		//模糊题
		StringBuffer countScoreSql = new StringBuffer();
		countScoreSql.append("select count(tr.").append("guid").append(") as num from ").append(CeUserTrainRecordColumn.getTableName()).append(" tr,").append(CeUserVocabImportanceColumn.getTableName()).append(" vi ");
		countScoreSql.append(" where tr.").append("meaning_id").append("=vi.").append("meaning_id");
		countScoreSql.append(" and vi.").append("score").append("=3 ");
		num = getCount(countScoreSql.toString(), null);
		totalSize+=getReviewMul(2)*num;
		reviewMap.put(2, totalSize);
		int baseNumber = -1;
		if(totalSize>0){
			int randomNum =  new Random().nextInt(totalSize);
			baseNumber=getOdds(reviewMap,randomNum);
		}
		return baseNumber;
	}
	
	/**
	 * Review weights: type 1 gives 2, type 2 gives 3, and any other type gives 1.
	 */
	private static int getReviewMul(int type){
		int mul=1;
		switch(type){
		case 1:// 错题
			mul=2;
			break;
		case 2:// 模糊题
			mul=3;
			break;
		}
		return mul;
	}
}
