/*
 * Builds the question set for a vocabulary PK match, either by fetching an existing match from the
 * server or by generating questions from the local vocabulary database. loadCompoundData chooses
 * the path from pk_id and starts one of two AsyncTasks. Each task does its work in doInBackground,
 * passes the resulting PkCompoundData to LoadPkInfoListener.loadData in onPostExecute, and then
 * reports a ResType through callback via its own Handler. Local generation reads the chosen
 * levels, samples meaning rows, and turns each row into a word-to-meaning or meaning-to-word
 * question: one correct option plus up to three distractors, with the correct one placed in a
 * random slot.
 */
package cn.com.sollelor.obbetia.db.extend.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.com.sollelor.obbetia.bean.PkAnswerInfo;
import cn.com.sollelor.obbetia.bean.PkCompoundData;
import cn.com.sollelor.obbetia.bean.PkQuestionInfo;
import cn.com.sollelor.obbetia.bean.URLs;
import cn.com.sollelor.obbetia.db.SdkDBUtils;
import cn.com.sollelor.obbetia.db.extend.CeLangLevelRelationColumn;
import cn.com.sollelor.obbetia.db.extend.CeVocabColumn;
import cn.com.sollelor.obbetia.db.extend.CeVocabMeaningColumn;
import cn.com.sollelor.obbetia.db.extend.CeVocabMeaningLevelColumn;
import cn.com.sollelor.obbetia.db.extend.CeVocabPhoneticColumn;
import cn.com.sollelor.obbetia.result.PKUserResult;
import cn.com.sollelor.obbetia.result.PkInfoRsp;
import cn.com.sollelor.obbetia.result.Question;
import cn.com.sollelor.obbetia.utils.HttpToolKit;
import cn.com.sollelor.obbetia.utils.JsonUtils;
import cn.com.sollelor.obbetia.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * pk工具类
 */
public class CePkAnalyseUtils {
	
	/**
	 * Sets the number of meaning rows sampled for a locally generated match, and the number of
	 * blank answer entries added to each side of it.
	 */
	private static final int PK_LIST_SIE=10;//题目数量
	
	/**
	 * These aliases name the columns of the sampling query in getWordDataList so that its cursor
	 * reads do not depend on the joined tables' own column names.
	 */
	private static final String VM_COLUMN_ID = "vm_column_id";
	private static final String VML_COLUMN_LEVEL_ID = "vml_column_level_id";
	private static final String VM_COLUMN_VOCAB_ID = "vm_column_vocab_id";
	private static final String VM_COLUMN_PROPERTY = "vm_column_property";
	private static final String VM_COLUMN_MEANING = "vm_column_meaning";
	
	/**
	 * Passed as the first argument to every SdkDBUtils.rawQuery call in this class.
	 */
	private static final int sdk_db_type_3=3;
	/**
	 * Shared by setCePklistQuesiton, which picks the question direction, and by both buildAnswers
	 * overloads, which pick the slot for the correct answer.
	 */
	private static Random random = new Random();
	//获取单词的sql
	private static final String GET_VOCAB_SQL="select * from " + CeVocabColumn.getTableName() + " where id=?";
	//获取随机释义的sql
	private static final String GET_RANDOM_VOCABMEANING_SQL="select distinct(meaning) from " +
			CeVocabMeaningColumn.getTableName()+" vm,"+
			CeVocabColumn.getTableName()+" v,"+
			CeVocabMeaningLevelColumn.getTableName()+
			" vml where vml.level_id=? and vm.property=? and vm.vocab_id!=? and vm.meaning!=?  and vm.vocab_id=v.id and v.w_type=? and vml.meaning_id=vm.id group by random() limit 3";
	//获取随机释义的sql
	private static final String GET_RANDOM_VOCABMEANING_NULL_SQL="select distinct(meaning) from " +
			CeVocabMeaningColumn.getTableName()+" vm,"+
			CeVocabColumn.getTableName()+" v,"+
			CeVocabMeaningLevelColumn.getTableName()+
			" vml where vml.level_id=? and vm.property is null and vm.vocab_id!=? and vm.meaning!=?  and vm.vocab_id=v.id and v.w_type=? and vml.meaning_id=vm.id group by random() limit 3";
	//获取所有随机释义的sql
	private static final String GET_RANDOM_ALL_VOCABMEANING_SQL="select distinct(meaning) from " +
			CeVocabMeaningColumn.getTableName()+" vm,"+
			CeVocabColumn.getTableName()+" v,"+
			CeVocabMeaningLevelColumn.getTableName()+
			" vml where vml.level_id=? and vm.property!=? and vm.vocab_id!=?  and vm.vocab_id=v.id and v.w_type=? and vml.meaning_id=vm.id";
	//获取音标的sql
	private static final String GET_VOCAB_PHONETIC_SQL="select * from " + CeVocabPhoneticColumn.getTableName() + " where vocab_id=?";
	//获取随机单词的sql
	private static final String GET_RANDOM_VOCAB_SQL="select distinct(w_text) from " +
	CeVocabMeaningColumn.getTableName()+" vm,"+
	CeVocabColumn.getTableName()+" v,"+
	CeVocabMeaningLevelColumn.getTableName()+
	" vml where vml.level_id=? and vm.property=? and vm.vocab_id!=? and vm.meaning!=?  and vm.vocab_id=v.id and v.w_type=? and vm.id=vml.meaning_id group by random() limit 3";
	//获取随机单词的sql
	private static final String GET_RANDOM_VOCAB_NULL_SQL="select distinct(w_text) from " +
	CeVocabMeaningColumn.getTableName()+" vm,"+
	CeVocabColumn.getTableName()+" v,"+
	CeVocabMeaningLevelColumn.getTableName()+
	" vml where vml.level_id=? and vm.property is null and vm.vocab_id!=? and vm.meaning!=?  and vm.vocab_id=v.id and v.w_type=? and vm.id=vml.meaning_id group by random() limit 3";
	//获取所有随机单词的sql
	private static final String GET_RANDOM_ALL_VOCAB_SQL="select distinct(w_text) from " +
	CeVocabMeaningColumn.getTableName()+" vm,"+
	CeVocabColumn.getTableName()+" v,"+
	CeVocabMeaningLevelColumn.getTableName()+
	" vml where vml.level_id=? and vm.property!=? and vm.vocab_id!=?  and vm.vocab_id=v.id and v.w_type=? and vm.id=vml.meaning_id";
	//获取词汇等级的sql
	private static final String GET_CELANGLEVELRELATION_SQL="select * from "+CeLangLevelRelationColumn.getTableName()+" where level_choose=1";
	
	/**
	 * A positive pk_id loads that match from the server. Zero or a negative value builds a new
	 * local match instead, and the context is not used on that path.
	 */
	public static void loadCompoundData(Context context, long pk_id, LoadPkInfoListener listener){
		if(pk_id>0){
			loadPKQuestionInfo(context, pk_id, listener);
		}else{
			makePKQuestionInfo( listener);
		}
	}
	
	
	
	@TargetApi(11)
	public static void loadPKQuestionInfo(Context context, long pk_id, LoadPkInfoListener listener){
		// From API 11 on, plain execute() runs AsyncTasks serially, so executeOnExecutor with
		// THREAD_POOL_EXECUTOR lets this load run alongside other tasks. Older devices fall back
		// to execute().
		if (Build.VERSION.SDK_INT >= 11) {
			new LoadingPkInfoTask(context,pk_id, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}else {
			new LoadingPkInfoTask(context,pk_id, listener).execute();
		}
	}
	
	
	@TargetApi(11)
	public static void makePKQuestionInfo( LoadPkInfoListener listener){
		// Uses the same API-level split as loadPKQuestionInfo so that local generation also runs
		// on the thread pool where it is available.
		if (Build.VERSION.SDK_INT >= 11) {
			new MakingPkInfoTask(listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}else {
			new MakingPkInfoTask(listener).execute();
		}
	}
	
	/**
	 * Runs on the task's background thread. An empty level string from getLevelIds means
	 * getWordDataList samples from all levels. Questions are appended to pkData.listQuesiton in
	 * sampling order, so the list can hold fewer than PK_LIST_SIE entries when the database
	 * returns fewer rows.
	 */
	private static void setCePklistQuesiton(PkCompoundData pkData){
		String levelIds = getLevelIds();
		List<WordData> wds = getWordDataList(levelIds);
		for (int i = 0; i < wds.size(); i++) {
			WordData wd = wds.get(i);
			// nextInt(2) gives 0 or 1 with equal odds. A 1 makes a word-to-meaning question and a
			// 0 makes a meaning-to-word question.
			int baseNum=random.nextInt(2);
			if(baseNum>0){
				pkData.listQuesiton.add(queryForEnglish2ChineseFromDB(wd));
			}else{
				pkData.listQuesiton.add(queryForChinese2EnglishFromDB(wd));			
			}
		}	
	}
	
	
	private static String filterNull(String filterStr){
		// Both a real null and the literal text "null" (in any case) become an empty string. Other
		// values are trimmed, so " n. " becomes "n.".
		return filterStr == null || "null".equalsIgnoreCase(filterStr)?"":filterStr.trim();
	}
	
	
	/**
	 * 查看英译中词义
	 */
	private static PkQuestionInfo queryForEnglish2ChineseFromDB(WordData wd) {
		// A question whose vocab row cannot be found is still returned, carrying only the
		// 20-second limit and no text or options.
		PkQuestionInfo pkQuestionInfo = new PkQuestionInfo();
		pkQuestionInfo.nLimitSec=20;
		if (wd != null){
			Cursor cursor = null;
			int w_type=0;
			String keyWord = null;
			String [] argsSingle =  new String[1];
			try {
				argsSingle[0] = String.valueOf(wd.vocab_id);
				// Reads the word's w_type and w_text. The w_type is reused below so that
				// distractors come only from words of the same type.
				cursor = SdkDBUtils.getInstance().rawQuery(sdk_db_type_3,GET_VOCAB_SQL, argsSingle);
				if (cursor != null && cursor.moveToFirst()) {
					w_type = cursor.getInt(cursor.getColumnIndex("w_type"));
					keyWord = cursor.getString(cursor.getColumnIndex("w_text"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The cursor is closed and cleared before the variable is reused for the distractor
			// query. Otherwise the first cursor would be left open.
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
			if(keyWord==null){
				LogUtils.printLoge_q("===>没有获取到词汇信息...");
			}else{
				List<String> answers=new ArrayList<String>();
				String [] argsRandom =  new String[5];
				try {
					// A property that is null or the text "null" cannot be matched with "=?". The
					// IS NULL variant of the query takes one argument fewer, so the argument array
					// is rebuilt with four slots.
					if(wd.property!=null&&!"null".equalsIgnoreCase(wd.property)){
						argsRandom[0] = String.valueOf(wd.level_id);
						argsRandom[1] = String.valueOf(wd.property);
						argsRandom[2] = String.valueOf(wd.vocab_id);
						argsRandom[3] = wd.meaning;
						argsRandom[4] = String.valueOf(w_type);
						// Asks for up to three distinct meanings at the same level and with the
						// same property, taken from other vocab rows of the same w_type and
						// differing from the correct meaning.
						cursor = SdkDBUtils.getInstance().rawQuery(sdk_db_type_3,GET_RANDOM_VOCABMEANING_SQL, argsRandom);
					}else{
						argsRandom = new String[4];
						argsRandom[0] = String.valueOf(wd.level_id);
						argsRandom[1] = String.valueOf(wd.vocab_id);
						argsRandom[2] = wd.meaning;
						argsRandom[3] = String.valueOf(w_type);
						cursor = SdkDBUtils.getInstance().rawQuery(sdk_db_type_3,GET_RANDOM_VOCABMEANING_NULL_SQL, argsRandom);
					}
					if (cursor != null && cursor.moveToFirst()) {
						do {
							String meaing = cursor.getString(cursor.getColumnIndex("meaning"));
							answers.add(meaing);
						} while (cursor.moveToNext());
					}
					} catch (Exception e) {
						e.printStackTrace();
					}
				if (cursor != null) {
					cursor.close();
					cursor = null;
					}
				// Tops up the distractors when fewer than three came back. Example: one meaning
				// found gives dist = 2, so " group by random() limit 2" is appended to the query,
				// which looks for meanings whose property differs from this word's.
				if (answers.size() < 3) {
					int dist = 3 - answers.size();
					StringBuffer tempSql = new StringBuffer();
					tempSql.append(GET_RANDOM_ALL_VOCABMEANING_SQL).append(" group by random() limit ").append(dist);
					try {
						String [] paramArgs =  new String[4];
						paramArgs[0] = String.valueOf(wd.level_id);
						// String.valueOf turns a null property into the text "null", which is what
						// gets bound here.
						paramArgs[1] = String.valueOf(wd.property);
						paramArgs[2] = String.valueOf(wd.vocab_id);
						paramArgs[3] = String.valueOf(w_type);
						cursor = SdkDBUtils.getInstance().rawQuery(sdk_db_type_3,tempSql.toString(), paramArgs);
						if (cursor != null && cursor.moveToFirst()) {
							do {
								String meaing = cursor.getString(cursor.getColumnIndex("meaning"));
								answers.add(meaing);
							} while (cursor.moveToNext());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (cursor != null) {
						cursor.close();
						}
				}
				// Every option, including any from the top-up query, is prefixed with this word's
				// filtered property. The correct answer is built the same way, so it compares
				// equal to its own option text.
				buildAnswers(pkQuestionInfo,filterNull(wd.property),wd.meaning, answers);
				pkQuestionInfo.strQuestion=keyWord;
				pkQuestionInfo.strCorrectAnswer=filterNull(wd.property)+wd.meaning;
			}
		}
		return pkQuestionInfo;
	}
	

	
	/**
	 * 
	 * 获取单词音标
	 */
	private static String getVocabPhonetic(long vocab_id){
		// For each phonetic row of the vocab, appends the filtered pronounce value followed by the
		// phonetic value, with no separator. An exception is swallowed, so the result holds
		// whatever was appended before it, possibly an empty string.
		StringBuffer  phonetics=new StringBuffer();
		Cursor cursor=null;
		String [] argsSingle =  new String[1];
		try {
			argsSingle[0] = String.valueOf(vocab_id);
			cursor = SdkDBUtils.getInstance().rawQuery(sdk_db_type_3,GET_VOCAB_PHONETIC_SQL, argsSingle);
			if (cursor != null&&cursor.moveToFirst()){
				do{
					String pronounce = cursor.getString(cursor.getColumnIndex("pronounce"));
					phonetics.append(filterNull(pronounce));
					phonetics.append(cursor.getString(cursor.getColumnIndex("phonetic")));
				}while (cursor.moveToNext());
			}
		} catch (Exception e) {
		}
		if (cursor != null) {
			cursor.close();
		}
		return phonetics.toString();
	}
	
	
	/**	组装Answer**/
	private static void buildAnswers(PkQuestionInfo pkQuestionInfo,String property,String meaning, List<String> answers){
		String answer=null;
		// px (0–3) is the slot for the correct answer. The other slots take distractors in list
		// order, and j advances only while distractors remain.
		int px =random.nextInt(4);
		int j=0;
		for(int i=0;i<4;i++){
			if(px==i){
				switch (i) {
					case 0:
						pkQuestionInfo.strAnswerA=property+meaning;
						break;
					case 1:
						pkQuestionInfo.strAnswerB=property+meaning;
						break;
					case 2:
						pkQuestionInfo.strAnswerC=property+meaning;
						break;
					case 3:
						pkQuestionInfo.strAnswerD=property+meaning;
						break;
				}
			}else{
				// Once the list runs out, answer keeps its last value. With answers [x] and px = 0
				// this gives A = correct and B, C and D = property+x. With an empty list, answer
				// stays null, and Java string concatenation then yields property followed by
				// "null".
				if(answers.size()>j){
					answer= answers.get(j);
					j++;
				}
				// Example: with px = 2 and answers [x, y, z], the slots become A = x, B = y, C =
				// the correct meaning and D = z, each prefixed with property.
				switch (i) {
					case 0:
						pkQuestionInfo.strAnswerA=property+answer;
						break;
					case 1:
						pkQuestionInfo.strAnswerB=property+answer;
						break;
					case 2:
						pkQuestionInfo.strAnswerC=property+answer;
						break;
					case 3:
						pkQuestionInfo.strAnswerD=property+answer;
					break;
			}			
		}}
	}
	

	/**
	 * 查看中译英的单词
	 */
	private static PkQuestionInfo queryForChinese2EnglishFromDB(WordData wd) {
		// This mirrors queryForEnglish2ChineseFromDB, except that the question shows the property
		// and meaning while the options are the words' w_text values.
		PkQuestionInfo pkQuestionInfo = new PkQuestionInfo();
		pkQuestionInfo.nLimitSec=20;
		if (wd != null){
			Cursor cursor = null;
			int w_type=0;
			String keyWord = null;
			String [] argsSingle =  new String[1];
			try {
				argsSingle[0] = String.valueOf(wd.vocab_id);
				cursor = SdkDBUtils.getInstance().rawQuery(sdk_db_type_3,GET_VOCAB_SQL, argsSingle);
				if (cursor != null && cursor.moveToFirst()) {
					w_type = cursor.getInt(cursor.getColumnIndex("w_type"));
					keyWord = cursor.getString(cursor.getColumnIndex("w_text"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
			if(keyWord==null){
				LogUtils.printLoge_q("===>没有获取到词汇信息...");
			}else{
			List<String> answers=new ArrayList<String>();
			String [] argsRandom =  new String[5];
			try {
				if(wd.property!=null&&!"null".equalsIgnoreCase(wd.property)){
					argsRandom[0] = String.valueOf(wd.level_id);
					argsRandom[1] = String.valueOf(wd.property);
					argsRandom[2] = String.valueOf(wd.vocab_id);
					argsRandom[3] = wd.meaning;
					argsRandom[4] = String.valueOf(w_type);
					// Picks up to three distinct words that share this level, property and w_type,
					// belong to other vocab rows, and have a different meaning, to serve as wrong
					// options.
					cursor = SdkDBUtils.getInstance().rawQuery(sdk_db_type_3,GET_RANDOM_VOCAB_SQL, argsRandom);
				}else{
					argsRandom = new String[4];
					argsRandom[0] = String.valueOf(wd.level_id);
					argsRandom[1] = String.valueOf(wd.vocab_id);
					argsRandom[2] = wd.meaning;
					argsRandom[3] = String.valueOf(w_type);
					cursor = SdkDBUtils.getInstance().rawQuery(sdk_db_type_3,GET_RANDOM_VOCAB_NULL_SQL, argsRandom);
				}
				if (cursor != null && cursor.moveToFirst()) {
					do {
						String w_text = cursor.getString(cursor.getColumnIndex("w_text"));
						answers.add(w_text);
					} while (cursor.moveToNext());
				}
				} catch (Exception e) {
					e.printStackTrace();
				}
			if (cursor != null) {
				cursor.close();
				cursor = null;
				}
			// Uses the same top-up rule as the word-to-meaning path. It fetches 3 - answers.size()
			// more words whose property differs, with no property prefix added later.
			if (answers.size() < 3) {
				int dist = 3 - answers.size();
				StringBuffer tempSql = new StringBuffer();
				tempSql.append(GET_RANDOM_ALL_VOCAB_SQL).append(" group by random() limit ").append(dist);
				try {
					String [] paramArgs =  new String[4];
					paramArgs[0] = String.valueOf(wd.level_id);
					paramArgs[1] = String.valueOf(wd.property);
					paramArgs[2] = String.valueOf(wd.vocab_id);
					paramArgs[3] = String.valueOf(w_type);
					cursor = SdkDBUtils.getInstance().rawQuery(sdk_db_type_3,tempSql.toString(), paramArgs);
					if (cursor != null && cursor.moveToFirst()) {
						do {
							String w_text = cursor.getString(cursor.getColumnIndex("w_text"));
							answers.add(w_text);
						} while (cursor.moveToNext());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (cursor != null) {
					cursor.close();
					}
			}
			// Calls the three-argument buildAnswers overload, so options are plain words with no
			// property prefix, and strCorrectAnswer is set to the same keyWord placed among them.
			buildAnswers(pkQuestionInfo,keyWord,answers);
			pkQuestionInfo.strQuestion=filterNull(wd.property)+wd.meaning;
			pkQuestionInfo.strCorrectAnswer=keyWord;
			}
		}
		return pkQuestionInfo;
	}
	
	/**	组装Answer**/
	private static void buildAnswers(PkQuestionInfo pkQuestionInfo,String keyWord, List<String> answers){
		String answer=null;
		// Uses the same slot logic as the four-argument overload, but places keyWord and raw
		// distractors. An exhausted list repeats the last distractor, or leaves null when none
		// were found.
		int px =random.nextInt(4);
		int j=0;
		for(int i=0;i<4;i++){
			if(px==i){
				switch (i) {
					case 0:
						pkQuestionInfo.strAnswerA=keyWord;
						break;
					case 1:
						pkQuestionInfo.strAnswerB=keyWord;
						break;
					case 2:
						pkQuestionInfo.strAnswerC=keyWord;
						break;
					case 3:
						pkQuestionInfo.strAnswerD=keyWord;
						break;
				}
			}else{
				if(answers.size()>j){
					answer= answers.get(j);
					j++;
				}
				switch (i) {
					case 0:
						pkQuestionInfo.strAnswerA=answer;
						break;
					case 1:
						pkQuestionInfo.strAnswerB=answer;
						break;
					case 2:
						pkQuestionInfo.strAnswerC=answer;
						break;
					case 3:
						pkQuestionInfo.strAnswerD=answer;
					break;
			}			
		}}
	}
	
	
	/**
	 * Holds one sampled row of meaning and level data. getWordDataList fills vocab_id, meaning_id,
	 * meaning, property and level_id from the aliased columns.
	 */
	public static class WordData {
		public long vocab_id;
		public String keyword;
		public long meaning_id;
		public String meaning;
		public String property;
		public int level_id;
	}
	
	/**
	 * Joins each meaning with its level links and picks PK_LIST_SIE rows in random order. Rows are
	 * not grouped by meaning, so a meaning linked to two of the chosen levels can be sampled
	 * twice.
	 */
	private static List<WordData> getWordDataList(String levelIds){
		List<WordData> wds = new ArrayList<WordData>();
		StringBuffer sql = new StringBuffer();
		sql.append("select vm.").append("id").append(" as ").append(VM_COLUMN_ID)
				.append(",vml.").append("level_id").append(" as ").append(VML_COLUMN_LEVEL_ID)
				.append(",vm.").append("vocab_id").append(" as ").append(VM_COLUMN_VOCAB_ID)
				.append(",vm.").append("property").append(" as ").append(VM_COLUMN_PROPERTY)
				.append(",vm.").append("meaning").append(" as ").append(VM_COLUMN_MEANING)
				.append(" from ").append(CeVocabMeaningColumn.getTableName()).append(" vm,")
				.append(CeVocabMeaningLevelColumn.getTableName()).append(" vml");
		sql.append(" where vml.").append("meaning_id").append("=vm.").append("id");
		// levelIds is concatenated into the SQL text as a comma-separated list such as "2,5,7".
		// When it is null or empty, the level filter is left off.
		if (levelIds != null && levelIds.length() > 0) {
			sql.append(" and vml.").append("level_id").append(" in(").append(levelIds).append(")");
		}
		sql.append(" order by random() limit ").append(PK_LIST_SIE);
		Cursor cursor = null;
		try {
			// No placeholders are used, because the level list is written directly into the SQL,
			// so an empty argument array is passed.
			String [] paramArgs =  new String[0];
			cursor = SdkDBUtils.getInstance().rawQuery(sdk_db_type_3,sql.toString(), paramArgs);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					WordData wd = new WordData();
					wd.meaning_id = cursor.getLong(cursor.getColumnIndex(VM_COLUMN_ID));
					wd.level_id = cursor.getInt(cursor.getColumnIndex(VML_COLUMN_LEVEL_ID));
					wd.vocab_id =cursor.getLong(cursor.getColumnIndex(VM_COLUMN_VOCAB_ID));
					wd.property = cursor.getString(cursor.getColumnIndex(VM_COLUMN_PROPERTY));
					wd.meaning = cursor.getString(cursor.getColumnIndex(VM_COLUMN_MEANING));
					wds.add(wd);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (cursor != null) {
			cursor.close();
		}
		return wds;
	}
	
	/**
	 * Collects level_id from every relation row with level_choose = 1. Example: rows 2, 5 and 7
	 * build "2,5,7,", and the trailing comma is then removed. No rows, or an exception, gives an
	 * empty string.
	 */
	private static String getLevelIds() {
		StringBuffer sb = new StringBuffer();
		Cursor cursor=null;
		try {
			String [] paramArgs =  new String[0];
			cursor = SdkDBUtils.getInstance().rawQuery(sdk_db_type_3,GET_CELANGLEVELRELATION_SQL, paramArgs);
			if(cursor!=null&&cursor.moveToFirst()){
				do {
					int level_id = cursor.getInt(cursor.getColumnIndex("level_id"));
					sb.append(level_id).append(",");
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
		} finally {
			// The finally block closes the cursor even when the read loop throws.
			if (cursor != null) {
				cursor.close();
			}
		}
		if(sb.length()>0){
			sb.deleteCharAt(sb.length()-1);
		}
		return sb.toString();
	}
	
	/**
	 * Returns false when context is null or there is no active network. Otherwise it returns the
	 * active network's isAvailable().
	 */
	public static boolean isNetworkConnected(Context context) {
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}
	
	/**
	 * Both tasks call loadData first, from onPostExecute, and then callback(Success) through their
	 * Handler. On the failure paths only callback is called, with an error ResType.
	 */
	public interface LoadPkInfoListener {
		void loadData(final PkCompoundData pkData);
		public enum ResType {
			NetWorkError,
			ServiceError,
			DataError,
			Success,
		}

		void callback(ResType success);
	}
	
	/**
	 * Fetches an existing match from the server and maps its response into PkCompoundData.
	 */
	static class LoadingPkInfoTask extends AsyncTask<Void, Void, PkCompoundData> {
		LoadPkInfoListener listener;
		private long pk_id;
		private Context context;

		/**
		 * new Handler() binds to the Looper of the thread that builds the task, so callback runs
		 * on that thread. Codes 0–3 map in order to Success, NetWorkError, ServiceError and
		 * DataError.
		 */
		private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0: {
					if (listener != null) {
						listener.callback(LoadPkInfoListener.ResType.Success);
					}
				}
					break;
				case 1: {
					if (listener != null) {
						listener.callback(LoadPkInfoListener.ResType.NetWorkError);
					}
				}
					break;
				case 2: {
					if (listener != null) {
						listener.callback(LoadPkInfoListener.ResType.ServiceError);
					}
				}
					break;
				case 3: {
					if (listener != null) {
						listener.callback(LoadPkInfoListener.ResType.DataError);
					}
				}
					break;
				}
			}
		};

		public LoadingPkInfoTask(Context context,long pk_id, LoadPkInfoListener listener) {
			this.context = context;
			this.pk_id = pk_id;
			this.listener = listener;
		}

		@Override
		protected PkCompoundData doInBackground(Void... params) {
			PkCompoundData data = null;
			PkInfoRsp pkRsp = null;
			// Each failure sends its status code and leaves data null, which stops onPostExecute
			// from calling loadData or reporting Success.
			if(!isNetworkConnected(context)){
				handler.sendEmptyMessage(1);
			}else{
				try {
					JSONObject json = new JSONObject();
					json.put("pk_id", pk_id);
					LogUtils.printLogi_WEB_HQX(LoadingPkInfoTask.class, "pk_id:"+pk_id);
					String response = HttpToolKit.post(
							URLs.getUrlPkInfo(), json);
					LogUtils.printLogi_WEB_HQX(LoadingPkInfoTask.class, "response:"+response);
					if (!TextUtils.isEmpty(response)) {
						pkRsp = JsonUtils.getResult(response,PkInfoRsp.class);
					}
					// An empty response and one that JsonUtils could not parse are both reported
					// as NetWorkError (code 1). A parsed response with a non-zero res is reported
					// as ServiceError (code 2).
					if(pkRsp==null){
						handler.sendEmptyMessage(1);
					}else if(pkRsp.getRes()!=0){
						handler.sendEmptyMessage(2);
					}else{
						data=convert(pkRsp);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(3);
				}
			}
			return data;
		}

		
		
		/**
		 * The defier fills the left player and the challenger fills the right player. Questions
		 * and both players' results are copied in server order.
		 */
		private PkCompoundData convert(PkInfoRsp pkRsp){
			PkCompoundData pkData=new PkCompoundData();
			pkData.lPkID = pkRsp.getPk_id();
			//左边的数据
			pkData.playerLeft.strUserID = pkRsp.getDefier().getUser_id();
			pkData.playerLeft.strUsername =pkRsp.getDefier().getUsername();
			pkData.playerLeft.strNickname = pkRsp.getDefier().getNickname();
			pkData.playerLeft.strAvatarUrl =pkRsp.getDefier().getAvatar();
			pkData.playerLeft.nTotalScore =pkRsp.getDefier().getScore();
			pkData.playerLeft.nTotalTime =pkRsp.getDefier().getConsuming_time();
			//右边的数据
			pkData.playerRight.strUserID = pkRsp.getChallenger().getUser_id();
			pkData.playerRight.strUsername =pkRsp.getChallenger().getUsername();
			pkData.playerRight.strNickname = pkRsp.getChallenger().getNickname();
			pkData.playerRight.strAvatarUrl =pkRsp.getChallenger().getAvatar();
			pkData.playerRight.nTotalScore =pkRsp.getChallenger().getScore();
			pkData.playerRight.nTotalTime =pkRsp.getChallenger().getConsuming_time();
			//问题组装
			List<Question> questions = pkRsp.getQuestions();
			for(int i=0;i<questions.size();i++){
				Question question = questions.get(i);
				pkData.listQuesiton.add(convert(question));
			}
			//被挑战者答题组装
			List<PKUserResult> lResult = pkRsp.getDefier().getResults();
			for(int i=0;i<lResult.size();i++){
				PKUserResult lpkr = lResult.get(i);
				pkData.listAnswerLeft.add(convert(lpkr));
			}
			//挑战着者答题组装
			List<PKUserResult> rResult = pkRsp.getChallenger().getResults();
			for(int i=0;i<rResult.size();i++){
				PKUserResult rpkr = rResult.get(i);
				pkData.listAnswerRight.add(convert(rpkr));
			}	
			// Pads the challenger's answers with empty PkAnswerInfo entries up to the question
			// count. For example, 10 questions and 4 results give 6 blank entries. The defier's
			// list is not padded, and nothing is added when the challenger already has as many
			// results as there are questions.
			for(int i=rResult.size();i<questions.size();i++){
				PkAnswerInfo paif=new PkAnswerInfo();
				pkData.listAnswerRight.add(paif);
			}
			return pkData;
		}
		
		
		/**
		 * Copies one server question field by field, including its own time limit, unlike the
		 * fixed 20 seconds used for local questions.
		 */
		private PkQuestionInfo convert(Question question){
			PkQuestionInfo pkQuestion=new PkQuestionInfo();
			pkQuestion.strQuestionID=question.getQ_id();
			pkQuestion.strQuestion=question.getQuestion();
			pkQuestion.strAnswerA=question.getAnswer_a();
			pkQuestion.strAnswerB=question.getAnswer_b();
			pkQuestion.strAnswerC=question.getAnswer_c();
			pkQuestion.strAnswerD=question.getAnswer_d();
			pkQuestion.strCorrectAnswer=question.getCorrect_answer();
			pkQuestion.nLimitSec=question.getLimit_time();
			return pkQuestion;
		}
		/**
		 * Maps the selected answer, the hit flag, the time taken and the score of one player's
		 * answer.
		 */
		private PkAnswerInfo convert(PKUserResult pkr){
			PkAnswerInfo answerInfo=new PkAnswerInfo();
			answerInfo.strAnswer=pkr.getSel_answer();
			answerInfo.nResult = pkr.getHit();
			answerInfo.nConsueTime = pkr.getConsuming_time();
			answerInfo.nScore = pkr.getScore();
			return answerInfo;
		}

		@Override
		protected void onPostExecute(PkCompoundData data) {
			super.onPostExecute(data);
			if (data != null) {
				if (listener != null) {
					listener.loadData(data);
				}
				// The Success message is posted, so callback runs after loadData has returned.
				handler.sendEmptyMessage(0);
			}
		}
	}
	
	
	/**
	 * Builds a new local match with no server call.
	 */
	static class MakingPkInfoTask extends AsyncTask<Void, Void, PkCompoundData> {
		LoadPkInfoListener listener;

		/**
		 * Has the same code-to-ResType mapping as LoadingPkInfoTask. Only code 0 is sent from this
		 * task.
		 */
		private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0: {
					if (listener != null) {
						listener.callback(LoadPkInfoListener.ResType.Success);
					}
				}
					break;
				case 1: {
					if (listener != null) {
						listener.callback(LoadPkInfoListener.ResType.NetWorkError);
					}
				}
					break;
				case 2: {
					if (listener != null) {
						listener.callback(LoadPkInfoListener.ResType.ServiceError);
					}
				}
					break;
				case 3: {
					if (listener != null) {
						listener.callback(LoadPkInfoListener.ResType.DataError);
					}
				}
					break;
				}
			}
		};

		public MakingPkInfoTask(LoadPkInfoListener listener) {
			this.listener = listener;
		}

		@Override
		protected PkCompoundData doInBackground(Void... params) {
			PkCompoundData pkData=new PkCompoundData();
			// -1 marks a match that was generated locally rather than loaded by id.
			pkData.lPkID=-1;
			//问题组装
			setCePklistQuesiton(pkData);
			//被挑战者答题组装
			for(int i=0;i<PK_LIST_SIE;i++){
				PkAnswerInfo paif=new PkAnswerInfo();
				pkData.listAnswerLeft.add(paif);
			}
			//挑战着者答题组装
			for(int i=0;i<PK_LIST_SIE;i++){
				PkAnswerInfo paif=new PkAnswerInfo();
				pkData.listAnswerRight.add(paif);
			}
			// The returned data is never null, so onPostExecute always calls loadData and then
			// reports Success.
			return pkData;
		}
		@Override
		protected void onPostExecute(PkCompoundData data) {
			super.onPostExecute(data);
			if (data != null) {
				if (listener != null) {
					listener.loadData(data);
				}
				handler.sendEmptyMessage(0);
			}
		}
	}
	
}
