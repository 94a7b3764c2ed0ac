package cn.com.sollelor.obbetia.db.version;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cn.com.sollelor.obbetia.db.SdkDBUtils;
import cn.com.sollelor.obbetia.db.extend.CeLangColumn;
import cn.com.sollelor.obbetia.db.extend.CeLangLevelColumn;
import cn.com.sollelor.obbetia.db.extend.CeVocabColumn;
import cn.com.sollelor.obbetia.db.extend.CeVocabMeaningColumn;
import cn.com.sollelor.obbetia.db.extend.CeVocabMeaningLevelColumn;
import cn.com.sollelor.obbetia.db.extend.CeVocabPhoneticColumn;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 词库版本更新：把词库更新包中的一个 JSON 文件写入数据库 3 的单词表。
 * <p>
 * A file is one JSON object holding, per table, an array of rows with the fields of the protobuf
 * TableList (src/main/protobuf/vocab.proto). Every key is optional; an omitted number is 0 and an
 * omitted string is "".
 * <pre>
 * {
 *   "lang":          [{"id":1, "name":"English", "description":""}],
 *   "lang_level":    [{"id":1, "lang_id":1, "level_name":"CET4", "description":""}],
 *   "vocab":         [{"id":10, "lang_id":1, "vocab_text":"apple", "w_type":0}],
 *   "phonetic":      [{"id":10, "vocab_id":10, "pronounce":"", "phonetic":"['æpl]", "voice":""}],
 *   "meaning":       [{"id":20, "vocab_id":10, "property":"n.", "meaning":"苹果"}],
 *   "meaning_level": [{"id":30, "vocab_id":10, "level_id":1, "meaning_id":20}]
 * }
 * </pre>
 * The rows go to ce_lang, ce_lang_level, ce_vocab (vocab_text into w_text), ce_vocab_phonetic,
 * ce_vocab_meaning and ce_vocab_meaning_level, in that order. A row whose id is already there
 * replaces it. One file is one transaction: a file that fails changes nothing.
 */
public class DbVersionUtils {
	private final static int sdk_db_type_3 = 3;

	/**
	 * Per table: JSON key, table name, JSON fields, and the table columns they fill. Fields named
	 * id, *_id or w_type are numbers; the others are text.
	 */
	private final static String[][] TABLES = {
			{ "lang", CeLangColumn.getTableName(), "id,name,description", "id,name,description" },
			{ "lang_level", CeLangLevelColumn.getTableName(), "id,lang_id,level_name,description",
					"id,lang_id,level_name,description" },
			{ "vocab", CeVocabColumn.getTableName(), "id,lang_id,vocab_text,w_type", "id,lang_id,w_text,w_type" },
			{ "phonetic", CeVocabPhoneticColumn.getTableName(), "id,vocab_id,pronounce,phonetic,voice",
					"id,vocab_id,pronounce,phonetic,voice" },
			{ "meaning", CeVocabMeaningColumn.getTableName(), "id,vocab_id,property,meaning",
					"id,vocab_id,property,meaning" },
			{ "meaning_level", CeVocabMeaningLevelColumn.getTableName(), "id,vocab_id,level_id,meaning_id",
					"id,vocab_id,level_id,meaning_id" } };

	/**
	 * Applies one update file (the format is in the class comment).
	 */
	public static void parseJson(String json) throws JSONException {
		JSONObject tables = new JSONObject(json);
		SQLiteDatabase db = SdkDBUtils.getInstance().getDatabase(sdk_db_type_3);
		db.beginTransaction();
		try {
			for (String[] table : TABLES) {
				JSONArray rows = tables.optJSONArray(table[0]);
				if (rows == null) {
					continue;
				}
				String[] fields = table[2].split(",");
				StringBuffer values = new StringBuffer("?");
				for (int i = 1; i < fields.length; i++) {
					values.append(",?");
				}
				SQLiteStatement stat = db.compileStatement("insert or replace into " + table[1] + "("
						+ table[3] + ")values(" + values + ")");
				try {
					for (int i = 0; i < rows.length(); i++) {
						JSONObject row = rows.getJSONObject(i);
						for (int j = 0; j < fields.length; j++) {
							String field = fields[j];
							if (field.equals("id") || field.endsWith("_id") || field.equals("w_type")) {
								stat.bindLong(j + 1, row.optLong(field));
							} else {
								stat.bindString(j + 1, row.optString(field));
							}
						}
						stat.executeInsert();
					}
				} finally {
					stat.close();
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}
