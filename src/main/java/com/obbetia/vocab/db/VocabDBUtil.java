/*
 * Builds a four-choice vocabulary question from database type 3. A level is drawn at random from
 * the level master info. A meaning at that level with no row in ce_user_vocab_importance is tried
 * first; if none exists, a rated meaning is drawn from a score bucket picked with weights. Up to
 * three distractors of the same word type and level, matching the property when possible, are
 * shuffled with the correct answer into slots A to D. The question shows either the word or its
 * meaning, and fetchNewVocab() is the public entry point.
 */
package com.obbetia.vocab.db;

import android.database.Cursor;

import cn.com.sollelor.obbetia.bean.LevelMasterInfo;
import cn.com.sollelor.obbetia.db.SdkDBUtils;
import cn.com.sollelor.obbetia.db.extend.utils.CeVocabStatusUtils;
import cn.com.sollelor.obbetia.question.QuestionSelection;
import cn.com.sollelor.obbetia.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class VocabDBUtil {

	public static final String TAG = VocabDBUtil.class.getSimpleName();
	
	/**
	 * Database type passed to every rawQuery call in this class.
	 */
	private static final int sdk_db_type_3 = 3;

	/**
	 * Base weights for score buckets 0 to 3; score() scales each one by that bucket's share of
	 * stored rows, then renormalises them.
	 */
	private static final double[] score = {0.06,0.1,0.28,0.56};
	private static final double yesterday = 0.2;
	private static final double beforeYesterday = 0.1;
	/**
	 * Used by time(): a draw up to 0.7 returns 1, up to 0.9 returns 2, and anything higher returns
	 * 3.
	 */
	private static final double today = 0.7;
	
	/**
	 * Picks a score bucket at random, weighted by the bucket weight and
	 * the number of stored words per score for the given level.
	 */
	public static int score(int level_id){
		// Total row count across all score buckets, used as the denominator for each bucket's
		// share.
		int max = 0;
		StringBuffer sql = new StringBuffer();
		sql.append("select score,count(*) as cnt from ce_user_vocab_importance");
		sql.append(" where level_id = ").append(level_id);
		sql.append(" group by score");
		sql.append(" order by score");
		
		Cursor cursor = null;
		// Score values read from the table index this array directly, so they must lie in 0 to 3;
		// buckets with no rows stay 0.
		int[] cnt = new int[]{0,0,0,0};
		try{
			cursor = SdkDBUtils.getInstance().rawQuery(sdk_db_type_3, sql.toString(), null);
			if (cursor != null && cursor.moveToFirst()) {
				do{
					int s = cursor.getInt(cursor.getColumnIndex("score"));
					int c = cursor.getInt(cursor.getColumnIndex("cnt"));
					max += c;
					cnt[s] = c;
				}while(cursor.moveToNext());
			}
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		//0.06 0.10 0.28 0.56
		double[] d = new double[]{0,0,0,0};
		double remain = 0;
		double[] ii = new double[]{0,0,0,0};
		for(int i = 0;i < 4;i++){
			// Example: counts {0,0,30,10} give max 40, ii = {0,0,0.21,0.14} and remain 0.35, so d
			// = {0,0,0.6,0.4}. Equal counts leave the base weights unchanged. With no rows at all,
			// max is 0, every weight becomes NaN, all comparisons fail and the method returns 3.
			ii[i] = score[i] * (cnt[i]*1.0/max);
			remain +=ii[i];
		}
		for(int i = 0;i < 4;i++){
			d[i] = ii[i]/remain;
		}
		// rd lies in [0,1) and is matched against cumulative ranges of d; the trailing return 3
		// covers a draw just above a sum that rounding left below 1.
		double rd = Math.random();
		if(rd >= 0 && rd <= d[0]){
			return 0;
		}else if(rd > d[0] && rd <= d[0]+d[1]){
			return 1;
		}else if(rd > d[0]+d[1] && rd <= d[0]+d[1]+d[2]){
			return 2;
		}else if(rd > d[0]+d[1]+d[2] && rd <= d[0]+d[1]+d[2]+d[3]){
			return 3;
		}
		return 3;
	}
	
	/**
	 * Returns 1, 2 or 3 with probabilities 0.7, 0.2 and 0.1.
	 */
	public static int time(){
		double rd = Math.random();
		if(rd >= 0 && rd <= today){
			return 1;
		}else if(rd > today && rd <= (today+yesterday)){
			return 2;
		}else if(rd > (today+yesterday)){
			return 3;
		}
		return 3;
	}
	
	/**
	 * Picks a level uniformly from the level master list and falls back to 1 when the list is null
	 * or empty.
	 */
	private static int levelId(){
		int level_id = 1;
		List<LevelMasterInfo> list = CeVocabStatusUtils.getLevelMasterInfo();
		if(list != null && list.size() > 0){
			int count = list.size();
			if(count == 1){
				LevelMasterInfo lm = list.get(0);
				level_id = lm.nLevelID;
			}else{
				Random rd = new Random();
				int lmv = rd.nextInt(count);
				LevelMasterInfo lm = list.get(lmv);
				level_id = lm.nLevelID;
			}
		}
		return level_id;
	}
	
	/**
	 * SQL for up to limit random meanings at a random level that have no importance row at that
	 * level, joined with word, meaning and phonetic data; ee.score therefore comes back null for
	 * these rows.
	 */
	public static String newVocabSql(int limit){
		int level_id = levelId();
		StringBuffer sql = new StringBuffer();
		sql.append("select aa.lang_id,aa.id as vocab_id,aa.w_type,aa.w_text,bb.pronounce,bb.phonetic,");
		sql.append("cc.id as meaning_id,cc.property,cc.meaning,dd.level_id,ee.score");
		sql.append(" from ce_vocab aa");
		sql.append(" inner join (");
		sql.append("  select a.vocab_id,a.meaning_id,a.level_id from ce_vocab_meaning_level a");
		sql.append("  where a.level_id=").append(level_id);
		sql.append("        and not exists(");
		sql.append("        \t\tselect id from ce_user_vocab_importance b");
		sql.append(" \t\t\t\twhere a.meaning_id = b.meaning_id");
		sql.append(" \t\t\t\tand b.level_id=").append(level_id);
		sql.append("               )");
		sql.append("  order by random() limit ").append(limit);
		sql.append(" ) as dd on aa.id = dd.vocab_id");
		sql.append(" inner join ce_vocab_meaning cc on aa.id = cc.vocab_id and cc.id = dd.meaning_id");
		sql.append(" left join ce_user_vocab_importance ee on ee.meaning_id=cc.id and ee.level_id=dd.level_id");
		sql.append(" left join ce_vocab_phonetic bb on aa.id = bb.vocab_id");
		return sql.toString();
	}
	
	/**
	 * Same columns as newVocabSql, but rows come from ce_user_vocab_importance at the chosen
	 * level, restricted to the bucket returned by score(), which runs its own count query first.
	 */
	public static String newVocabSqlWithScore(int limit){
		int level_id = levelId();
		StringBuffer sql = new StringBuffer();
		sql.append("select aa.lang_id,aa.id as vocab_id,aa.w_type,aa.w_text,bb.pronounce,bb.phonetic,");
		sql.append("cc.id as meaning_id,cc.property,cc.meaning,dd.level_id,ee.score");
		sql.append(" from ce_vocab aa");
		sql.append(" inner join (");
		sql.append("\tselect vocab_id,meaning_id,level_id from ce_user_vocab_importance");
		sql.append("    where level_id=").append(level_id);
		sql.append(" and score=").append(score(level_id));
		sql.append("\t\torder by random() limit ").append(limit);
		sql.append(" ) as dd on aa.id = dd.vocab_id");
		sql.append(" inner join ce_vocab_meaning cc on aa.id = cc.vocab_id and cc.id = dd.meaning_id");
		sql.append(" left join ce_user_vocab_importance ee on ee.meaning_id=cc.id and ee.level_id=dd.level_id");
		sql.append(" left join ce_vocab_phonetic bb on aa.id = bb.vocab_id");
		return sql.toString();
	}
	
	/**
	 * SQL for up to three random distractor rows: meanings at the question's level whose word has
	 * a different vocab_id and the same w_type. With all false, the property must also match, or
	 * must be null when the question has none.
	 */
	public static String answerSql(QuestionSelection qs,boolean all){
		StringBuffer sql = new StringBuffer();
		sql.append("select w_text,meaning,property from (");
		sql.append("\t\tselect a.meaning,a.property,c.w_text from ce_vocab_meaning a");
		sql.append("\t\tinner join ce_vocab_meaning_level b on a.id = b.meaning_id");
		sql.append("\t\t\tand b.level_id=").append(qs.getLevel_id());
		sql.append("\t\t\tand a.vocab_id!=").append(qs.getVocab_id());
		sql.append("\t\tinner join ce_vocab c on a.vocab_id = c.id");
		sql.append("\t\t\tand c.w_type=").append(qs.getW_type());
		if(all){
			sql.append("\t\twhere 1=1");
		}else{
			if(qs.getProperty() != null && "" != qs.getProperty()){
				// Single quotes are doubled so the property text can sit inside an SQL string
				// literal.
				sql.append("\t\twhere a.property = '").append(qs.getProperty().replace("'", "''")).append("'");
			}else{
				sql.append("\t\twhere a.property is null");
			}
		}
		sql.append("\t\t) as a");
		sql.append("\t\torder by random() limit 3");
		return sql.toString();
	}
	
	
	/**
	 * Returns null when the query yields no rows. Each row overwrites the same object, so with
	 * several rows the last one wins.
	 */
	private static QuestionSelection fetchNewVocab(String sql){
		QuestionSelection qs = null;
		Cursor cursor = null;
		try{
			cursor = SdkDBUtils.getInstance().rawQuery(sdk_db_type_3, sql, null);
			if (cursor != null && cursor.moveToFirst()) {
				StringBuffer sb = new StringBuffer();
				qs = new QuestionSelection();
				do{
					long vocab_id = cursor.getLong(cursor.getColumnIndex("vocab_id"));
					int lang_id = cursor.getInt(cursor.getColumnIndex("lang_id"));
					int level_id = cursor.getInt(cursor.getColumnIndex("level_id"));
					long meaning_id = cursor.getLong(cursor.getColumnIndex("meaning_id"));
					String score = cursor.getString(cursor.getColumnIndex("score"));
					int nScore = 0;
					// Score is read as a string because unrated meanings return null, which maps
					// to 0.
					if(score != null && !"".equals(score)){
						nScore = Integer.parseInt(score);
					}
					int w_type = cursor.getInt(cursor.getColumnIndex("w_type"));
					String w_text = cursor.getString(cursor.getColumnIndex("w_text"));
					String pronounce = cursor.getString(cursor.getColumnIndex("pronounce"));
					String phonetic = cursor.getString(cursor.getColumnIndex("phonetic"));
					String property = cursor.getString(cursor.getColumnIndex("property"));
					if(property == null){
						property = "";
					}
					String meaning = cursor.getString(cursor.getColumnIndex("meaning"));
					if(meaning == null){
						meaning = "";
					}
					qs.setLang_id(lang_id);
					qs.setVocab_id(vocab_id);
					qs.setLevel_id(level_id);
					qs.setMeaning_id(meaning_id);
					qs.setW_type(w_type);
					qs.setW_text(w_text);
					qs.setScore(nScore);
					qs.setKeyWord(w_text);
					// The buffer is reused across rows and must be cleared first. Pronounce is
					// kept only when phonetic is non-null.
					sb.setLength(0);
					if(phonetic != null){
						if(pronounce != null){
							sb.append(pronounce);
						}
						sb.append(phonetic);
					}
					qs.setPhonetics(sb.toString());
					qs.setProperty(property);
					qs.setMeaning(meaning);
				}while(cursor.moveToNext());
			}
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return qs;
	}
	
	/**
	 * Builds one Answer per row, replacing null columns with empty strings; the list is empty when
	 * there are no rows.
	 */
	private static List<Answer> fetchAnswers(String sql){
		List<Answer> list = new ArrayList<Answer>();
		Cursor cursor = null;
		try{
			cursor = SdkDBUtils.getInstance().rawQuery(sdk_db_type_3, sql, null);
			if (cursor != null && cursor.moveToFirst()) {
				do{
					Answer answer = new Answer();
					String w_text = cursor.getString(cursor.getColumnIndex("w_text"));
					String property = cursor.getString(cursor.getColumnIndex("property"));
					String meaning = cursor.getString(cursor.getColumnIndex("meaning"));
					if(w_text == null){
						w_text = "";
					}
					answer.w_text = w_text;
					if(property == null){
						property = "";
					}
					answer.property = property;
					if(meaning == null){
						meaning = "";
					}
					answer.meaning = meaning;
					list.add(answer);
				}while(cursor.moveToNext());
			}
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return list;
	}
	
	private static QuestionSelection vocab(){
		// Unrated meanings are preferred; rated ones are the fallback, and null is returned if
		// both queries are empty.
		QuestionSelection qs = fetchNewVocab(newVocabSql(1));
		if(qs == null){
			qs = fetchNewVocab(newVocabSqlWithScore(1));
		}
		
		if(qs != null){
			List<Answer> list = fetchAnswers(answerSql(qs,false));
			// When fewer than three distractors share the property, the unfiltered query replaces
			// the list. That result may still be short, which leaves later answer slots unset.
			if(list.size() < 3){
				list = fetchAnswers(answerSql(qs,true));
			}
			// The correct answer is added before shuffling so that its slot is random among the
			// four.
			Answer answer = new Answer();
			answer.meaning = qs.getMeaning();
			answer.property = qs.getProperty();
			answer.w_text = qs.getW_text();
			list.add(answer);
			Collections.shuffle(list);
			
			Random rd = new Random();
			// nextInt(2) gives 0 or 1 with equal odds. A 1 asks for the meaning of the word (type
			// 1, choices are property plus meaning). A 0 asks for the word of a meaning (type 0,
			// choices are word texts).
			int radom = rd.nextInt(2);
			if(radom > 0){
				//word
				qs.setQuestion(qs.getW_text()+"\n"+qs.getPhonetics());
				// Built the same way as the choices, so the correct answer equals one slot's text
				// exactly.
				qs.setCorrectAnswer(qs.getProperty()+qs.getMeaning());
				int i = 0;
				for(Answer a:list){
					switch(i){
					case 0:
						qs.setAnswerA(a.property+a.meaning);
						break;
					case 1:
						qs.setAnswerB(a.property+a.meaning);
						break;
					case 2:
						qs.setAnswerC(a.property+a.meaning);
						break;
					case 3:
						qs.setAnswerD(a.property+a.meaning);
						break;
					}
					i++;
				}
				qs.setQuestion_type(1);
			}else{
				//meaning
				qs.setQuestion(qs.getProperty()+qs.getMeaning());
				qs.setCorrectAnswer(qs.getW_text());
				int i = 0;
				for(Answer a:list){
					switch(i){
					case 0:
						qs.setAnswerA(a.w_text);
						break;
					case 1:
						qs.setAnswerB(a.w_text);
						break;
					case 2:
						qs.setAnswerC(a.w_text);
						break;
					case 3:
						qs.setAnswerD(a.w_text);
						break;
					}
					i++;
				}
				qs.setQuestion_type(0);
			}
			return qs;
		}else{
			return qs;
		}
	}
	
	/**
	 * Public entry: flags a non-null result as new and logs the elapsed milliseconds.
	 */
	public static QuestionSelection fetchNewVocab(){
		QuestionSelection qs;
		long start = System.currentTimeMillis();
		qs= vocab();
		
		if(qs != null){
			qs.setSelectionNew(1);
		}
		LogUtils.i(TAG, "fetchNewVocab,total="+(System.currentTimeMillis()-start));
		return qs;
	}
	
	/**
	 * Returns a new empty list on every call.
	 */
	public static List<QuestionSelection> getQuestionSelections(){
		List<QuestionSelection> list = new ArrayList<QuestionSelection>();
		return list;
	}
}
