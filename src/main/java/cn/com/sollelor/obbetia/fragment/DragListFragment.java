/*
 * Shows one ranking list in a pull-to-refresh list view, using score or PK data according to the
 * rank type passed to newInstance. When the view is created, it first loads the stored ranking
 * from a content provider asynchronously and shows it through a cursor adapter; for type 2 it also
 * requests the latest list from the server. Pulling to refresh repeats the server request, and
 * onPostResult replaces the adapter with one built from the parsed result. A toast appears when a
 * refresh succeeds, when the server reports an error, or when no result comes back. Every adapter
 * swap also hides the list footer.
 */
package cn.com.sollelor.obbetia.fragment;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import cn.com.sollelor.obbetia.R;
import cn.com.sollelor.obbetia.activity.UserProfilesActivity;
import cn.com.sollelor.obbetia.adapter.PkRankTopAdapter;
import cn.com.sollelor.obbetia.adapter.PkRankTopNetAdapter;
import cn.com.sollelor.obbetia.adapter.RankTopAdapter;
import cn.com.sollelor.obbetia.adapter.RankTopNetAdapter;
import cn.com.sollelor.obbetia.bean.PkRankTop;
import cn.com.sollelor.obbetia.bean.RankTop;
import cn.com.sollelor.obbetia.bean.URLs;
import cn.com.sollelor.obbetia.db.TableColumns;
import cn.com.sollelor.obbetia.result.RankTopResult;
import cn.com.sollelor.obbetia.result.Result;
import cn.com.sollelor.obbetia.task.IResultCallback;
import cn.com.sollelor.obbetia.task.RankTopTask;
import cn.com.sollelor.obbetia.task.TaskMark;
import cn.com.sollelor.obbetia.view.DragListView;

import java.util.List;

import org.json.JSONObject;

public class DragListFragment extends BaseFragment implements IResultCallback,
		AdapterView.OnItemClickListener, DragListView.OnRefreshLoadingMoreListener {

	private DragListView			lv_rank_top;

	/**
	 * Set by a pull-to-refresh so the next result shows a success toast; the initial load leaves
	 * it false and shows no success toast.
	 */
	private boolean					isShowHint			= false;

	/**
	 * Columns read for score rankings; _id is included because cursor adapters need that column.
	 */
	private final String[]			PROJECT_SCORE_RANK_TOP	= new String[] { "user_id",
															"user_name", "nick_name",
															"sex", "score", "rank",
															"avatar_small", "_id" };

	/**
	 * PK rankings also read the avatar and the victory and defeated counts.
	 */
	private final String[]			PROJECT_PK_RANK_TOP		= new String[] { "user_id",
															"user_name", "nick_name",
															"sex", "score", "rank",
															"avatar", "victory", "defeated",
															"_id" };

	// 1/2: score ranking (today/history), 3/4: PK ranking
	protected int					mRankType				= 2;

	/**
	 * The type is stored in the arguments bundle, so it survives when the system recreates the
	 * fragment.
	 */
	public static DragListFragment newInstance(int rankType) {
		DragListFragment mFragment = new DragListFragment();
		Bundle args = new Bundle();
		args.putInt("rank_type", rankType);
		mFragment.setArguments(args);
		return mFragment;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires the arguments set by newInstance; a fragment built directly has none, and this
		// line throws.
		mRankType = getArguments().getInt("rank_type");
	}

	@Override
	protected View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
		View rootView = inflater.inflate(R.layout.fragment_rank_list, container, false);
		lv_rank_top = (DragListView) rootView.findViewById(R.id.lv_rank_top);
		lv_rank_top.setOnRefreshListener(this);
		lv_rank_top.setOnItemClickListener(this);

		// 获取默认排行榜信息
		getRankTopFromData(mRankType);

		// Only type 2 contacts the server on open; the other types show stored data until the user
		// pulls to refresh.
		if (mRankType == 2) {

			// 获取最新排行榜信息
			getRankTopFromNet();

		}
		return rootView;
	}

	@Override
	public void onRefresh() {
		// Marks this load as started by the user, so onPostResult adds the success toast.
		getRankTopFromNet();
		isShowHint = true;
	}

	/**
	 * Does nothing; each refresh replaces the whole list.
	 */
	@Override
	public void onLoadMore() {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 点击排行版用户跳转到个人信息页面
		String user_id = (String) view.getTag(R.id.tag_beviewed_user_id);
		// The user id is read from the clicked row's tag and is null if the row has no such tag;
		// profile type 1 is passed along with it.
		Intent intent = new Intent(mHostActivity, UserProfilesActivity.class);
		intent.putExtra("user_profiles_type", 1);
		intent.putExtra("user_id", user_id);
		mHostActivity.startActivity(intent);
	}

	@Override
	public void onPrepareTask(TaskMark taskMark) {
	}

	@Override
	public void onPostResult(TaskMark taskMark, Result result) {
		// Ends the refresh animation whatever the outcome.
		lv_rank_top.onRefreshComplete();
		if (result != null) {
			int res = result.getRes();
			if (result instanceof RankTopResult) {
				RankTopResult rankTopResult = (RankTopResult) result;
				if (res == 0) {
					// Types 1 and 2 choose today's or the all-time score list (type 2 uses
					// getHistory_topN); types 3 and 4 both show the PK history list.
					if (mRankType < 3) {
						// 积分排行榜
						setScoreRankAdapter(mRankType == 1 ? rankTopResult
								.getToday_topN() : rankTopResult.getHistory_topN());
					} else {
						// PK排行榜
						List<PkRankTop> list = rankTopResult.getPk_history_topN();
						setPkRankAdapter(list);
					}
				} else {
					Toast.makeText(mHostActivity, rankTopResult.getMsg(), Toast.LENGTH_SHORT).show();
				}
			}

			// res is checked for any Result type, so a non-ranking result with res 0 can also
			// trigger the success toast.
			if (isShowHint) {
				isShowHint = false;
				if (res == 0) {
					Toast.makeText(mHostActivity, R.string.refresh_rank_top_success, Toast.LENGTH_SHORT).show();
				}
			}
		} else {
			Toast.makeText(mHostActivity, R.string.get_newest_ranktop_fail, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Replaces any cursor adapter from the local query with the list from the server.
	 */
	private void setScoreRankAdapter(List<RankTop> list) {
		RankTopNetAdapter mRankTopNetAdapter = new RankTopNetAdapter(mHostActivity, list);
		lv_rank_top.setAdapter(mRankTopNetAdapter);
		lv_rank_top.setFootViewGone();
	}

	private void setPkRankAdapter(List<PkRankTop> list) {
		PkRankTopNetAdapter mRankTopNetAdapter = new PkRankTopNetAdapter(mHostActivity, list);
		lv_rank_top.setAdapter(mRankTopNetAdapter);
		lv_rank_top.setFootViewGone();
	}

	private void getRankTopFromNet() {
		try {
			RankTopTask mRankTopTask = new RankTopTask(mHostActivity, this);
			JSONObject json = new JSONObject();
			// Always asks for the top 50 with rank_type 1, whatever mRankType is; onPostResult
			// then picks which list of the result to show.
			json.put("count", 50);
			json.put("rank_type", 1);
			mRankTopTask.request(URLs.getUrlRankTopReviews(), json.toString());
		} catch (Exception e) {
		}
	}

	/**
	 * Starts an asynchronous query sorted by rank and filtered on top_type equal to mRankType,
	 * since type only chooses the table. The token is the rank type, so onQueryComplete picks the
	 * matching adapter; types outside 1 to 4 query nothing.
	 */
	private void getRankTopFromData(int type) {
		RankTopQueryTask mQueryTask = new RankTopQueryTask(mHostActivity.getContentResolver());

		switch (type) {
			case 1:
			case 2:
				Uri mUri = Uri.parse(TableColumns.TRankTop.CONTENT_URI);
				String[] selectionArgs = new String[] { String.valueOf(mRankType) };
				mQueryTask.startQuery(mRankType, null, mUri, PROJECT_SCORE_RANK_TOP, "  top_type =  ? ",
						selectionArgs, "  rank  ASC ");
				break;
			case 3:
			case 4:
				Uri mPkUri = Uri.parse(TableColumns.TPkRankTop.CONTENT_URI);
				String[] selectionArgsPk = new String[] { String.valueOf(mRankType) };
				mQueryTask.startQuery(mRankType, null, mPkUri, PROJECT_PK_RANK_TOP, "   top_type =  ? ",
						selectionArgsPk, "  rank  ASC ");
				break;
		}
	}

	/**
	 * An inner class so results can reach lv_rank_top; callbacks arrive on the thread that created
	 * it.
	 */
	private class RankTopQueryTask extends AsyncQueryHandler {

		public RankTopQueryTask(ContentResolver cr) {
			super(cr);
		}

		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			super.onQueryComplete(token, cookie, cursor);
			switch (token) {
				case 1:
				case 2:
					// A non-empty cursor is handed to the new adapter, which then owns it; an
					// empty cursor is closed here and the list keeps its current adapter.
					if (cursor != null && cursor.getCount() > 0) {
						RankTopAdapter mRankTopAdapter = new RankTopAdapter(mHostActivity, cursor);
						lv_rank_top.setAdapter(mRankTopAdapter);
						lv_rank_top.setFootViewGone();
					} else if (cursor != null) {
						cursor.close();
					}
					break;
				case 3:
				case 4:
					if (cursor != null && cursor.getCount() > 0) {
						PkRankTopAdapter mPkRankTopAdapter = new PkRankTopAdapter(mHostActivity, cursor);
						lv_rank_top.setAdapter(mPkRankTopAdapter);
						lv_rank_top.setFootViewGone();
					} else if (cursor != null) {
						cursor.close();
					}
					break;
			}
		}
	}

}
