/*
 * Computes per-level word mastery statistics and samples words by mastery status from the third
 * SDK database. A word's status in a level comes from comparing its meanings in the meaning-level
 * table with its score rows in the user importance table. Statuses 1 to 3 are words whose meanings
 * all have scores above 0 and whose highest score equals the status. Status 4 is every other word
 * of that level. getLevelMasterInfo combines name maps, total counts and status-1 counts into one
 * entry per chosen level. getWordImportance first picks a random set of word ids for a status,
 * then loads those words with all their meanings and scores.
 */
package cn.com.sollelor.obbetia.db.extend.utils;

import android.database.Cursor;

import cn.com.sollelor.obbetia.bean.LevelMasterInfo;
import cn.com.sollelor.obbetia.bean.MeaningImportance;
import cn.com.sollelor.obbetia.bean.WordImportance;
import cn.com.sollelor.obbetia.db.SdkDBUtils;
import cn.com.sollelor.obbetia.db.extend.CeLangColumn;
import cn.com.sollelor.obbetia.db.extend.CeLangLevelColumn;
import cn.com.sollelor.obbetia.db.extend.CeLangLevelRelationColumn;
import cn.com.sollelor.obbetia.db.extend.CeUserVocabImportanceColumn;
import cn.com.sollelor.obbetia.db.extend.CeVocabColumn;
import cn.com.sollelor.obbetia.db.extend.CeVocabMeaningColumn;
import cn.com.sollelor.obbetia.db.extend.CeVocabMeaningLevelColumn;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CeVocabStatusUtils {


	/**
	 * Database selector used by every query in this class.
	 */
	private static final int sdk_db_type_3=3;
	/**
	 * Selects only the relation rows with level_choose=1, so unchosen levels never appear in the
	 * result.
	 */
	private static final String GET_LEVEL_MASTERINFO_SQL="" +
	"select * from "+CeLangLevelRelationColumn.getTableName()+" where level_choose=1";

	private static final String GET_LANG_MAP_SQL="select * from "+CeLangColumn.getTableName();
	private static final String GET_LANG_LEVEL_MAP_SQL="select * from "+CeLangLevelColumn.getTableName();

	public static List<LevelMasterInfo> getLevelMasterInfo(){
		List<LevelMasterInfo> lmis = new ArrayList<LevelMasterInfo>();
		Cursor cursor = null;
		try {
			String[] selectionArgs = new String[] {};
			cursor = SdkDBUtils.getInstance().rawQuery(sdk_db_type_3,GET_LEVEL_MASTERINFO_SQL, selectionArgs);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					// The column is read as "land_id" and stored as the language id.
					int land_id=cursor.getInt(cursor.getColumnIndex("land_id"));
					int level_id=cursor.getInt(cursor.getColumnIndex("level_id"));
					LevelMasterInfo lmi =new LevelMasterInfo();
					lmi.nLangID=land_id;
					lmi.nLevelID=level_id;
					lmis.add(lmi);
				} while (cursor.moveToNext());
			}

		} catch (Exception e) {	
			e.printStackTrace();
		}finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Names and counts are filled in only after the cursor is closed, because each helper
		// opens its own query. The two name maps are built once and shared by all entries.
		if(lmis.size()>0){
			Map<String,String> lang_map = getLangMap();
			Map<String,String> lang_level_map = getLangLevelMap();
			for(int i=0;i<lmis.size();i++){
				LevelMasterInfo lmi = lmis.get(i);
				// Keys are decimal text, e.g. language id 3 is looked up as "3". An id with no row
				// in the language table leaves the name null.
				lmi.strLangName = lang_map.get(String.valueOf(lmi.nLangID));
				lmi.strLevelName = lang_level_map.get(String.valueOf(lmi.nLevelID));
				lmi.nTotalNum = getVocabTotalCount(lmi.nLevelID);
				// The mastered count is the status-1 count, i.e. words whose meanings are all
				// scored and whose top score is 1.
				lmi.nMasterNum = getStatusCount(lmi.nLangID,lmi.nLevelID,1);
				
			}
		}

		return lmis;
	}
	
	
	private static Map<String,String> getLangMap(){
		Map<String,String> map =  new HashMap<String,String>();
		Cursor cursor = null;
		try {
			String[] selectionArgs = new String[] {};
			cursor = SdkDBUtils.getInstance().rawQuery(sdk_db_type_3,GET_LANG_MAP_SQL, selectionArgs);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					// The id is read as text so that it matches the String.valueOf keys used by
					// getLevelMasterInfo. A duplicate id keeps the name from the last row read.
					String lang_id=cursor.getString(cursor.getColumnIndex("id"));
					String name=cursor.getString(cursor.getColumnIndex("name"));
					map.put(lang_id, name);
				} while (cursor.moveToNext());
			}

		} catch (Exception e) {	
			e.printStackTrace();
		}finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return map;
	}
	
	private static Map<String,String> getLangLevelMap(){
		Map<String,String> map =  new HashMap<String,String>();
		Cursor cursor = null;
		try {
			String[] selectionArgs = new String[] {};
			cursor = SdkDBUtils.getInstance().rawQuery(sdk_db_type_3,GET_LANG_LEVEL_MAP_SQL, selectionArgs);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					String lang_id=cursor.getString(cursor.getColumnIndex("id"));
					String name=cursor.getString(cursor.getColumnIndex("level_name"));
					map.put(lang_id, name);
				} while (cursor.moveToNext());
			}

		} catch (Exception e) {	
			e.printStackTrace();
		}finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return map;
	}
	/**
	 * 获取总词汇量
	 * */
	private static final String GET_VOCAB_TOTAL_COUNT_SQL="" +
	"select count(distinct(vocab_id)) as num from "+CeVocabMeaningLevelColumn.getTableName()
	+" where level_id=? ";

	/**
	 * Counts distinct words (not meanings) linked to the level. It returns 0 when the level has no
	 * rows or the query fails.
	 */
	private static int getVocabTotalCount(int level_id){
		int count=0;
		Cursor cursor = null;
		try {
			String[] selectionArgs = new String[] { String.valueOf(level_id) };
			cursor = SdkDBUtils.getInstance().rawQuery(sdk_db_type_3,GET_VOCAB_TOTAL_COUNT_SQL, selectionArgs);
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
	 * Prefix for every column alias in GET_WORD_IMPORTANCE_SQL. The cursor lookups in
	 * setWordImportanceList build the same names from it, so an alias and its lookup must change
	 * together.
	 */
	private static final String PRE="gk";
	/**
	 * Ends open at "v.id in(": setWordImportanceList appends the comma-separated ids and the
	 * closing parenthesis. The only placeholder is the level_id in the join. Score comes from a
	 * scalar subquery, so a meaning with no importance row gets a NULL score.
	 */
	private static final String GET_WORD_IMPORTANCE_SQL=
		"select "
		+ "(select uvi.score from "+CeUserVocabImportanceColumn.getTableName()+" uvi where uvi.meaning_id=vm.id and uvi.level_id=vml1.level_id) as "+PRE+"score"
		+","+"vm.vocab_id as "+PRE+"vocab_id"
		+","+"vm.id as "+PRE+"id"
		+","+"v.w_text as "+PRE+"w_text"
		+","+"vm.meaning as "+PRE+"meaning"
		+","+"vm.property as "+PRE+"property"
		+" from "
		+CeVocabMeaningLevelColumn.getTableName()+" vml1,"
		+CeVocabMeaningColumn.getTableName()+" vm,"
		+CeVocabColumn.getTableName()+" v"
		+" where "
		+"v.id=vm.vocab_id and"
		+" vml1.meaning_id=vm.id and vml1.level_id=? and v.id in(";

	private static final String RANDOM_SQL=" order by random() limit ";

	/**
	 * 获取单词，limit 50
	 * */
	public static List<WordImportance> getWordImportance(int lang_id,int level_id,int status){
		// Samples at most 50 words.
		return getWordImportance(lang_id,level_id,status,50);
	}


	/**
	 * status 为 1~3 时：该级别下所有释义分数均大于0且最高分等于 status 的单词；
	 * status 为 4 时：该级别下其余的单词。随机取 count 个
	 * @param lang_id
	 * @param level_id
	 * @param status
	 * @param count
	 * @return
	 */
	public static List<WordImportance> getWordImportance(int lang_id,int level_id,int status,int count){

		List<WordImportance> wis = new ArrayList<WordImportance>();
		try {

			StringBuffer sbBuffer  = new StringBuffer();
			Cursor cursor=null;
			// Two level_id values fill the two placeholders of GET_STATUS_1_SQL, and three fill
			// the three placeholders of GET_STATUS_2_SQL.
			String[] selectionArgs = new String[] { String.valueOf(level_id)
					,String.valueOf(level_id)};
			String[] selectionArgs2 = new String[] { String.valueOf(level_id)
				,String.valueOf(level_id),String.valueOf(level_id)};
			switch (status) {
			case 1:
				// The status is appended directly as the value compared with max_score. For
				// example, status 2 gives "... and b.max_score=2 order by random() limit 50".
				cursor=SdkDBUtils.getInstance().rawQuery(sdk_db_type_3, GET_STATUS_1_SQL+status+" order by random() limit "+count, selectionArgs);
				break;
			case 2:
				cursor=SdkDBUtils.getInstance().rawQuery(sdk_db_type_3, GET_STATUS_1_SQL+status+" order by random() limit "+count, selectionArgs);
				break;
			case 3:
				cursor=SdkDBUtils.getInstance().rawQuery(sdk_db_type_3, GET_STATUS_1_SQL+status+" order by random() limit "+count, selectionArgs);
				break;
			case 4:
				cursor=SdkDBUtils.getInstance().rawQuery(sdk_db_type_3,GET_STATUS_2_SQL+" order by random() limit "+count, selectionArgs2);
				break;
			// Any other status leaves cursor null, so the method returns an empty list.
			default:
				break;
			}
			if(cursor!=null)
			if (cursor.moveToFirst()) {
				do{
				// Builds an id list such as "12,7,30" in the random order the query returned.
				sbBuffer.append(cursor.getInt(cursor.getColumnIndex("cvocab_id"))).
				append(",");
				}while(cursor.moveToNext());
			}
			
			if(cursor!=null)
				cursor.close();

			// The trailing comma is dropped before the ids go into the IN clause. With no ids, no
			// second query runs and the list stays empty.
			if(sbBuffer.length()>0){
				sbBuffer.deleteCharAt(sbBuffer.length()-1);
				setWordImportanceList(wis,lang_id,level_id,sbBuffer.toString());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return wis;
	}
	
	/**
	 * Appends the meanings of each word in vocabIds to wis, one WordImportance per word. Ordering
	 * by vocab_id keeps a word's rows adjacent, so a change of id marks the start of a new word.
	 */
	private static void setWordImportanceList(List<WordImportance> wis,int lang_id,int level_id,String vocabIds){
		
		StringBuffer sb = new StringBuffer();
		sb.append(GET_WORD_IMPORTANCE_SQL).append(vocabIds).append(")")
		.append("order by ").append(PRE).append("vocab_id");
		String[] selectionArgs = new String[] { String.valueOf(level_id)};
		Cursor cursor = SdkDBUtils.getInstance().rawQuery(sdk_db_type_3, sb.toString(), selectionArgs);
		WordImportance wi = null;
		MeaningImportance mi = null;
		// Starts at 0, so the first row always opens a new word unless its id is 0. After that,
		// each row is attached to the word in wi.
		int ovocab_id=0;
		if(cursor!=null && cursor.moveToFirst()){
			do{
				int vocab_id = cursor.getInt(cursor.getColumnIndex(PRE+"vocab_id"));
				if(vocab_id!=ovocab_id){
					ovocab_id = vocab_id;
					wi = new WordImportance();
					wi.strWord = cursor.getString(cursor.getColumnIndex(PRE+"w_text"));
					wi.nWordID = vocab_id;
					wis.add(wi);
				}
				// Falls back to 0 when the score column cannot be read as an int.
				int score = 0;
				try {
					score = cursor.getInt(cursor.getColumnIndex(PRE+"score"));
				} catch (Exception e) {
				}
				mi = new MeaningImportance();
				mi.nScore = score;
				mi.strMeaning = cursor.getString(cursor.getColumnIndex(PRE+"meaning"));
				String property = cursor.getString(cursor.getColumnIndex(PRE+"property"));
				// A null property, or the literal text "null" in any case, becomes an empty
				// string.
				if (property==null || "null".equalsIgnoreCase(property)){
					property = "";
				}
				mi.strProperty = property;
				mi.nMeaningID = cursor.getInt(cursor.getColumnIndex(PRE+"id"));
				
				mi.lang_id = lang_id;
				mi.level_id = level_id;
				mi.vocab_id = vocab_id;
				wi.addMeaning(mi);
				
			}while(cursor.moveToNext());
		}
		
		if(cursor!=null){
			cursor.close();
		}
		
	}



	// 该级别下所有释义分数均大于0且最高分等于指定值的单词
	private static final String GET_STATUS_1_SQL=
	"select a.vocab_id  as cvocab_id from "
			+ " (select vocab_id,count(meaning_id) as num from "+CeVocabMeaningLevelColumn.getTableName()
			+" where level_id=? group by vocab_id) as a,"
			+ " (select vocab_id,count(vocab_id) as num,max(score) as max_score,min(score) as min_score from "
			+""+CeUserVocabImportanceColumn.getTableName() +" where level_id=? group by vocab_id) as b "
			+" where "
			+ "a.vocab_id=b.vocab_id and "
			+ "a.num=b.num "
			+"and b.min_score>0"
			+" and b.max_score=";

	// 该级别下不满足上述条件的单词
	private static final String GET_STATUS_2_SQL=
		"select distinct(vocab_id) as cvocab_id from "
			+CeVocabMeaningLevelColumn.getTableName()
			+" where level_id=? and vocab_id not in("
			+ " select a.vocab_id from "
			+ " (select vocab_id,count(meaning_id) as num from "+CeVocabMeaningLevelColumn.getTableName()
			+" where level_id=? group by vocab_id) as a,"
			+ " (select vocab_id,count(vocab_id) as num,max(score) as max_score,min(score) as min_score from "
			+""+CeUserVocabImportanceColumn.getTableName() +" where level_id=? group by vocab_id) as b "
			+" where "
			+ "a.vocab_id=b.vocab_id and "
			+ "a.num=b.num "
			+"and b.min_score>0"
			+")";



	/**
	 * Counting form of GET_STATUS_1_SQL with the same two placeholders. The status is appended as
	 * the max_score value.
	 */
	private static final String GET_STATUS_1_COUNT_SQL=
	" select count(a.vocab_id) as totalnum from "
		+ " (select vocab_id,count(meaning_id) as num from "+CeVocabMeaningLevelColumn.getTableName()
		+" where level_id=? group by vocab_id) as a,"
		+ " (select vocab_id,count(vocab_id) as num,max(score) as max_score,min(score) as min_score from "
		+""+CeUserVocabImportanceColumn.getTableName() +" where level_id=? group by vocab_id) as b "
		+" where "
		+ "a.vocab_id=b.vocab_id and "
		+ "a.num=b.num "
		+"and b.min_score>0"
		+" and b.max_score=";

	/**
	 * Counting form of GET_STATUS_2_SQL with the same three placeholders.
	 */
	private static final String GET_STATUS_2_COUNT_SQL=
	"select count(distinct vocab_id) as totalnum from "
		+CeVocabMeaningLevelColumn.getTableName()
		+" where level_id=? and vocab_id not in("
		+ " select a.vocab_id from "
		+ " (select vocab_id,count(meaning_id) as num from "+CeVocabMeaningLevelColumn.getTableName()
		+" where level_id=? group by vocab_id) as a,"
		+ " (select vocab_id,count(vocab_id) as num,max(score) as max_score,min(score) as min_score from "
		+""+CeUserVocabImportanceColumn.getTableName() +" where level_id=? group by vocab_id) as b "
		+" where "
		+ "a.vocab_id=b.vocab_id and "
		+ "a.num=b.num "
		+"and b.min_score>0"
		+")";

	/**
	 * 获取当前的状态的数量
	 * @param lang_id
	 * @param level_id
	 * @param status
	 * @return
	 */
	public static int getStatusCount(int lang_id,int level_id,int status) {

		Cursor cursor =null;
		int  count=0;
		String[] selectionArgs = new String[] { String.valueOf(level_id)
				,String.valueOf(level_id)};
		String[] selectionArgs2 = new String[] { String.valueOf(level_id)
			,String.valueOf(level_id),String.valueOf(level_id)};
		// The status selects the query the same way as in getWordImportance.
		switch (status) {
		case 1:
			cursor=SdkDBUtils.getInstance().rawQuery(sdk_db_type_3,GET_STATUS_1_COUNT_SQL+status, selectionArgs);
			break;
		case 2:
			cursor=SdkDBUtils.getInstance().rawQuery(sdk_db_type_3,GET_STATUS_1_COUNT_SQL+status, selectionArgs);
			break;
		case 3:
			cursor=SdkDBUtils.getInstance().rawQuery(sdk_db_type_3,GET_STATUS_1_COUNT_SQL+status, selectionArgs);
			break;
		case 4:
			cursor=SdkDBUtils.getInstance().rawQuery(sdk_db_type_3,GET_STATUS_2_COUNT_SQL, selectionArgs2);
			break;
		// An unknown status leaves cursor null, so the method returns 0.
		default:
			break;
		}
		
		// Unlike the other readers here, there is no try/finally, so an exception from the query
		// propagates to the caller.
		if (cursor != null && cursor.moveToFirst()) {
			   count = cursor.getInt(cursor.getColumnIndex("totalnum"));
		}
		
		if (cursor != null) {
			cursor.close();
		}
		
		return count;

	}
}
