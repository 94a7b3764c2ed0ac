/*
 * Loads vocabulary rows from every file in one unpacked data folder into the database that
 * SdkDBUtils returns for SDK_DB_3. The constructor lists the folder and compiles six insert
 * statements once. deal then parses each file as a VocabProto.TableList and feeds its lists
 * through those statements, reporting fixed progress steps to the listener. deal closes all six
 * statements when it returns, so each instance serves a single deal call.
 */
package cn.com.sollelor.obbetia.update;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cn.com.sollelor.obbetia.db.SdkDBUtils;

import com.obbetia.vocab.VocabProto;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Imports the vocabulary tables from the unpacked data files into the database.
 */
public class InitVocab {

	private SQLiteDatabase db;
	/**
	 * The compiled statements are shared by the constructor and deal and are reused for every row
	 * of every file.
	 */
	private SQLiteStatement langStat;
	private SQLiteStatement langLevelStat;
	private SQLiteStatement vocabStat;
	private SQLiteStatement phoneticStat;
	private SQLiteStatement meaningStat;
	private SQLiteStatement meaningLevelStat;

	public static final String ADD_CE_LANG_SQL = "insert into ce_lang(id,name,description)values(?,?,?)";
	public static final String ADD_CE_LANG_LEVEL_SQL = "insert into ce_lang_level(id,lang_id,level_name,description)values(?,?,?,?)";
	public static final String ADD_CE_VOCAB_SQL = "insert into ce_vocab(id,lang_id,w_text,w_type)values(?,?,?,?)";
	public static final String ADD_CE_VOCAB_PHONETIC_SQL = "insert into ce_vocab_phonetic(id,vocab_id,pronounce,phonetic,voice)values(?,?,?,?,?)";
	public static final String ADD_CE_VOCAB_MEANING_SQL = "insert into ce_vocab_meaning(id,vocab_id,property,meaning)values(?,?,?,?)";
	public static final String ADD_CE_VOCAB_MEANING_LEVEL_SQL = "insert into ce_vocab_meaning_level(id,vocab_id,level_id,meaning_id)values(?,?,?,?)";

	/**
	 * This is null when listFiles fails, for example when the path is not a directory; deal then
	 * returns without importing anything.
	 */
	private File[] files;

	public InitVocab(File datafilesDir) {
		this.files = datafilesDir.listFiles();
		this.db = SdkDBUtils.getInstance().getDatabase(SdkDBUtils.SDK_DB_3);
		this.langStat = db.compileStatement(ADD_CE_LANG_SQL);
		this.langLevelStat = db.compileStatement(ADD_CE_LANG_LEVEL_SQL);
		this.vocabStat = db.compileStatement(ADD_CE_VOCAB_SQL);
		this.phoneticStat = db.compileStatement(ADD_CE_VOCAB_PHONETIC_SQL);
		this.meaningStat = db.compileStatement(ADD_CE_VOCAB_MEANING_SQL);
		this.meaningLevelStat = db.compileStatement(ADD_CE_VOCAB_MEANING_LEVEL_SQL);
	}

	/**
	 * Tables are inserted so that the ids a row refers to (lang_id, vocab_id, level_id,
	 * meaning_id) come from tables loaded before it. Progress goes 10, 20, 40, 60 and 80 after the
	 * first five tables and 100 after the commit, so with several files the listener sees the
	 * sequence restart for each one.
	 */
	public void deal(LoadingManager.LoadingListener listener) throws IOException {
		try {
			if (files == null) {
				return;
			}

			// 导入期间临时加大缓存
			db.execSQL("PRAGMA cache_size=12000;");
			// Each data file gets its own transaction, so one file's rows are committed together.
			// An exception in any file ends the loop and skips the remaining files; it is passed on
			// as an IOException, so the caller does not save the new version.
			for (File file : files) {
				db.beginTransaction();
				FileInputStream fis = null;
				try {
				fis = new FileInputStream(file);
				VocabProto.TableList tableList = VocabProto.TableList.parseFrom(fis);

				for (VocabProto.Lang lang : tableList.getLangList()) {
					// Every placeholder is rebound before each executeInsert, so no value carries
					// over from the previous row; protobuf getters return defaults rather than
					// null, which bindString would reject.
					langStat.bindLong(1, lang.getId());
					langStat.bindString(2, lang.getName());
					langStat.bindString(3, lang.getDescription());
					langStat.executeInsert();
				}

				if (listener != null) {
					listener.progress(10);
				}
				for (VocabProto.LangLevel level : tableList.getLangLevelList()) {
					langLevelStat.bindLong(1, level.getId());
					langLevelStat.bindLong(2, level.getLangId());
					langLevelStat.bindString(3, level.getLevelName());
					langLevelStat.bindString(4, level.getDescription());
					langLevelStat.executeInsert();
				}
				if (listener != null) {
					listener.progress(20);
				}

				for (VocabProto.Vocab vocab : tableList.getVocabList()) {
					vocabStat.bindLong(1, vocab.getId());
					vocabStat.bindLong(2, vocab.getLangId());
					vocabStat.bindString(3, vocab.getVocabText());
					vocabStat.bindLong(4, vocab.getWType());
					vocabStat.executeInsert();
				}
				if (listener != null) {
					listener.progress(40);
				}

				for (VocabProto.VocabPhonetic phonetic : tableList.getPhoneticList()) {
					phoneticStat.bindLong(1, phonetic.getId());
					phoneticStat.bindLong(2, phonetic.getVocabId());
					phoneticStat.bindString(3, phonetic.getPronounce());
					phoneticStat.bindString(4, phonetic.getPhonetic());
					phoneticStat.bindString(5, phonetic.getVoice());
					phoneticStat.executeInsert();
				}
				if (listener != null) {
					listener.progress(60);
				}

				for (VocabProto.VocabMeaning meaning : tableList.getMeaningList()) {
					meaningStat.bindLong(1, meaning.getId());
					meaningStat.bindLong(2, meaning.getVocabId());
					meaningStat.bindString(3, meaning.getProperty());
					meaningStat.bindString(4, meaning.getMeaning());
					meaningStat.executeInsert();
				}
				if (listener != null) {
					listener.progress(80);
				}

				for (VocabProto.VocabMeaningLevel meaningLevel : tableList.getMeaningLevelList()) {
					meaningLevelStat.bindLong(1, meaningLevel.getId());
					meaningLevelStat.bindLong(2, meaningLevel.getVocabId());
					meaningLevelStat.bindLong(3, meaningLevel.getLevelId());
					meaningLevelStat.bindLong(4, meaningLevel.getMeaningId());
					meaningLevelStat.executeInsert();
				}

				// Only this call lets endTransaction commit. An exception thrown earlier skips it,
				// and endTransaction then rolls back just this file's rows, leaving earlier files
				// committed.
				db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
					if (fis != null) {
						// The stream is closed whether parsing succeeded or not.
						fis.close();
					}
				}
				db.execSQL("PRAGMA cache_size=8000;");
				if (listener != null) {
					listener.progress(100);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw new IOException(e);
		} finally {
			// These closes run on every exit path, including the early return for a null file list
			// and any failure.
			langStat.close();
			langLevelStat.close();
			vocabStat.close();
			phoneticStat.close();
			meaningStat.close();
			meaningLevelStat.close();
		}
	}

}
