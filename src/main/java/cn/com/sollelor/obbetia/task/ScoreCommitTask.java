/*
 * Uploads the score entries returned by CeOperationScoreUtils.getAllUnLoadScoreEntities and caches
 * the server's rank lists. doInBackground sends the entries with the user id and need_rank as
 * JSON. On a response whose res is 0 it marks the same list with updateScoreEntities and stores
 * the returned score under "user_score". A null response, a non-zero res or any exception resets
 * the list instead. handleAfterPostExecute then hands a successful result to a new thread, which
 * rewrites the rank table through the content provider.
 */
package cn.com.sollelor.obbetia.task;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import cn.com.sollelor.obbetia.app.AppContext;
import cn.com.sollelor.obbetia.app.ConfigHelper;
import cn.com.sollelor.obbetia.bean.RankTop;
import cn.com.sollelor.obbetia.bean.URLs;
import cn.com.sollelor.obbetia.db.TableColumns;
import cn.com.sollelor.obbetia.db.extend.utils.CeOperationScoreUtils;
import cn.com.sollelor.obbetia.req.ScoreEntity;
import cn.com.sollelor.obbetia.req.ScoreReq;
import cn.com.sollelor.obbetia.result.ScoreRsp;
import cn.com.sollelor.obbetia.utils.HttpToolKit;
import cn.com.sollelor.obbetia.utils.JsonUtils;
import cn.com.sollelor.obbetia.utils.LogUtils;

import java.util.List;

public class ScoreCommitTask extends CommonTask<ScoreRsp> {
	private String userid = null;
	private int need_rank = 0;

	public ScoreCommitTask(Context target, IResultCallback callback,
			String userid, int need_rank) {
		super(target, TaskMark.SCORE_COMMIT_TASK_MARK, callback,
				ScoreRsp.class);
		this.userid = userid;
		this.need_rank = need_rank;

	}

	/**
	 * The same ses list read here is the one later updated or reset, so the upload outcome is
	 * applied exactly to what was sent.
	 */
	@Override
	protected ScoreRsp doInBackground(Context target, String... params) {
		ScoreRsp scoreRsp = null;
		List<ScoreEntity> ses = null;
		try {
			ses = CeOperationScoreUtils.getAllUnLoadScoreEntities();
			ScoreReq scoreReq = new ScoreReq();
			scoreReq.setUser_id(userid);
			scoreReq.setItems(ses);
			scoreReq.setNeed_rank(need_rank);
			scoreReq.setCount(50);
			String jsonStr = JsonUtils.toJson(scoreReq);
			LogUtils.printLogi_WEB_HQX(ScoreCommitTask.class, "jsonStr:"+jsonStr);
			String response = HttpToolKit
					.post2(URLs.getUrlUserScore(), jsonStr);
			LogUtils.printLogi_WEB_HQX(ScoreCommitTask.class, "response:"+response);
			// An empty response leaves scoreRsp null, which takes the reset branch below.
			if (!TextUtils.isEmpty(response)) {
				scoreRsp = JsonUtils.getResult(response, ScoreRsp.class);
			}
			if (scoreRsp == null) {
				CeOperationScoreUtils.resetScoreEntities(ses);
			} else {
				// A parsed response with a non-zero res counts as a failure, just like no
				// response.
				if (scoreRsp.getRes() != 0) {
					CeOperationScoreUtils.resetScoreEntities(ses);
				} else {
					// Entries are marked with the userid this task was built with, not one read
					// from the response.
					CeOperationScoreUtils.updateScoreEntities(ses, userid);
					// update user score 
					ConfigHelper.getAppConfig(AppContext.getInstance()).set(
							"user_score", String.valueOf(scoreRsp.getScore()));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The method still returns scoreRsp as set so far, so a response parsed before the
			// exception is returned even though its entries are reset here.
			CeOperationScoreUtils.resetScoreEntities(ses);
		}
		return scoreRsp;
	}

	@Override
	protected void handleAfterPostExecute(final Context target,
			final ScoreRsp result) {
		// insert today and history rank top
		if (result != null && result.getRes() == 0) {
			// The delete and bulk inserts run on a fresh thread, off the thread that calls this
			// method; nothing waits for them.
			new Thread() {
				@Override
				public void run() {
					insertRankTop(target, result);
				}
			}.start();
		}
	}

	private void insertRankTop(Context target, ScoreRsp result) {
		ContentResolver mContentResolver = target.getContentResolver();
		Uri uri = Uri.parse(TableColumns.TRankTop.CONTENT_URI);
		// With a null selection every rank row is removed first, so the table holds only the lists
		// from this response.
		mContentResolver.delete(uri, null, null);

		List<RankTop> lstTodayRankTop = result.getToday_topN();
		ContentValues[] mContentValues = null;
		int size = 0;
		RankTop rankTop;
		ContentValues values;
		// A null list skips its insert entirely; an empty list passes a zero-length array to
		// bulkInsert.
		if (lstTodayRankTop != null) {
			size = lstTodayRankTop.size();
			mContentValues = new ContentValues[size];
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
				values.put("sina_weibo_name",
						rankTop.getSina_weibo_name());
				values.put("avatar_big", rankTop.getAvatar_big());
				values.put("avatar_middle", rankTop.getAvatar_middle());
				values.put("avatar_small", rankTop.getAvatar_small());
				// top_type 1 tags rows from the today list, so both lists can share one table.
				values.put("top_type", 1);
				mContentValues[i] = values;

			}
			mContentResolver.bulkInsert(uri, mContentValues);
		}

		List<RankTop> lstHistoryRankTop = result.getHistory_topN();
		if (lstHistoryRankTop != null) {
			size = lstHistoryRankTop.size();
			mContentValues = new ContentValues[size];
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
				values.put("sina_weibo_name",
						rankTop.getSina_weibo_name());
				values.put("avatar_big", rankTop.getAvatar_big());
				values.put("avatar_middle", rankTop.getAvatar_middle());
				values.put("avatar_small", rankTop.getAvatar_small());
				// top_type 2 tags rows from the history list; the columns are otherwise the same
				// as the today rows.
				values.put("top_type", 2);
				mContentValues[i] = values;

			}
			mContentResolver.bulkInsert(uri, mContentValues);
		}

	}

}
