/*
 * Fetches one page of up to 40 feed entries from the URL in params[0], sending the user id,
 * location, feed type and min_id as JSON. When no FeedResult comes back, it builds one from
 * locally stored feeds with res 0, so the caller gets a success result either way.
 */
package cn.com.sollelor.obbetia.task.extend;

import android.content.Context;
import android.text.TextUtils;

import cn.com.sollelor.obbetia.app.AppContext;
import cn.com.sollelor.obbetia.app.ConfigHelper;
import cn.com.sollelor.obbetia.db.extend.utils.CeUserFeedUtils;
import cn.com.sollelor.obbetia.result.FeedInfo;
import cn.com.sollelor.obbetia.result.FeedResult;
import cn.com.sollelor.obbetia.task.CommonTask;
import cn.com.sollelor.obbetia.task.IResultCallback;
import cn.com.sollelor.obbetia.task.TaskMark;
import cn.com.sollelor.obbetia.utils.HttpToolKit;
import cn.com.sollelor.obbetia.utils.JsonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserFeedTask extends CommonTask<FeedResult> {

	private String geo_lat;
	private String geo_long;
	private int feed_type;
	/**
	 * Paging cursor sent to the server and reused for the local fallback query.
	 */
	private int min_id;
   private static final int PAGE_COUNT= 40;
	public UserFeedTask(Context target, IResultCallback callback,
			String geo_lat, String geo_long, int feed_type, int min_id) {
		super(target, TaskMark.USER_FEED_MARK, callback, FeedResult.class);
		this.geo_lat = geo_lat;
		this.geo_long = geo_long;
		this.feed_type = feed_type;
		this.min_id = min_id;
	}

	@Override
	protected FeedResult doInBackground(Context target, String... params) {
		FeedResult feedResult = null;
		// There is no signed-in check here: a user id of "0" is sent as is.
		String userid = ConfigHelper.getAppConfig(AppContext.getInstance())
				.get("official_user_id", "0");
		try {
			JSONObject json = new JSONObject();
			json.put("user_id", userid);
			json.put("geo_lat", geo_lat);
			json.put("geo_long", geo_long);
			json.put("feed_type", feed_type);
			json.put("min_id", min_id);
			json.put("page_count", PAGE_COUNT);
			// params[0] must be the feed URL.
			String response = HttpToolKit.post2(params[0], json);
			if (!TextUtils.isEmpty(response)) {
				feedResult = JsonUtils.getResult(response, FeedResult.class);
			}
			// Covers both an empty response body and a null parse result.
			if (feedResult == null) {
				// 从本地数据库获取数据
				feedResult = new FeedResult();
				feedResult.setRes(0);
				List<FeedInfo> feed_list = CeUserFeedUtils.getCeUserFeeds(feed_type, min_id);
				feedResult.setFeed_list(feed_list);
				return feedResult;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			handleException();
		}
		return feedResult;
	}
}
