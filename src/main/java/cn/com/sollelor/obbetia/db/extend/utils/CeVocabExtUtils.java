/*
 * Reads and bulk-loads vocabulary extension rows in the third SDK database through SdkDBUtils. The
 * lookups run a parameterized query, copy the first matching row or every matching row into
 * CeVocabExt beans, and close the cursor in a finally block. The batch load deletes all existing
 * extension rows for the vocab ids it receives, then inserts one row per proto entry inside a
 * single transaction.
 */
package cn.com.sollelor.obbetia.db.extend.utils;

import android.annotation.TargetApi;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import cn.com.sollelor.obbetia.db.SdkDBUtils;
import cn.com.sollelor.obbetia.db.bean.CeVocabExt;
import cn.com.sollelor.obbetia.db.extend.CeVocabExtColumn;

import com.obbetia.vocab.VocabExtInfoProto;

import java.util.ArrayList;
import java.util.List;

/**
 * @function 单词扩展类接口工具类
 */
public class CeVocabExtUtils {
	private static final String TAG = CeVocabExtUtils.class.getSimpleName();
	/**
	 * Database selector passed to every SdkDBUtils call in this class, so all reads and the batch
	 * write use the same database.
	 */
	private static final int sdk_db_type_3=3;
	
	private static void print_info(String info){
	        Log.i(TAG,info);
	}
	
	/**
	 * Placeholders are bound in order: vocab_id first, then meaning_id.
	 */
	public static final String GET_CEVOCABEXT_SQL=
	"select * from "+CeVocabExtColumn.getTableName()+" where vocab_id=? and meaning_id=?";

	// 根据单词id和mid获取单词扩展类
	public static CeVocabExt getCeVocabExt(int vocab_id, int meaning_id) {

		CeVocabExt cve = null;
		Cursor c = null;
		try {
			String[] selectionArgs = new String[] { String.valueOf(vocab_id), String.valueOf(meaning_id) };
			c = SdkDBUtils.getInstance().rawQuery(sdk_db_type_3,GET_CEVOCABEXT_SQL, selectionArgs);
			// Only the first matching row is read, and any further rows for the same pair are
			// ignored. With no match, cve stays null and that is what the caller gets.
			if (c != null && c.moveToFirst()) {
				cve = new CeVocabExt();
				// The id is read as a long and parsed back to int through its decimal text. If
				// parsing throws, the catch logs it and the partly filled bean created above is
				// still returned.
				cve.vocab_id =Integer.parseInt(String.valueOf(c.getLong(c.getColumnIndex("vocab_id"))));
				cve.meaning_id =Integer.parseInt(String.valueOf(c.getLong(c.getColumnIndex("meaning_id"))));
				cve.ext_type = c.getString(c.getColumnIndex("ext_type"));
				cve.explain = c.getString(c.getColumnIndex("explain"));
				cve.content = c.getString(c.getColumnIndex("content"));
				cve.version= c.getInt(c.getColumnIndex("version"));
				cve.update_time = c.getString(c.getColumnIndex("update_time"));
				cve.add_time = c.getString(c.getColumnIndex("add_time"));

			}
		} catch (Exception e) {
			Log.e(TAG, "getCeVocabExt failed", e);
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return cve;
	}

	public static final String GET_CEVOCABEXT_SQL_1=
		"select * from "+CeVocabExtColumn.getTableName()+" where vocab_id=?";

	// 根据单词id获取单词扩展类
	public static List<CeVocabExt> getCeVocabExts(int vocab_id){
		// Stays null until the first row is read, so a vocab with no extension rows, or a query
		// that fails, yields null rather than an empty list.
		List<CeVocabExt> cves = null;
		Cursor c = null;
		try {
			String[] selectionArgs = new String[] { String.valueOf(vocab_id)};
			c = SdkDBUtils.getInstance().rawQuery(sdk_db_type_3,GET_CEVOCABEXT_SQL_1, selectionArgs);
			if (c != null && c.moveToFirst()) {
				do {
					CeVocabExt cve;
					cve = new CeVocabExt();
					cve.vocab_id =Integer.parseInt(String.valueOf(c.getLong(c.getColumnIndex("vocab_id"))));
					cve.meaning_id =Integer.parseInt(String.valueOf(c.getLong(c.getColumnIndex("meaning_id"))));
					cve.ext_type = c.getString(c.getColumnIndex("ext_type"));
					cve.explain = c.getString(c.getColumnIndex("explain"));
					cve.content = c.getString(c.getColumnIndex("content"));
					cve.update_time = c.getString(c.getColumnIndex("update_time"));
					cve.add_time = c.getString(c.getColumnIndex("add_time"));
					if (cves == null)
						cves = new ArrayList<CeVocabExt>();

					cves.add(cve);
				} while (c.moveToNext());
				
			}
		} catch (Exception e) {
			// Errors are swallowed, and rows added before the failure are still returned.
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return cves;
	}
	
	public static final String INSERT_CEVOCABEXT_SQL=
		"insert into "+CeVocabExtColumn.getTableName()
	+"(vocab_id"
	+",meaning_id"
	+",ext_type"
	+",content"
	+",explain"
	+",update_time"
	+",add_time"
	+")values(?,?,?,?,?,?,?)";


	
	
	public static final String UPDATE_CEVOCABEXT_SQL=
		"update "+CeVocabExtColumn.getTableName()
		+" set "
		+"ext_type=?"
		+",content=?,explain=?"+
		",version=?"
		+",update_time"
		+"=? where vocab_id=? and meaning_id=?";
	
	public static void saveCeVocabExt(int vocab_id, int meaning_id,
			String ext_type, String content,String explain, int version) {
	}

	public static final String EXIT_CEVOCABEXT_SQL=
		"select count(*) as num from "+CeVocabExtColumn.getTableName()
	+" where vocab_id=? and meaning_id=?";
	
	// 判断单词扩展表中是否已经存在记录
	public static boolean isExitCeVocabExt(int vocab_id, int meaning_id) {

		// Returns false both when no row matches and when the query throws, so a database error
		// reads the same as a missing record.
		boolean b = false;
		Cursor c = null;
		try {
			String[] selectionArgs = new String[] { String.valueOf(vocab_id), String.valueOf(meaning_id) };
			c = SdkDBUtils.getInstance().rawQuery(sdk_db_type_3,EXIT_CEVOCABEXT_SQL, selectionArgs);
			if (c != null && c.moveToFirst()) {
				// count(*) always yields exactly one row, so moveToFirst only fails when the
				// cursor itself is unusable.
				int count = c.getInt(c.getColumnIndex("num"));
				if (count > 0)
					b = true;
				else
					b = false;
			}
		} catch (Exception e) {
			b = false;
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return b;
	}


	//批量插入--单词扩展信息
	private static final String BATCH_DELETE_CEVOCABEXT_SQL=
		"delete from ce_vocab_ext where vocab_id=?";

	private static final String BATCH_INSERT_CEVOCABEXT_SQL=
		"insert into ce_vocab_ext(vocab_id,ext_type,content,explain)values(?,?,?,?)";

	/**
	 * The version argument is not read. Each entry's ext_type is bound as an integer, and content
	 * and explain are bound as strings.
	 */
	@TargetApi(11) 
	public static void batchCeVocabExt(List<VocabExtInfoProto.ExtInfo> extInfos,String version){
		SQLiteDatabase db = SdkDBUtils.getInstance().getDatabase(sdk_db_type_3);
		SQLiteStatement extDelStat = db.compileStatement(BATCH_DELETE_CEVOCABEXT_SQL);
		SQLiteStatement extStat = db.compileStatement(BATCH_INSERT_CEVOCABEXT_SQL);
		try {
			
			// Enlarges the page cache for the bulk write. It is set back to 8000 after the commit.
			db.execSQL("PRAGMA cache_size=12000;");
			db.beginTransaction();
			// Starts at 0, so the first entry's id is recorded unless that id is itself 0.
			long vocabId = 0;
			// 先删除这些单词已有的扩展信息，再全部插入
			StringBuffer delBuffer = new StringBuffer();
			// Only consecutive repeats are collapsed. For example, ids 5,5,8,5 give "5,8,5", which
			// is still a valid IN list because a repeated value does not change what it matches.
			for(VocabExtInfoProto.ExtInfo ei:extInfos){
				if(vocabId!=ei.getVocabId()){
					print_info("vocabId:"+ei.getVocabId());
					vocabId = ei.getVocabId();
					delBuffer.append(vocabId).append(",");
				}
			}
			if(delBuffer.length()>0){
				delBuffer.deleteCharAt(delBuffer.length()-1);
				// The ids are numbers from the proto, so the IN list holds plain integers such as
				// "in(5,8)". Running inside the transaction lets the later rollback undo this
				// delete as well.
				db.execSQL("delete from "+ CeVocabExtColumn.getTableName()+" where vocab_id in("+delBuffer+")");
			}
			for(VocabExtInfoProto.ExtInfo ei:extInfos){
				// Entries are inserted in list order. meaning_id, update_time and add_time are
				// left out of the insert.
				extStat.bindLong(1, ei.getVocabId());
				extStat.bindLong(2, ei.getExtType());
				extStat.bindString(3, ei.getContent());
				extStat.bindString(4, ei.getExplain());
				extStat.executeInsert();
			}
			// The commit takes effect at endTransaction on the next line, so the finally block's
			// inTransaction check then finds no open transaction.
			db.setTransactionSuccessful();
			db.endTransaction();
			db.execSQL("PRAGMA cache_size=8000;");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// A transaction is still open here only when an exception skipped the normal end.
			// Ending it without setTransactionSuccessful rolls back both the delete and the
			// inserts.
			if (db.inTransaction()) {
				db.endTransaction();
			}
			extDelStat.close();
			extStat.close();
		}
	}
	
}
