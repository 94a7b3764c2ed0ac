/*
 * Shows a paged list of interaction records grouped under date headers, titled by the
 * foot_print_type extra. Each page is a FootMarkTask request whose JSON body carries that type,
 * the stored user id and a min_id. Results are appended to lstSetionList, keyed by the text before
 * the first space of add_time. Loading more sends the id of the last loaded record as min_id.
 * Tapping a row opens UserProfilesActivity for the record's sender.
 */
package cn.com.sollelor.obbetia.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.com.sollelor.obbetia.R;
import cn.com.sollelor.obbetia.app.ConfigHelper;
import cn.com.sollelor.obbetia.bean.URLs;
import cn.com.sollelor.obbetia.bean.UserFootMark;
import cn.com.sollelor.obbetia.footmark.PinnedHeaderListView;
import cn.com.sollelor.obbetia.footmark.SectionListAdapter;
import cn.com.sollelor.obbetia.footmark.SectionListItem;
import cn.com.sollelor.obbetia.footmark.StandardArrayAdapter;
import cn.com.sollelor.obbetia.function.InteractionFunction;
import cn.com.sollelor.obbetia.result.FootMarkResult;
import cn.com.sollelor.obbetia.result.Result;
import cn.com.sollelor.obbetia.task.FootMarkTask;
import cn.com.sollelor.obbetia.task.IResultCallback;
import cn.com.sollelor.obbetia.task.TaskMark;
import cn.com.sollelor.obbetia.view.FootMarkListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FootMarkListActivity extends AbsActivity implements
		IResultCallback, AdapterView.OnItemClickListener, FootMarkListView.OnRefreshLoadingMoreListener
{
	private static final String TAG = "FootMarkListActivity";

	private PinnedHeaderListView mPinnedHeaderListView;
	private StandardArrayAdapter arrayAdapter;
	private SectionListAdapter sectionAdapter;
	/**
	 * Holds the foot_print_type extra, default 0; it chooses the title and is sent as the request
	 * type.
	 */
	private int mFootState = 0;
	private List<SectionListItem> lstSetionList;

	@Override
	protected void initView()
	{

		setContentView(R.layout.activity_foot_mark);

		Intent intent = getIntent();
		if  (intent != null)
		{
			mFootState = intent.getIntExtra(
					"foot_print_type", 0);
		}

		TextView tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		if (mFootState == InteractionFunction.INTERACTION_TYPE_LEAVE_MESSAGE)
		{
			tv_title_name.setText("访问留言");
		}
		else if (mFootState == InteractionFunction.INTERACTION_TYPE_PRAISE)
		{
			tv_title_name.setText("访问留赞");
		}
		else
		{
			tv_title_name.setText("访问足迹");
		}

		mPinnedHeaderListView = (PinnedHeaderListView) findViewById(R.id.lv_section);
		mPinnedHeaderListView.setOnRefreshListener(this);
		mPinnedHeaderListView.setOnItemClickListener(this);

		// The first page is requested with min_id 0.
		excuteResult(mFootState,0);

		lstSetionList = new ArrayList<SectionListItem>();
		arrayAdapter = new StandardArrayAdapter(this, R.id.tv_header,
				lstSetionList);
		sectionAdapter = new SectionListAdapter(getLayoutInflater(),
				arrayAdapter);
		mPinnedHeaderListView.setAdapter(sectionAdapter);
		mPinnedHeaderListView.setOnScrollListener(sectionAdapter);
		mPinnedHeaderListView.setPinnedHeaderView(getLayoutInflater().inflate(
				R.layout.foot_mark_section_header, mPinnedHeaderListView,
				false));
	}

	private void excuteResult(int type,int minid)
	{
		// When no id is stored, "0" is sent as the user id.
		String userid = ConfigHelper.getAppConfig(getApplicationContext()).get(
				"official_user_id", "0");

		FootMarkTask mFootMarkTask = new FootMarkTask(this, this);

		// Any exception while building the JSON or starting the task is swallowed, so no request
		// is made and the list stays as it was.
		try
		{
			JSONObject object = new JSONObject();
			object.put("type", type);
			object.put("user_id", userid);
			object.put("min_id", minid);
			mFootMarkTask
					.execute(new String[] { URLs.getUrlFootMarkList(),object.toString() });
		}
		catch (Exception e)
		{
		}

	}

	@Override
	public void onPrepareTask(TaskMark taskMark)
	{

	}

	@Override
	public void onPostResult(TaskMark taskMark, Result result)
	{

		// taskMark is not checked; null results and other Result types are ignored.
		if ((result != null) && (result instanceof FootMarkResult))
		{
			mPinnedHeaderListView.onLoadMoreComplete(false);
			FootMarkResult mFootMarkResult = (FootMarkResult) result;

			List<UserFootMark> lstUserFootMark = mFootMarkResult
					.getInteraction_info();

			for (UserFootMark userFootMark : lstUserFootMark)
			{
				// The text before the first space becomes the section header; without a space the
				// whole string is used, and a null add_time would throw.
				String date = userFootMark.getAdd_time().split(" ")[0];
				SectionListItem mSectionListItem = new SectionListItem(
						userFootMark, date);
				lstSetionList.add(mSectionListItem);
			}

			arrayAdapter.notifyDataSetChanged();

		}

	}

	@Override
	public void onRefresh()
	{

	}

	@Override
	public void onLoadMore()
	{
		int size = lstSetionList.size();
		if (size > 0)
		{
			// Paging continues from the last appended record, e.g. with 20 loaded, the id of the
			// item at index 19 becomes min_id.
			int minid = lstSetionList.get(size-1).item.getId();
			excuteResult(mFootState,minid);
		}
		else
		{
			excuteResult(mFootState,0);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		Intent intent = new Intent(this,UserProfilesActivity.class);
		// The clicked position is used directly as an index into lstSetionList; the profile opened
		// is the record's from_id, with user_profiles_type 1.
		UserFootMark mUserFootMark = lstSetionList.get(position).item;
		String user_id = mUserFootMark.getFrom_id();
		intent.putExtra("user_id", user_id);
		intent.putExtra("user_profiles_type", 1);
		startActivity(intent);
	}

}
