/*
 * Keeps the local table of per-type score rules and turns today's logged operations into a score
 * total. batchCeScoreRules replaces the stored score for each incoming type. getTodayScore reads
 * those rules into a map, counts today's operation rows per type for the configured user, and
 * multiplies the two. Both use database 3 through SdkDBUtils, so the total only reflects rules
 * already stored.
 */
package cn.com.sollelor.obbetia.db.extend.utils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.sollelor.obbetia.app.AppContext;
import cn.com.sollelor.obbetia.app.ConfigHelper;
import cn.com.sollelor.obbetia.db.SdkDBUtils;
import cn.com.sollelor.obbetia.db.bean.CeScoreRule;
import cn.com.sollelor.obbetia.db.extend.CeOperationScoreColumn;
import cn.com.sollelor.obbetia.db.extend.CeScoreRuleColumn;
import cn.com.sollelor.obbetia.utils.DateUtils;
import cn.com.sollelor.obbetia.utils.LogUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CeScoreRuleUtils {

	/**
	 * Selects which database SdkDBUtils opens; every query in this class uses the same value.
	 */
	private static final int sdk_db_type_3 = 3;

	private static final String DELETE_CESCORERULSE_SQL = "delete from " + CeScoreRuleColumn.getTableName() + " where type=?";

	private static final String BATCH_CESCORERULSE_SQL = "insert into " + CeScoreRuleColumn.getTableName()
			+ "(type,score)values(?,?)";

	private static final String QUERY_SCORERULE_SQL = "select * from " + CeScoreRuleColumn.getTableName();

	private static final String QUERY_TODAY_BYUSERID_SQL = "select type,date_time,count(*) as num from "
			+ CeOperationScoreColumn.getTableName() + " where date_time=? and (user_id=? or user_id='0') group by type,date_time";

	private static final String QUERY_TODAY_BYUNUSERID_SQL = "select type,date_time,count(*) as num from "
			+ CeOperationScoreColumn.getTableName() + " where date_time=? and user_id='0' group by type,date_time";

	
	/**
	 * Each rule first deletes every existing row of its type and then inserts the new score, so a
	 * type ends with one row even when sent again, and a type repeated within one list keeps its
	 * last score. A row that throws is logged and skipped, and the transaction is still marked
	 * successful, so the other rows are committed.
	 */
	public  static void batchCeScoreRules(List<CeScoreRule> csrs) {
	    if (csrs != null && csrs.size() > 0) {
	        SQLiteDatabase db = SdkDBUtils.getInstance().getDatabase(sdk_db_type_3);
	        
	        db.beginTransaction();
	        for (int i = 0; i < csrs.size(); i++) {
	            CeScoreRule csr = csrs.get(i);
	            try {
	                Object[] bindArgs = { csr.getType() };
	                db.execSQL(DELETE_CESCORERULSE_SQL, bindArgs);
	                bindArgs = null;
	                
	                bindArgs = new Object[] { csr.getType(), csr.getScore() };
	                db.execSQL(BATCH_CESCORERULSE_SQL, bindArgs);
	                bindArgs = null;
	            } catch (Exception e) {
	                LogUtils.printLogi_HQX(e.getMessage());
	            }
	        }
	        db.setTransactionSuccessful();
	        db.endTransaction();
	    }
	}
	
	/**
	 * 获取今天积分
	 * @return
	 */
	public static int getTodayScore(){
	    Cursor c = null;
		int sumScore = 0;
		// An official_user_id of "0" means no signed-in user and selects the query that counts
		// only rows logged with user_id '0'.
		String userid = ConfigHelper.getAppConfig(AppContext.getInstance()).get("official_user_id", "0");
		Map<String, Integer> scoreMaps = new HashMap<String, Integer>();
		try {
		    
		    String[] selectionArgs = new String[]{};
	        c = SdkDBUtils.getInstance().rawQuery(sdk_db_type_3,QUERY_SCORERULE_SQL,selectionArgs);
          
          if (c != null && c.moveToFirst()) {
              do {
                  int type = c.getInt(c.getColumnIndex("type"));
                  int score = c.getInt(c.getColumnIndex("score"));
                  // The map is keyed by the type as a string, so the lookup below converts each
                  // operation row's type with String.valueOf.
                  scoreMaps.put(String.valueOf(type), score);
              } while (c.moveToNext());
          }
          
		} catch (Exception e) {
		    
		}
		if (c != null) {
            c.close();
        }
		
		try {
		    String[] params = null;
		    String sql = "";
		    if ("0".equals(userid)) {
		        params = new String[] { DateUtils.getDateToString6(new Date(System.currentTimeMillis())) };
		        sql = QUERY_TODAY_BYUNUSERID_SQL;
            } else {
                params = new String[] { DateUtils.getDateToString6(new Date(System.currentTimeMillis())), userid };
                // A signed-in user's total also counts rows stored under user_id '0'.
                sql = QUERY_TODAY_BYUSERID_SQL;
            }
		    
		    c = SdkDBUtils.getInstance().rawQuery(sdk_db_type_3,sql,params);
          
          
          if (c != null && c.moveToFirst()) {
              do {
                  int type = c.getInt(c.getColumnIndex("type"));
                  int score = 0;
                  try {
                      // A type with no rule returns null, and unboxing it throws, which leaves
                      // score at 0, so that type adds nothing to the total.
                      score = scoreMaps.get(String.valueOf(type));
                  } catch (Exception e) {
                      LogUtils.printLoge_DB_HQX(CeScoreRuleUtils.class,"score："+score);
                  }
                  int num = c.getInt(c.getColumnIndex("num"));
                  // Example: rule type 1 is worth 5 with 3 rows today, and type 2 is worth 2 with
                  // 4 rows, which gives 3*5 + 4*2 = 23.
                  sumScore += (num * score);
              } while (c.moveToNext());
          }
          
		} catch (Exception e) {
		    
		}
		if (c != null) {
            c.close();
        }
		
		return sumScore;
	}
}
