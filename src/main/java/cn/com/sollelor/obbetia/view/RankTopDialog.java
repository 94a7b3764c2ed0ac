/*
 * Shows a ranking dialog in two stages. It first fills the list from locally stored rank rows
 * through an asynchronous content query. It then replaces that list with network data: a stored
 * user id commits the day's score, and the score response carries the ranking, while without an id
 * the ranking is requested directly. Both network paths report to onPostResult, which swaps in a
 * network adapter and closes the local cursor. The dialog owns that cursor and also closes it in
 * onStop. Row clicks open a user profile, and the share button opens the flaunt screen.
 */
package cn.com.sollelor.obbetia.view;

import android.app.Dialog;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.sollelor.obbetia.R;
import cn.com.sollelor.obbetia.activity.FlauntCommonTabActivity;
import cn.com.sollelor.obbetia.activity.UserProfilesActivity;
import cn.com.sollelor.obbetia.adapter.RankTopAdapter;
import cn.com.sollelor.obbetia.adapter.RankTopNetAdapter;
import cn.com.sollelor.obbetia.app.ConfigHelper;
import cn.com.sollelor.obbetia.bean.AppConstants;
import cn.com.sollelor.obbetia.bean.URLs;
import cn.com.sollelor.obbetia.db.TableColumns;
import cn.com.sollelor.obbetia.function.ScoreCommitFunction;
import cn.com.sollelor.obbetia.result.RankTopResult;
import cn.com.sollelor.obbetia.result.Result;
import cn.com.sollelor.obbetia.result.ScoreRsp;
import cn.com.sollelor.obbetia.task.IResultCallback;
import cn.com.sollelor.obbetia.task.RankTopTask;
import cn.com.sollelor.obbetia.task.TaskMark;

import org.json.JSONObject;

public class RankTopDialog extends Dialog implements IResultCallback,
		AdapterView.OnItemClickListener,View.OnClickListener{
	private Context mContext;
	private TextView tv_user_rank_top_info;
	private ListView lv_topten_reviews;
	private ProgressBar pbar_loading;
	private RankTopAdapter mRankTopAdapter;
	private RankTopNetAdapter mRankTopNetAdapter;
	/**
	 * Cursor behind the local adapter, kept here so closeLocalCursor can release it once the
	 * network list replaces it or the dialog stops.
	 */
	private Cursor mRankTopCursor;
	private Button btnShareRank = null;
	/**
	 * Columns read from the local rank-top table, passed unchanged as the query projection.
	 */
	private final String[] PROJECT_RANK_TOP = { "user_id",// 用户ID
			"user_name", // 用户名称
			"nick_name", // 用户昵称
			"sex",
			"score", // 所在分数
			"rank", // 所在排行
			"avatar_small",//所在头像
			"_id" };

	public RankTopDialog(Context context) {
		super(context, R.style.MyDialogStyle);
		this.mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View rootView = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_rank_top, null);

		tv_user_rank_top_info = (TextView) rootView
				.findViewById(R.id.tv_user_rank_top_info);
		pbar_loading = (ProgressBar) rootView.findViewById(R.id.pbar_loading);
		lv_topten_reviews = (ListView) rootView
				.findViewById(R.id.lv_topten_reviews);
		lv_topten_reviews.setOnItemClickListener(this);
		
		btnShareRank = (Button) rootView.findViewById(R.id.btn_share_rank);
		btnShareRank.setOnClickListener(this);

		// Both slots show the placeholder text until a successful network result supplies the real
		// score and rank.
		String nothing = getContext().getString(R.string.nothing);
		tv_user_rank_top_info.setText(mContext.getString(
				R.string.today_user_rank_top_info, nothing, nothing));

		setContentView(rootView);
		// The argument 1 is both the query token and the top_type filter, so only case 1 in
		// onQueryComplete handles this query.
		getRankTopInfoLocal(1);// 获取本地榜单

		// Runs after setContentView because the callbacks write into the list, text and progress
		// views found above.
		commitUserScore();
	}

	/**
	 * 获取本地排行榜信息
	 */
	private void getRankTopInfoLocal(int type) {
		RankTopQueryTask mQueryTask = new RankTopQueryTask(getContext()
				.getContentResolver());
		Uri uri = Uri.parse(TableColumns.TRankTop.CONTENT_URI);
		String[] selectionArgs = { String.valueOf(type) };
		// The query runs off the main thread with a null cookie, selects rows whose top_type
		// equals type, and sorts them by rank ascending.
		mQueryTask.startQuery(type, null, uri, PROJECT_RANK_TOP, "   "
				+ "top_type" + " =  ? ", selectionArgs, "  "
				+ "rank" + "  ASC ");
	}

	/**
	 * 获取网络排行榜信息
	 */
	private void getRankTopInfoByNet() {
		try {

			// This dialog is the callback, so onPrepareTask and onPostResult drive the progress
			// bar and the list.
			RankTopTask mRankTopTask = new RankTopTask(getContext(), this);

			JSONObject json = new JSONObject();
			String user_id = ConfigHelper.getAppConfig(mContext).loadKey(
					"official_user_id", "");
			json.put("user_id", user_id);
			// The request body asks for 50 entries with rank_type 2, plus the stored user id.
			json.put("count", 50);
			json.put("rank_type", 2);
			// Any exception while building or sending the request is caught and dropped, so the
			// list keeps showing the local rows.
			mRankTopTask.request(URLs.getUrlRankTopReviews(), json.toString());

		} catch (Exception e) {
		}
	}

	/**
	 * 提交用户的分数
	 */
	private void commitUserScore() {
		String userid = ConfigHelper.getAppConfig(mContext).get(
				"official_user_id", null);
		// With a stored id, the score commit's response also carries the top list, so no separate
		// rank request is made.
		if (!TextUtils.isEmpty(userid)) {// 提交用户每天的分数
			new ScoreCommitFunction().commit(mContext,
					this, userid, 1);
		} else {
			getRankTopInfoByNet();
		}
	}

	@Override
	public void onPostResult(TaskMark taskMark, Result result) {
		// A null result skips straight to hiding the progress bar.
		if (result != null) {
			int res = result.getRes();
			// Both result types are handled the same way: res 0 fills the score text and the list,
			// and any other value shows the server message.
			if (result instanceof ScoreRsp) {
				ScoreRsp mScoreRspResult = (ScoreRsp) result;

				if (res == 0) {

					tv_user_rank_top_info.setText(mContext.getString(
							R.string.today_user_rank_top_info,
							mScoreRspResult.getMy_today_score(),
							mScoreRspResult.getMy_today_rank()));
					mRankTopNetAdapter = new RankTopNetAdapter(mContext,
							mScoreRspResult.getToday_topN());
					lv_topten_reviews.setAdapter(mRankTopNetAdapter);
					// The local cursor is closed only after the list has been given the network
					// adapter, so the list no longer reads from it.
					closeLocalCursor();

				} else {
					Toast.makeText(mContext, mScoreRspResult.getMsg(), Toast.LENGTH_SHORT)
							.show();
				}
			} else if (result instanceof RankTopResult) {
				RankTopResult rankTopResult = (RankTopResult) result;

				if (res == 0) {

					tv_user_rank_top_info.setText(mContext.getString(
							R.string.today_user_rank_top_info,
							rankTopResult.getMy_today_score(),
							rankTopResult.getMy_today_rank()));

					mRankTopNetAdapter = new RankTopNetAdapter(mContext,
							rankTopResult.getToday_topN());
					lv_topten_reviews.setAdapter(mRankTopNetAdapter);
					closeLocalCursor();
				} else {
					Toast.makeText(mContext, result.getMsg(), Toast.LENGTH_SHORT).show();
				}
			}
		}
		// The progress bar is hidden for every outcome, including a null result or an error code.
		pbar_loading.setVisibility(View.GONE);
	}

	private void closeLocalCursor() {
		if (mRankTopCursor != null) {
			mRankTopCursor.close();
			// Clearing the field makes a later call harmless, for example onStop running after a
			// network result already closed the cursor.
			mRankTopCursor = null;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		closeLocalCursor();
	}

	@Override
	public void onPrepareTask(TaskMark tag) {
		pbar_loading.setVisibility(View.VISIBLE);
	}

	// 当排行榜复习项被点击时，显示复习者详细信息页面
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Each row view must carry a String user id under this tag key; a value of another type
		// makes this cast throw.
		String user_id = (String) view.getTag(R.id.tag_beviewed_user_id);// 复习者用户ID
		Intent intent = new Intent(getContext(), UserProfilesActivity.class);
		intent.putExtra("user_profiles_type",
				1);
		intent.putExtra("user_id", user_id);
		getContext().startActivity(intent);
	}

	/**
	 * Runs the local query in the background, and onQueryComplete is delivered on the thread that
	 * created the handler, here the dialog's thread.
	 */
	private class RankTopQueryTask extends AsyncQueryHandler {

		public RankTopQueryTask(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			super.onQueryComplete(token, cookie, cursor);

			// Only token 1 (today's rows) fills the list, and an empty or null cursor leaves the
			// current adapter in place.
			switch (token) {
			case 1:
				if (cursor != null && cursor.getCount() > 0) {
					// A non-empty cursor is kept open for the adapter and tracked in the field,
					// while an empty one is closed right away because nothing will use it.
					mRankTopCursor = cursor;
					mRankTopAdapter = new RankTopAdapter(mContext, cursor);
					lv_topten_reviews.setAdapter(mRankTopAdapter);
				} else if (cursor != null) {
					cursor.close();
				}
				break;
			default:
				break;
			}
		}

	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_share_rank:
			// The extras select the common flaunt type, badge type 1 and request type 2 for the
			// opened screen.
			Intent in = new Intent(getContext(), FlauntCommonTabActivity.class);
			//发秀类型
			in.putExtra("flaunt_type", AppConstants.FLAUNT_TYPE_COMMON);
			//秀的类型
			in.putExtra("badge_type", 1);
			//获取秀所携带信息的类型
			in.putExtra("flaunt_req_type", 2);	
			getContext().startActivity(in);
			break;

		default:
			break;
		}
		
	}

}
