/*
 * Fetches the ranking lists and copies them into two content-provider tables, one for score
 * rankings and one for PK rankings. Each table is emptied before insert, and top_type tells the
 * four lists apart: 1 daily, 2 history, 3 PK daily, 4 PK history. The copy runs in handleData on
 * the worker thread and again in handleAfterPostExecute.
 */
package cn.com.sollelor.obbetia.task;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import cn.com.sollelor.obbetia.bean.PkRankTop;
import cn.com.sollelor.obbetia.bean.RankTop;
import cn.com.sollelor.obbetia.db.TableColumns;
import cn.com.sollelor.obbetia.result.RankTopResult;

import java.util.List;

public class RankTopTask extends CommonTask<RankTopResult> {

	public RankTopTask(Context target, IResultCallback callback) {
		super(target, TaskMark.RANK_TOP_TASK_MARK, callback, RankTopResult.class);
	}

	@Override
	protected void handleAfterPostExecute(final Context target, final RankTopResult result) {
		super.handleAfterPostExecute(target, result);
		if (result != null) {
			new Thread() {
				@Override
				public void run() {
					insertRankTop(target, result);
				}
			}.start();
		}
	}

	@Override
	protected void handleData(Context ctx, RankTopResult result) {
		super.handleData(ctx, result);
		
		insertRankTop(ctx, result);
	}
	
	/**
	 * Writes nothing unless res is 0, so a failed reply leaves the last saved rankings in place.
	 */
	private void insertRankTop(Context target, RankTopResult result) {
		int res = result.getRes();
		if (res == 0) {
			ContentResolver mContentResolver = target.getContentResolver();
			Uri uri = Uri.parse(TableColumns.TRankTop.CONTENT_URI);
			// Both score lists share this table, so it is cleared once before either insert;
			// because each call clears first, running the copy twice leaves a single set of rows.
			mContentResolver.delete(uri, null, null);
			int size;
			RankTop rankTop;
			ContentValues values;
			// 插入日排名
			List<RankTop> lstTodayRankTop = result.getToday_topN();
			if (lstTodayRankTop != null) {
				size = lstTodayRankTop.size();
				// The array is sized to the list, so an empty list gives an empty bulk insert
				// after the table was already cleared.
				ContentValues[] mContentValues = new ContentValues[size];
				for (int i = 0; i < size; i++) {
					rankTop = lstTodayRankTop.get(i);
					
					values = new ContentValues();
					values.put("user_id", rankTop.getUser_id());
					values.put("user_name", rankTop.getUsername());
					values.put("nick_name", rankTop.getNickname());
					values.put("score", rankTop.getScore());
					values.put("sex", rankTop.getSex());
					values.put("rank", rankTop.getRank());
					values.put("qq_weibo_name", rankTop.getQq_weibo_name());
					values.put("sina_weibo_name", rankTop.getSina_weibo_name());
					values.put("avatar_big", rankTop.getAvatar_big());
					values.put("avatar_middle", rankTop.getAvatar_middle());
					values.put("avatar_small", rankTop.getAvatar_small());
					values.put("top_type", 1);	// 代表日排行
					
					mContentValues[i] = values;
				}
				mContentResolver.bulkInsert(uri, mContentValues);
			}

			// 插入历史排名
			List<RankTop> lstHistoryRankTop = result.getHistory_topN();
			if (lstHistoryRankTop != null) {
				size = lstHistoryRankTop.size();
				ContentValues[] mContentValues = new ContentValues[size];
				for (int i = 0; i < size; i++) {
					rankTop = lstHistoryRankTop.get(i);
					
					values = new ContentValues();
					values.put("user_id", rankTop.getUser_id());
					values.put("user_name", rankTop.getUsername());
					values.put("nick_name", rankTop.getNickname());
					values.put("score", rankTop.getScore());
					values.put("sex", rankTop.getSex());
					values.put("rank", rankTop.getRank());
					values.put("qq_weibo_name", rankTop.getQq_weibo_name());
					values.put("sina_weibo_name", rankTop.getSina_weibo_name());
					values.put("avatar_big", rankTop.getAvatar_big());
					values.put("avatar_middle", rankTop.getAvatar_middle());
					values.put("avatar_small", rankTop.getAvatar_small());
					values.put("top_type", 2);	// 代表历史排行
					
					mContentValues[i] = values;
				}
				mContentResolver.bulkInsert(uri, mContentValues);
			}
			
			// 插入PK日排名
			Uri pkUri = Uri.parse(TableColumns.TPkRankTop.CONTENT_URI);
			// The PK table is cleared separately, right before its two lists, and rows are written
			// with victory, defeated and a single avatar instead of the weibo names and three
			// avatar sizes.
			mContentResolver.delete(pkUri, null, null);
			List<PkRankTop> lstTodayPkRankTop = result.getPk_today_topN();
			if (lstTodayPkRankTop != null) {
				size = lstTodayPkRankTop.size();
				ContentValues[] mContentValues = new ContentValues[size];
				PkRankTop pkRankTop;
				for (int i = 0; i < size; i++) {
					pkRankTop = lstTodayPkRankTop.get(i);
					
					values = new ContentValues();
					values.put("user_id", pkRankTop.getUser_id());
					values.put("user_name", pkRankTop.getUsername());
					values.put("nick_name", pkRankTop.getNickname());
					values.put("score", pkRankTop.getScore());
					values.put("sex", pkRankTop.getSex());
					values.put("rank", pkRankTop.getRank());
					values.put("victory", pkRankTop.getVictory());
					values.put("defeated", pkRankTop.getDefeated());
					values.put("avatar", pkRankTop.getAvatar());
					values.put("top_type", 3);	// 代表PK日排行
					
					mContentValues[i] = values;
				}
				mContentResolver.bulkInsert(pkUri, mContentValues);
			}

			// 插入PK历史排名
			List<PkRankTop> lstHistoryPkRankTop = result.getPk_history_topN();
			if (lstHistoryPkRankTop != null) {
				size = lstHistoryPkRankTop.size();
				ContentValues[] mContentValues = new ContentValues[size];
				PkRankTop pkRankTop;
				for (int i = 0; i < size; i++) {
					pkRankTop = lstHistoryPkRankTop.get(i);
					
					values = new ContentValues();
					values.put("user_id", pkRankTop.getUser_id());
					values.put("user_name", pkRankTop.getUsername());
					values.put("nick_name", pkRankTop.getNickname());
					values.put("score", pkRankTop.getScore());
					values.put("sex", pkRankTop.getSex());
					values.put("rank", pkRankTop.getRank());
					values.put("victory", pkRankTop.getVictory());
					values.put("defeated", pkRankTop.getDefeated());
					values.put("avatar", pkRankTop.getAvatar());
					values.put("top_type", 4);	// 代表PK历史排行
					
					mContentValues[i] = values;
				}
				mContentResolver.bulkInsert(pkUri, mContentValues);
			}
		}
	}

}
