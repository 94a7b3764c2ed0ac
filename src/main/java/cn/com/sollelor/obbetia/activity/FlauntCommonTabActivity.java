/*
 * Shows two swipeable pages: a ranking fragment chosen from the launching intent's extras, and a
 * decoration fragment. On creation it starts a QQ login with a listener that ignores the outcome.
 * It then reads the stored bind status and user id. A bound account either schedules a delayed
 * load or, when offline, registers a connectivity receiver that loads once the network returns.
 * Each load runs UserFlauntTask, whose callbacks store the result in mFlauntResult and signal both
 * fragments through flushFragmentFromActivity codes, while a first-run overlay steps through two
 * guide images keyed in GuideHelper.
 */
package cn.com.sollelor.obbetia.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import cn.com.sollelor.obbetia.R;
import cn.com.sollelor.obbetia.adapter.TabPagerAdapter;
import cn.com.sollelor.obbetia.app.AppContext;
import cn.com.sollelor.obbetia.bean.AppConstants;
import cn.com.sollelor.obbetia.bean.URLs;
import cn.com.sollelor.obbetia.fragment.BaseFragment;
import cn.com.sollelor.obbetia.fragment.FlauntBaseFragment;
import cn.com.sollelor.obbetia.fragment.FlauntBedeckFragment;
import cn.com.sollelor.obbetia.fragment.FlauntCommonFragment;
import cn.com.sollelor.obbetia.fragment.FlauntXuebaFragment;
import cn.com.sollelor.obbetia.result.FlauntResult;
import cn.com.sollelor.obbetia.result.Result;
import cn.com.sollelor.obbetia.task.IResultCallback;
import cn.com.sollelor.obbetia.task.TaskMark;
import cn.com.sollelor.obbetia.task.UserFlauntTask;
import cn.com.sollelor.obbetia.utils.AppHelper;
import cn.com.sollelor.obbetia.utils.GuideHelper;
import cn.com.sollelor.obbetia.view.ScrollViewPager;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FlauntCommonTabActivity extends AbsFragmentActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener, IResultCallback 
{
	
	/**
	 * Read from the intent only on the non-common branch in onCreate, so it stays 0 for the common
	 * fragment.
	 */
	private int nTrainMode = 0;
	/**
	 * Either empty or "0" means no member account; the connectivity receiver re-reads it before
	 * each load.
	 */
	private String strUserID = "";
	
	/**
	 * Defaults to TYPE_REQ_TOP when the extra is absent; loadUserFlauntInfo narrows it to RELATE
	 * or TOP.
	 */
	private int mFlauntReqType;
	
	private ScrollViewPager mScrollViewPager;
	private FlauntBaseFragment mFlauntFragment;
	private FlauntBedeckFragment mFlauntBedeckFragment;
		
	private View guide_fresh_helper;
	
	/**
	 * Public, and assigned in onPostResult before either fragment is told to refresh.
	 */
	public FlauntResult mFlauntResult;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flaunt_tab);
		
		// Lets this screen appear over the lock screen.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		
		mScrollViewPager = (ScrollViewPager) findViewById(R.id.details);
		mScrollViewPager.setOnPageChangeListener(this);
		
		Intent intent = this.getIntent();
		int flauntType = intent.getIntExtra("flaunt_type", 0);
		mFlauntReqType = intent.getIntExtra("flaunt_req_type", AppConstants.TYPE_REQ_TOP);
		
		// Any flauntType other than FLAUNT_TYPE_COMMON, including an absent extra read as 0, falls
		// to the train-mode fragment.
		if (flauntType == AppConstants.FLAUNT_TYPE_COMMON) 
		{
			int badgeType = intent.getIntExtra("badge_type", 0);
			mFlauntFragment = FlauntCommonFragment.newInstance(badgeType,mFlauntReqType);
		} 
		else 
		{
			nTrainMode = intent.getIntExtra("train_mode", 0);
			mFlauntFragment = FlauntXuebaFragment.newInstance(nTrainMode,mFlauntReqType);
		}	
		
		mFlauntBedeckFragment = FlauntBedeckFragment.newInstance();
		
		// Order sets page indexes: the ranking page is 0, the page onBackPressed returns to, and
		// decoration is 1.
		List<BaseFragment>  lstFragments = new ArrayList<BaseFragment>();
		lstFragments.add(mFlauntFragment);
		lstFragments.add(mFlauntBedeckFragment);
		
		TabPagerAdapter mTabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
		mTabPagerAdapter.setLstFragment(lstFragments);
		mScrollViewPager.setAdapter(mTabPagerAdapter);		
			
		IUiListener listener = new BaseUiListener()
		{

			@Override
			protected void doComplete(JSONObject values)
			{
				
			}

		};
	    	
	    // Every callback of this listener ends in an empty body, so login success, cancel and
	    // error change nothing here.
	    AppContext.getInstance().loginQQ(this,listener);
	    
		int officialLoginStatus = mConfigHelper.getInt("bind_account_status", 0);
    	
    	strUserID = mConfigHelper.get("official_user_id", "0");
    	
    	// The toast only informs; loading below depends on the bind status, not on this id.
    	if(strUserID.equals("") || strUserID.equals("0"))
    	{
    		Toast.makeText(this, "非会员，无法获得炫耀信息。\n请点击头像进行登录或者注册", Toast.LENGTH_LONG).show();
    	}
    	
    	// Only status 1 leads to any loading; other values load nothing and register no receiver.
    	if(officialLoginStatus == 1)
    	{
    		boolean bConnected = AppHelper.isNetworkConnected(this);
 		   if(bConnected)
 		   {
 			  // The same code is handled in handleActivityMessage, which calls loadUserFlauntInfo
 			  // about one second later.
 			  sendActivityEmptyMessageDelayed(AppConstants.REQUEST_CODE_LOAD_USERFLAUNT,1000L);
 		   }
 		   else
 		   {
 			   Toast.makeText(this, "网络未连接，无法获得排名信息。\n网络连接后，将自动更新排名信息", Toast.LENGTH_LONG).show();
 			   // The receiver exists only on this offline path, which is why
 			   // unitBroastcastReceiver checks for null.
 			   initBroastcastReceiver();
 		   }
 	   }
    	
    	initGuide();
			
	}
	    
	@Override
	public void onBackPressed() 
	{
	    // Back on the decoration page returns to page 0; only page 0 lets the activity close.
	    if (mScrollViewPager != null && mScrollViewPager.getCurrentItem() != 0) 
	    {
	    	mScrollViewPager.setCurrentItem(0);
	    } 
	    else 
	    {
	      super.onBackPressed();
	    }
	}
		
	@Override
	protected void handleActivityMessage(Message msg)
	{
	    super.handleActivityMessage(msg);
	   
	    switch(msg.what)
	    {
			case AppConstants.REQUEST_CODE_LOAD_USERFLAUNT:
			{
				loadUserFlauntInfo();
			}
			break;
			default:
				break;
		}
	}
    
    @Override
	protected void handleChangeFromChild(int what) 
	{
		super.handleChangeFromChild(what);
		switch(what)
		{
			// Child fragments can ask for a reload with the same code used by the delayed message.
			case AppConstants.REQUEST_CODE_LOAD_USERFLAUNT:
			{
				loadUserFlauntInfo();
			}
			break;
			default:
				break;
		}
	}
    
    private void loadUserFlauntInfo()
    {
    	// RELATE stays RELATE; every other value, including an unrecognised one, is sent as TOP.
    	int nReqType = mFlauntReqType == AppConstants.TYPE_REQ_RELATE ? AppConstants.TYPE_REQ_RELATE : AppConstants.TYPE_REQ_TOP;
    	UserFlauntTask mUserFlauntTask = new UserFlauntTask(this,this,nReqType);
    	mUserFlauntTask.execute(new String[] { URLs.getUrlUserFlaunt() });
    }
    
    private void initGuide()
	{
		// Once the first key is recorded the overlay is never shown again.
		if (GuideHelper.isGuideFinish(this,"guide_topic_cover_9_5") == true) 
		{
			return;
		}
		
		guide_fresh_helper = findViewById(R.id.guide_fresh_helper);
		guide_fresh_helper.setBackgroundResource(R.drawable.cover_5);
		guide_fresh_helper.setVisibility(View.VISIBLE);
		guide_fresh_helper.setOnClickListener(this); 
	}
	
	@Override
	public void onPageScrollStateChanged(int position) 
	{
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) 
	{
	}

	@Override
	public void onPageSelected(int position) 
	{
	}

	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{	
			case R.id.guide_fresh_helper:
			{
				// First tap swaps to the second image and records the first key; second tap hides
				// the overlay and records the second key; later taps only hide it.
				if (GuideHelper.isGuideFinish(FlauntCommonTabActivity.this,"guide_topic_cover_9_5") == false) 
				{
					guide_fresh_helper.setBackgroundResource(R.drawable.cover_6);
					GuideHelper.setGuideFinish(FlauntCommonTabActivity.this,"guide_topic_cover_9_5");
				}
				else if(GuideHelper.isGuideFinish(FlauntCommonTabActivity.this,"guide_topic_cover_9_6") == false)
				{
					guide_fresh_helper.setVisibility(View.GONE);		
					GuideHelper.setGuideFinish(FlauntCommonTabActivity.this,"guide_topic_cover_9_6");
				}
				else
				{
					guide_fresh_helper.setVisibility(View.GONE);				
				}
			}
			break;
			default:
				break;
		}
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();

		// When isWxShare is true on return, a completion toast is shown and the activity closes.
		if  (isWxShare) 
		{
			Toast.makeText(this,"微信分享完成!", Toast.LENGTH_SHORT).show();
			finish();
		}
	}
	
	@Override
	public void onPrepareTask(TaskMark taskMark)
	{
		if(TaskMark.USER_FLAUNT_TASK_MARK==taskMark)
		{
			// The ranking fragment gets code 3 before the request and code 4 after; the decoration
			// fragment gets 0 after.
			mFlauntFragment.flushFragmentFromActivity(3);
		}
	}
	
	@Override
	public void onPostResult(TaskMark taskMark, Result result)
	{
		if(TaskMark.USER_FLAUNT_TASK_MARK==taskMark)
		{
			// A null result is stored as null; any other Result type would throw
			// ClassCastException here.
			mFlauntResult = (FlauntResult)result;
			mFlauntFragment.flushFragmentFromActivity(4);
			mFlauntBedeckFragment.flushFragmentFromActivity(0);
		}
	}
	 
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		unitBroastcastReceiver();
	}
	
	private void initBroastcastReceiver() 
	{
		mBroadcastReceiver = new BroadcastReceiver() 
		{
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction(); // 获取当前Action
				// Only connectivity changes where getConnectedType is not -1 count; the receiver
				// stays registered, so each later reconnect can load again.
				if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)
						&& AppHelper.getConnectedType(FlauntCommonTabActivity.this) != -1) 
				{ 					
					strUserID = mConfigHelper.get("official_user_id", "0");
					if(!strUserID.equals("") && !strUserID.equals("0"))
					{
						loadUserFlauntInfo();
					}
				}
			}
		};
				
	    // 注册广播接收器，主要是为了监听网络状态的改变
	    IntentFilter intentFilter = new IntentFilter();
	    intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
	    registerReceiver(mBroadcastReceiver, intentFilter);
	}
	
	private void unitBroastcastReceiver()
	{
		if (mBroadcastReceiver != null) 
		{
			unregisterReceiver(mBroadcastReceiver);
			mBroadcastReceiver = null;
		}
	}
	
	/**
	 * onComplete forwards to doComplete so an anonymous subclass can override just that step;
	 * cancel and error are ignored.
	 */
	private class BaseUiListener implements IUiListener 
	{

		    @Override
		    public void onCancel()
		    {
		            
		    }
			@Override
		    public void onComplete(JSONObject response) 
		    {
		    	
		         doComplete(response);
		    }
		    
		    protected void doComplete(JSONObject values) 
		    {
		            
		    }
		    
		    @Override
		    public void onError(UiError e)
		    {
		            
		    }

		    	
	}
		
	
	/**
	 * Null until initBroastcastReceiver runs and again after unregistering.
	 */
	private BroadcastReceiver mBroadcastReceiver = null;
	
	public ArrayList<String> listAtQQ = new ArrayList<String>();
	public ArrayList<String> listAtSina = new ArrayList<String>();
	
	public boolean isWxShare = false;
	
}
