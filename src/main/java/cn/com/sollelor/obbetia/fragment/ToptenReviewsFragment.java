/*
 * Shows a ranking list with two boards, top_type 1 and 2. It fills the list from a local content
 * provider first, then replaces it with data fetched over the network. The database query runs
 * through an AsyncQueryHandler whose token equals showTopType. The network path either sends a
 * RankTopTask request or commits a score that asks for ranking data, and both report to
 * onPostResult, which picks the history or today list by showTopType. The toggle button only
 * re-queries the database, while pull-to-refresh re-runs the network path and uses isShowHint to
 * end the refresh and toast success.
 */
package cn.com.sollelor.obbetia.fragment;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.sollelor.obbetia.R;
import cn.com.sollelor.obbetia.activity.UserProfilesActivity;
import cn.com.sollelor.obbetia.adapter.RankTopAdapter;
import cn.com.sollelor.obbetia.adapter.RankTopNetAdapter;
import cn.com.sollelor.obbetia.app.ConfigHelper;
import cn.com.sollelor.obbetia.bean.RankTop;
import cn.com.sollelor.obbetia.bean.URLs;
import cn.com.sollelor.obbetia.db.TableColumns;
import cn.com.sollelor.obbetia.function.ScoreCommitFunction;
import cn.com.sollelor.obbetia.result.RankTopResult;
import cn.com.sollelor.obbetia.result.Result;
import cn.com.sollelor.obbetia.result.ScoreRsp;
import cn.com.sollelor.obbetia.task.IResultCallback;
import cn.com.sollelor.obbetia.task.RankTopTask;
import cn.com.sollelor.obbetia.task.TaskMark;
import cn.com.sollelor.obbetia.view.DragListView;

import java.util.List;

import org.json.JSONObject;

/**
 * 排行榜fragment
 * 
 ** 获取TOPN（新榜、总榜）
 *  */
public class ToptenReviewsFragment extends BaseFragment implements View.OnClickListener,
		IResultCallback, AdapterView.OnItemClickListener, DragListView.OnRefreshLoadingMoreListener {

	private DragListView lv_topten_reviews;       // 排行榜排行数据列表
	private RankTopAdapter mRankTopAdapter;
	/**
	 * Cursor behind mRankTopAdapter, kept so the previous cursor can be closed when a newer query
	 * result replaces it.
	 */
	private Cursor mRankTopCursor;
	/**
	 * Adapter for network results; a new one is built for each successful result.
	 */
	private RankTopNetAdapter mRankTopNetAdapter;
	
	private static final String TAG = "ToptenReviewsFragment";
	private TextView tv_change_rank_top;          // 切换排行榜总榜和新榜

	/** 排行榜类型  1 是指总榜；2指新榜 */
	private int showTopType = 1;
	/** 是否显示下拉提示信息 */
	private boolean isShowHint = false;

	// Fragment 用的投影
	private final String[] PROJECT_RANK_TOP = new String[] {
			"user_id",
			"user_name",
			"nick_name",
			"sex",
			"score",
			"rank",
			"avatar_small",
			"_id",

	};

	@Override
	protected View onCreateContentView(LayoutInflater inflater,
			ViewGroup container) {
		View rootView = inflater.inflate(R.layout.fragment_topten_reviews,
				container, false);
		lv_topten_reviews = (DragListView) rootView
				.findViewById(R.id.lv_topten_reviews);
		lv_topten_reviews.setOnRefreshListener(this);
		lv_topten_reviews.setOnItemClickListener(this);
		tv_change_rank_top = (TextView) rootView.findViewById(R.id.tv_change_rank_top);
		tv_change_rank_top.setOnClickListener(this);

		// Reset to board 1 on each view creation because the field outlives the view; the database
		// query below uses it as its token and the network result uses it to pick a list.
		showTopType = 1;
		// Both loads are asynchronous and each result calls setAdapter, so whichever result is
		// delivered later is the one the list shows.
		getRankTopFromData();
		getRankTopFromNet();
		
		return rootView;
	}

	// 从网络获取排行榜数据
	private void getRankTopFromNet() {
		// The stored id picks the path. An empty id sends a RankTopTask request asking for up to
		// 50 entries with rank_type 2. A non-empty id commits a score with SCORE_COMMIT_NEED_RANK,
		// and its ScoreRsp is handled in onPostResult.
		String  user_id =  ConfigHelper.getAppConfig(mHostActivity).loadKey("official_user_id", "");
		if (TextUtils.isEmpty(user_id)) {
			try {
				// 发送排行榜单次请求
	  			RankTopTask mRankTopTask = new RankTopTask(mHostActivity, this);
				JSONObject json = new JSONObject();
				json.put("user_id", user_id);
				json.put("count", 50);
				// 获取总榜和新榜
				json.put("rank_type", 2);
				// 发送的请求
				mRankTopTask.request(URLs.getUrlRankTopReviews(), json.toString());
			} catch (Exception e) {

			}
		}else{
			new ScoreCommitFunction().commit(mHostActivity, this, user_id, ScoreCommitFunction.SCORE_COMMIT_NEED_RANK);
		}
	}

	@Override
	public void onPostResult(TaskMark taskMark, Result result) {
		
		// Ends the pull-to-refresh animation only for user-triggered loads; it sits before the
		// null check so the animation also stops on a null result.
		if(isShowHint){
			lv_topten_reviews.onRefreshComplete();
		} 

		if (result != null) {
			int res = result.getRes();
			// 排行数据用
			if (result instanceof RankTopResult) {
				RankTopResult rankTopResult = (RankTopResult) result;
				if (res == 0) {
					List<RankTop> list;
					// Board 1 takes the history list and board 2 today's list. The same rule is
					// applied to ScoreRsp below, so after toggling to board 2 a refresh shows
					// today's list.
					if (showTopType == 1) {
						list = rankTopResult.getHistory_topN();
					} else {
						list = rankTopResult.getToday_topN();
					}
					mRankTopNetAdapter = new RankTopNetAdapter(mHostActivity,list);
					lv_topten_reviews.setAdapter(mRankTopNetAdapter);
					lv_topten_reviews.setFootViewGone();
				} else {
					Toast.makeText(mHostActivity, rankTopResult.getMsg(), Toast.LENGTH_SHORT).show();

				}
			}
			// 评测成绩提交返回的排行数据
			else if (result instanceof ScoreRsp) {
				ScoreRsp mScoreRsp = (ScoreRsp) result;
				if (res == 0) {
					List<RankTop> list;
					if (showTopType == 1) {
						list = mScoreRsp.getHistory_topN();
					} else {
						list = mScoreRsp.getToday_topN();
					}
					mRankTopNetAdapter = new RankTopNetAdapter(mHostActivity,list);
					lv_topten_reviews.setAdapter(mRankTopNetAdapter);
					lv_topten_reviews.setFootViewGone();
				} else {
					Toast.makeText(mHostActivity, mScoreRsp.getMsg(), Toast.LENGTH_SHORT).show();
				}
			}
			
			// The flag is cleared only for non-null results; after a null result it stays true, so
			// the next result also completes the refresh.
			if(isShowHint){
				isShowHint = false;
				// The success toast needs res 0; failures already showed the server message above.
				if (res == 0) {
					Toast.makeText(mHostActivity, R.string.refresh_rank_top_success, Toast.LENGTH_SHORT).show();
				}
			} 
		} else {
			Toast.makeText(mHostActivity, R.string.get_newest_ranktop_fail, Toast.LENGTH_SHORT).show();
		}

	}

	// 从本地数据库获取排行榜信息
	private void getRankTopFromData() {
		// Token is showTopType so onQueryComplete knows which board the cursor belongs to; the
		// cookie is unused (null).
		RankTopQueryTask mQueryTask = new RankTopQueryTask(mHostActivity.getContentResolver());
		Uri uri = Uri.parse(TableColumns.TRankTop.CONTENT_URI);
		// Binds top_type to the current board number; rows come back sorted by rank ascending.
		String[] selectionArgs = { String.valueOf(showTopType) };
		mQueryTask
				.startQuery(showTopType, null, uri, PROJECT_RANK_TOP, 
						"   top_type =  ? ",
						selectionArgs, "  rank  ASC ");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_change_rank_top:
			// Flips 1 to 2 and back, sets the label for the new board, and reloads only local
			// rows; no network request is made here.
			showTopType = showTopType == 1 ? 2 : 1;	
			int i = showTopType == 1 ?  R.string.all_scores_rank : R.string.today_scores_rank;
			tv_change_rank_top.setText(i);
			getRankTopFromData();
			break;

		default:
			break;
		}

	}

	@Override
	public void onPrepareTask(TaskMark taskMark) {

	}

	// 点击一个items
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 跳转走
		String user_id = (String) view.getTag(R.id.tag_beviewed_user_id);
		// The user id is read from the tapped row's tag under tag_beviewed_user_id and passed with
		// profile type 1.
		Intent intent = new Intent(mHostActivity,
				UserProfilesActivity.class);
		intent.putExtra("user_profiles_type", 1);
		intent.putExtra("user_id", user_id);
		mHostActivity.startActivity(intent);

	}

	/**
	 * Inner class so the query callback can reach the fragment's list, adapters and cursor field.
	 */
	private class RankTopQueryTask extends AsyncQueryHandler {

		public RankTopQueryTask(ContentResolver cr) {
			super(cr);

		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			super.onQueryComplete(token, cookie, cursor);

			switch (token) {
			case 1: // 总榜
				// A null or empty cursor leaves the current adapter in place; an empty one is
				// closed since nothing will hold it.
				if (cursor != null && cursor.getCount() > 0) {
					mRankTopAdapter = new RankTopAdapter(mHostActivity, cursor);					
					lv_topten_reviews.setAdapter(mRankTopAdapter);
					lv_topten_reviews.setFootViewGone();
					// The old cursor is closed only after the new adapter is set, and not when it
					// is the same object, so the cursor now displayed stays open.
					if (mRankTopCursor != null && mRankTopCursor != cursor) {
						mRankTopCursor.close();
					}
					mRankTopCursor = cursor;
				} else if (cursor != null) {
					cursor.close();
				}
				break;
			case 2: // 新榜
				// Board 2 gets exactly the same cursor handling as board 1.
				if (cursor != null && cursor.getCount() > 0) {
					mRankTopAdapter = new RankTopAdapter(mHostActivity, cursor);
					lv_topten_reviews.setAdapter(mRankTopAdapter);
					lv_topten_reviews.setFootViewGone();
					if (mRankTopCursor != null && mRankTopCursor != cursor) {
						mRankTopCursor.close();
					}
					mRankTopCursor = cursor;
				} else if (cursor != null) {
					cursor.close();
				}
				break;

			default:
				break;
			}
		}

	}

	// DragListview 下拉刷新
	@Override
	public void onRefresh() {
		// Marks the next network result as user-triggered so onPostResult completes the refresh
		// and can show the success toast.
		isShowHint = true;
		getRankTopFromNet();		
	}

	// DragListview 加载更多
	@Override
	public void onLoadMore() {
		
	}

}
