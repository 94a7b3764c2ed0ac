/*
 * Shows a paged, pull-to-load list of user feeds in a fragment, plus a header avatar button that
 * opens the host activity's side drawer. On creation the list is filled from locally cached feeds;
 * later pages are fetched by the nested adapter, which posts a JSON query and caches the server's
 * answer, falling back to the cache when the server gives no usable result. A broadcast receiver
 * registered in onCreate and removed in onDestroy bumps a feed's comment count in place and
 * reloads the avatar on login or logout. Avatar bitmaps are produced on a worker thread and handed
 * back as MSG_UPDATE_ICON messages, which handleFragmentMessage applies to the header image.
 */
package cn.com.sollelor.obbetia.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.sollelor.obbetia.R;
import cn.com.sollelor.obbetia.WinnyUtils;
import cn.com.sollelor.obbetia.activity.ObbeTiaActivity;
import cn.com.sollelor.obbetia.adapter.AbsAdapter;
import cn.com.sollelor.obbetia.adapter.DragListViewController;
import cn.com.sollelor.obbetia.adapter.LoadingAdapter;
import cn.com.sollelor.obbetia.app.AppContext;
import cn.com.sollelor.obbetia.app.ConfigHelper;
import cn.com.sollelor.obbetia.bean.URLs;
import cn.com.sollelor.obbetia.controller.StudyCircleController;
import cn.com.sollelor.obbetia.db.bean.StudyCircle;
import cn.com.sollelor.obbetia.db.extend.utils.CeUserFeedUtils;
import cn.com.sollelor.obbetia.result.FeedInfo;
import cn.com.sollelor.obbetia.result.FeedResult;
import cn.com.sollelor.obbetia.utils.AsyncImageLoader;
import cn.com.sollelor.obbetia.utils.HttpToolKit;
import cn.com.sollelor.obbetia.utils.LogUtils;
import cn.com.sollelor.obbetia.view.MaskImage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StudyCircleFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Owns the drag list view; created in onCreate, so onCreateContentView depends on onCreate
     * having run first.
     */
    private DragListViewController<StudyCircle> controller = null;
    private StudyCircleAdapter adapter = null;
    /**
     * Sent unchanged as geo_lat and geo_long in every feed request; nothing in this class assigns
     * them, so they stay empty strings.
     */
    private String geo_lat = "";
    private String geo_long = "";
    /**
     * Feed category used both in the server query and as the cache lookup key; stays 0 here.
     */
    private int feed_type = 0;
    
    private BroadcastReceiver mBroadcastReceiver;
    
    private void uninitBroadcastReceiver()
    {
        // The null check and reset make a second call harmless, so the receiver is never
        // unregistered twice.
        if(mBroadcastReceiver!=null) {
            getActivity().unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }
    }
    
    private void initBroastcastReceiver()
    {
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if(action.equals(WinnyUtils.ACTION_CRASHING_REFRESH_STUDY_FEED)) {
                    long nFeedID = intent.getLongExtra("feed_id", 0);
                    int nCommentNum = intent.getIntExtra("add_cnt",0);
                    
                    // A zero id or zero delta is ignored, so an intent missing either extra
                    // changes nothing.
                    if(nFeedID!=0 && nCommentNum!=0)    {
                        updateFeedItemCommentNum(nFeedID, nCommentNum);
                        adapter.notifyDataSetChanged();
                    }
                }
                else if(action.equals("action.login.success") || action.equals("action.logout.account")){
                	LogUtils.LogdTest("StudyCircleFragment:"+action);
                	// Login and logout both reload the avatar, since updateIconUser picks the
                	// default icon when no user id is stored.
                	updateIconUser();
                }
            }
        };
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(WinnyUtils.ACTION_CRASHING_REFRESH_STUDY_FEED);
        mFilter.addAction("action.login.success");
        mFilter.addAction("action.logout.account");
        getActivity().registerReceiver(mBroadcastReceiver,mFilter);
    }
    
	@Override
	protected void handleFragmentMessage(Message msg){
		switch(msg.what){
		case MSG_UPDATE_ICON:
			LogUtils.LogdTest("StudyCircleFragment Update ICON");
			// When the image view does not exist yet, the message still falls through to the base
			// handler.
			if(miUserSetting!=null){
				Bitmap bmp = (Bitmap)msg.obj;
				if(bmp!=null){
					LogUtils.LogdTest("StudyCircleFragment Update ICON OK");
					miUserSetting.setImageSource(bmp);
				}else{
					// A null bitmap returns early, so the base class never sees that message.
					return;
				}
			}
			break;
		}
		super.handleFragmentMessage(msg);
	}
	
	protected void updateIconUser(){
	    new Thread(new Runnable() {
            public void run() {
            		LogUtils.LogBind("updateIconUser");
            		String strUserID = mConfigHelper.loadKey("official_user_id", "");
            		String strAvatarUrl = mConfigHelper.get("BIND_ACCOUNT_IMAGE", "");
            		// No user id, an id of "0", or no avatar URL all select the bundled default
            		// icon.
            		if(strUserID.equals("")||strUserID.equals("0") || strAvatarUrl.equals("")){
	            		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.icon_user_default);
	            		Message msg = new Message();
	            		msg.what = MSG_UPDATE_ICON;
	            		msg.obj = bmp;
	            		sendFragmentMessage(msg);
            		}else{
            			LogUtils.LogBind("loading:"+ strAvatarUrl);
            			// The returned drawable and the callback are handled the same way, so the
            			// icon can be posted twice: once from an immediately available drawable
            			// and again when loading completes.
            			Drawable da = AppContext.getInstance().asyncImageLoader.loadDrawable(getActivity(), strAvatarUrl, 
            					new AsyncImageLoader.ImageCallback() {
            						@Override
            						public void imageLoaded(Drawable imageDrawable,
            								String imageUrl) {
            							LogUtils.LogBind("update image:"+imageUrl);
            							BitmapDrawable bd = (BitmapDrawable)imageDrawable;
            							Bitmap bmp = bd.getBitmap();
            							Message msg = new Message();
            		            		msg.what = MSG_UPDATE_ICON;
            		            		msg.obj = bmp;
            		            		sendFragmentMessage(msg);
            						}
            			});
            			if(da!=null){
            				LogUtils.LogBind("da not null");
            				BitmapDrawable bd = (BitmapDrawable)da;
            				Bitmap bmp = bd.getBitmap();
            				Message msg = new Message();
	                		msg.what = MSG_UPDATE_ICON;
	                		msg.obj = bmp;
	                		sendFragmentMessage(msg);
            			}
					}
            	}
            }).start();
	}
	
    private void updateFeedItemCommentNum(long nFeedID, int nCommentNum)
    {
        // Guards against a broadcast arriving before onCreate has built the adapter.
        if(adapter!=null) {
            adapter.updateStudyCircleItem(nFeedID, nCommentNum);
        }
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		controller = new DragListViewController<StudyCircle>(getActivity());
		// The adapter must exist before initList, which fills it, and setAdapter runs after, so
		// the controller starts with the cached rows.
		adapter = new StudyCircleAdapter(getActivity());
		initList();
		controller.setAdapter(adapter);
		
		initBroastcastReceiver();
	}
	
	private void initList(){
		// A min_id of 0 is passed for the first load, the same value requestData uses for page 1.
		List<FeedInfo> feed_list = CeUserFeedUtils.getCeUserFeeds(feed_type, 0);
        adapter.setList(convertStudyCircle(feed_list));
	}
	
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    uninitBroadcastReceiver();
	}
	
	@Override
	protected View onCreateContentView(LayoutInflater inflater,
			ViewGroup container) {
		View view = inflater.inflate(R.layout.fragment_studycircle, null);
		((TextView)view.findViewById(R.id.tv_title_name)).setText(R.string.studycircle_title);
		ViewGroup viewGroup = (ViewGroup) view.findViewById(R.id.pull_listview_layout);
		viewGroup.addView(controller.getDragListView(), new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		// Assigned before updateIconUser is called, because the message handler skips any icon
		// update while this is null.
		miUserSetting = (MaskImage) view.findViewById(R.id.mi_setting);
		miUserSetting.setOnClickListener(this);
		updateIconUser();
		return view;
	}

    private List<StudyCircle> convertStudyCircle(List<FeedInfo> feed_list) {
        List<StudyCircle> studyCircles = new ArrayList<StudyCircle>();
        // A null list yields an empty list, never null.
        if(feed_list!=null) {
            StudyCircle sc;
            for (int i = 0; i < feed_list.size(); i++) {
                FeedInfo fi = feed_list.get(i);
                sc = new StudyCircle();
                sc.feed_id = fi.getFeed_id();
                sc.feed_type = fi.getFeed_type();
                sc.feed_content = fi.getFeed_content();
                sc.user_id = fi.getUser_id();
                sc.nickname = fi.getNickname();
                sc.avatar = fi.getAvatar();
                sc.add_time = fi.getAdd_time();
                // The same comment_info object is assigned, not copied, so updateStudyCircleItem
                // changes the count seen by both the row and its source FeedInfo.
                sc.comment_info = fi.getComment_info();
                studyCircles.add(sc);
            }
        }
        return studyCircles;
    }

	class StudyCircleAdapter extends LoadingAdapter<StudyCircle> {

		public StudyCircleAdapter(Context context) {
			super(context);
		}
		
		/**
		 * Returns the feed_id of the last row, used as the paging cursor, or 0 when the list is
		 * empty or that row is not a StudyCircle.
		 */
		private int getMinId() {
            int id = 0;
            if (getCount() > 0) {
                Object object = getItem(getCount() - 1);
                if (object instanceof StudyCircle)  {
                    StudyCircle item = (StudyCircle) object;
                    id = item.feed_id;
                }
            }
            return id;
        }
		
		public void updateStudyCircleItem(long nFeedID, int nCommentNum){
		    if(getCount()>0){
		        // Only the first row with a matching id is changed. With no match nothing happens.
		        // For example, comment_num 3 plus add_cnt 2 gives 5.
		        for(int i=0;i<getCount();i++){
		            StudyCircle feed = (StudyCircle) getItem(i);
		            if(feed.feed_id == nFeedID){
		                feed.comment_info.setComment_num(feed.comment_info.getComment_num()+nCommentNum);
		                break;
		            }
		        }
		    }
		}

		@Override
		public List<StudyCircle> requestData(int pageIndex) {
		    
		    // Read from the shared app config each call, defaulting to "0" when no user is stored.
		    String userid = ConfigHelper.getAppConfig(AppContext.getInstance()).get("official_user_id","0");
            int min_id = 0;
            // Page 1 sends min_id 0; later pages send the last row's id, e.g. page 2 ending at
            // feed_id 57 sends min_id 57.
            if (pageIndex > 1) {
                min_id = getMinId();
            }
            
            FeedResult feedResult = null;
            List<StudyCircle> studyCircle = null;
            try {
            	JSONObject json = new JSONObject();
            	json.put("user_id", userid);
            	json.put("geo_lat", geo_lat);
            	json.put("geo_long", geo_long);
            	json.put("feed_type", feed_type);
            	json.put("min_id", min_id);
            	json.put("page_count", getPageSize());
            	String response = HttpToolKit.post2(URLs.getUrlUserFeed(),json);
            	LogUtils.LogeTest("Study feed:"+response);
                if (!TextUtils.isEmpty(response)) {
                	feedResult = FeedResult.parse(response);
                }
                // Only res 0 counts as success; an empty response, an unparsable one or a non-zero
                // res all take the cache branch.
                if (feedResult != null && feedResult.getRes() == 0) {
                	try {
                		// Cache write failures are swallowed so a good server result is still
                		// shown.
                		CeUserFeedUtils.batchCeUserFeed(feedResult.getFeed_list()); // 尝试做缓存
                	} catch (Exception e) {
                	}
                	studyCircle = convertStudyCircle(feedResult.getFeed_list());
                } else {
                	// 尝试使用缓存数据
                    List<FeedInfo> feed_list = CeUserFeedUtils.getCeUserFeeds(feed_type, min_id);
                    studyCircle = convertStudyCircle(feed_list);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
			
			return studyCircle;
		}

		@Override
		protected AbsAdapter.ListItemController<StudyCircle> newItemController() {
			// Each list row gets its own StudyCircleController to build and bind its view.
			StudyCircleController controller = new StudyCircleController(
					getActivity());
			return controller;
		}

		@Override
		public int getPageSize() {
			return PAGE_COUNT;
		}
	}

	/**
	 * Sent as page_count, so each request asks for up to 40 feeds.
	 */
	private static final int PAGE_COUNT = 40;
	

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.mi_setting:
			// Assumes the host is an ObbeTiaActivity; nothing happens before mHostActivity is set.
			if(mHostActivity!=null)
				((ObbeTiaActivity)mHostActivity).side_drawer.showMenu();
			break;
		}
	}

}
