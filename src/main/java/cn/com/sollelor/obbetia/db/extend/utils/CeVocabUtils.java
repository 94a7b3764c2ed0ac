/*
 * Builds a WordMeaningInfo for one vocabulary entry by running three separate queries through
 * SdkDBUtils in a fixed order: the word text, then its phonetic rows, then the meanings linked to
 * the given level. The first two queries fill a shared StringBuffer that becomes strWord, and the
 * third adds one entry per meaning row. Each query has its own try/finally, so a failure in one is
 * printed and skipped, the later queries still run, and the object is still returned.
 */
package cn.com.sollelor.obbetia.db.extend.utils;

import android.database.Cursor;

import cn.com.sollelor.obbetia.bean.WordMeaningInfo;
import cn.com.sollelor.obbetia.db.SdkDBUtils;

public class CeVocabUtils {
	// 根据等级ID/单词ID查询单词的义项
	private final static String QUERY_MEANINGS_SQL = "SELECT cvm.* FROM ce_vocab_meaning cvm,ce_vocab_meaning_level cvml "
			+ " where cvm.id=cvml.meaning_id and cvm.vocab_id=? and cvml.level_id=?";
	private final static String QUERY_VOCAB_SQL = "SELECT * FROM ce_vocab where id =?";
	private final static String QUERY_VOCAB_PHONETIC_SQL = "SELECT * FROM ce_vocab_phonetic WHERE vocab_id=?";

	/**
	 * Passed as the first argument of every SdkDBUtils query in this class.
	 */
	private final static int sdk_db_type_3 = 3;

	public static WordMeaningInfo getWordMeaningInfo(int vocab_id, int level_id) {
		WordMeaningInfo wordMeaningInfo = new WordMeaningInfo();
		Cursor cursor = null;
		// Holds the word text, then a newline and the phonetics when phonetic rows exist; it stays
		// empty if neither query returns rows.
		StringBuffer strBufferWord = new StringBuffer();
		try {
			cursor = SdkDBUtils.getInstance().rawQuery(sdk_db_type_3, QUERY_VOCAB_SQL,
					new String[] { String.valueOf(vocab_id) });
			if (cursor != null) {
				// Only the first row is used if several match the id.
				if (cursor.moveToFirst()) {
					String w_text = cursor.getString(cursor.getColumnIndex("w_text"));
					strBufferWord.append(w_text);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
				// Reset to null so the next finally block does not close this already closed
				// cursor again if the next rawQuery throws.
				cursor = null;
			}
		}

		try {
			cursor = SdkDBUtils.getInstance().rawQuery(sdk_db_type_3, QUERY_VOCAB_PHONETIC_SQL,
					new String[] { String.valueOf(vocab_id) });
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					// The newline is added only when at least one phonetic row exists.
					strBufferWord.append("\n");
					do {
						String pronounce = cursor.getString(cursor.getColumnIndex("pronounce"));
						String phonetic = cursor.getString(cursor.getColumnIndex("phonetic"));
						// A pronounce that is null, empty or the text "null" in any case is
						// dropped, but phonetic is still appended with a trailing space; rows (UK,
						// /a/) and (null, /b/) give "UK/a/ /b/ ".
						if (pronounce != null && !"".equals(pronounce) && !"null".equalsIgnoreCase(pronounce)) {
							strBufferWord.append(pronounce);
						}
						strBufferWord.append(phonetic).append(" ");
					} while (cursor.moveToNext());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}

		try {
			cursor = SdkDBUtils.getInstance().rawQuery(sdk_db_type_3, QUERY_MEANINGS_SQL,
					new String[] { String.valueOf(vocab_id), String.valueOf(level_id) });
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						String property = cursor.getString(cursor.getColumnIndex("property"));
						String meaning = cursor.getString(cursor.getColumnIndex("meaning"));
						// Uses the same filter as pronounce; property "adj." with meaning "big" is
						// added as "adj.big" with no separator, otherwise the meaning is added
						// alone.
						if (property != null && !"".equals(property) && !"null".equalsIgnoreCase(property)) {
							wordMeaningInfo.addMeaning(property + meaning);
						} else {
							wordMeaningInfo.addMeaning(meaning);
						}
					} while (cursor.moveToNext());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Set after all three queries, so strWord holds whatever parts succeeded.
		wordMeaningInfo.strWord = strBufferWord.toString();
		return wordMeaningInfo;
	}

}
