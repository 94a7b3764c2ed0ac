/*
 * Main screen that hosts three fragment pages in a ViewPager kept in sync with a toolbar
 * RadioGroup, plus a sliding side menu. onCreate clears notifications, starts a background score
 * update, checks for app updates, requests PK info for a logged-in user, builds the pages, and
 * starts the engine service and, when enabled, the lock service. The DrawerView's broadcast
 * receiver is registered at the end of onCreate and unregistered in onDestroy. The back key needs
 * two presses within two seconds to exit.
 */
package cn.com.sollelor.obbetia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.com.sollelor.obbetia.CrashingLockService;
import cn.com.sollelor.obbetia.EngineService;
import cn.com.sollelor.obbetia.R;
import cn.com.sollelor.obbetia.adapter.TabPagerAdapter;
import cn.com.sollelor.obbetia.app.AppContext;
import cn.com.sollelor.obbetia.app.ConfigHelper;
import cn.com.sollelor.obbetia.bean.URLs;
import cn.com.sollelor.obbetia.fragment.BaseFragment;
import cn.com.sollelor.obbetia.fragment.RankPagerFragment;
import cn.com.sollelor.obbetia.fragment.StudyCircleFragment;
import cn.com.sollelor.obbetia.fragment.StudyModeFragment;
import cn.com.sollelor.obbetia.task.PkInfoListTask;
import cn.com.sollelor.obbetia.update.ResType;
import cn.com.sollelor.obbetia.update.ScoreUpdateManager;
import cn.com.sollelor.obbetia.update.UpdateMananger;
import cn.com.sollelor.obbetia.utils.LogUtils;
import cn.com.sollelor.obbetia.view.DrawerView;
import cn.com.sollelor.obbetia.view.ScrollViewPager;
import cn.com.sollelor.obbetia.view.slidingmenu.SlidingMenu;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class ObbeTiaActivity extends FragmentActivity{

	public SlidingMenu side_drawer;

	private DrawerView drawerView;
	private ScrollViewPager details;
	private FrameLayout flMain = null;
	private LinearLayout llAnswerZone= null;
	private RelativeLayout toolbar = null;
	private RadioGroup rgp_toolbar = null;
    private int index = 0;

	/**
	 * Window for the second back press; exitTime holds the time of the last press that showed the
	 * hint and starts at 0, so the first press always shows it.
	 */
	private static final long PRESS_BACK_INTERVAL = 2000L;
	private long exitTime = 0;

	private ArrayList<BaseFragment> lstFragment;

	public static final int COUNT_FRAG = 0;
	public static final int WEIBO_FRAG = 1;
	public static final int SETTING_FRAG =2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 清除应用缓存通知
		AppContext.getInstance().getNotification().cancelAll();
		// The score update runs on its own thread so onCreate is not held up. The
		// "obbetia.question.load" broadcast goes out only after update(true) returns, so
		// receivers reload after the update call.
		new Thread(new Runnable() {
			@Override
			public void run() {
				ScoreUpdateManager manager = new ScoreUpdateManager(
						ObbeTiaActivity.this) {
					@Override
					public void callbackResult(final ResType result) {
					}
				};
				manager.update(true);
				Intent in = new Intent("obbetia.question.load");
				sendBroadcast(in);
			}
		}).start();

		LogUtils.LogBind("ObbeTiaActivity onCreate");
		setContentView(R.layout.screen_crashing_english);

		UpdateMananger updateMgr = new UpdateMananger(this);
		updateMgr.checkUpdate(false);
		// The user id comes from config as text, with "0" meaning not logged in, and is spliced
		// unquoted into the JSON body, e.g. id 42 gives {"defier":42,"challenger":42,"pk_id":0}.
		String userid = ConfigHelper.getAppConfig(this).get("official_user_id", "0");
		if (!"0".equals(userid)) {
			new PkInfoListTask(this, null).request(URLs.getUrlPkInfoList(),
					"{\"defier\":" + userid + ",\"challenger\":" + userid + ",\"pk_id\":0}");
		}

		// 初始化主界面
		details = (ScrollViewPager) this.findViewById(R.id.details);
		flMain = (FrameLayout) findViewById(R.id.flMain);
		llAnswerZone = (LinearLayout)findViewById(R.id.llAnswerZone);
		toolbar=(RelativeLayout) findViewById(R.id.toolbar);
		rgp_toolbar=(RadioGroup) findViewById(R.id.rgp_toolbar);
		// Maps each toolbar button to a page position; an unknown id leaves index unchanged and
		// selects that page again.
		rgp_toolbar.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.tbtn_toolbar_count:
					index=0; 
					break;
				case R.id.tbtn_toolbar_weibo:				
					index=1;
					break;	
				case R.id.tbtn_toolbar_studycircle:				
					index=2; 
					break;
				default:
					break;
				}
				details.setCurrentItem(index);
			}
		});
		
		lstFragment = new ArrayList<BaseFragment>();
		StudyModeFragment studyModeFragment = new StudyModeFragment();
		RankPagerFragment rankPagerFragment = new RankPagerFragment();
		StudyCircleFragment studyCircleFragment=new StudyCircleFragment();

		// Insertion order fixes the page positions: 0 rank, 1 study mode, 2 study circle, matching
		// the toolbar button order used in both listeners.
		lstFragment.add(rankPagerFragment);
		lstFragment.add(studyModeFragment);
		lstFragment.add(studyCircleFragment);
		TabPagerAdapter tpAdapter = new TabPagerAdapter(getSupportFragmentManager());
		tpAdapter.setLstFragment(lstFragment);
		details.setAdapter(tpAdapter);
		details.setScrollableView(rankPagerFragment);
		// Swiping updates index and checks the matching button; that check calls the radio
		// listener, which asks the pager for the page it already shows, so the round trip does not
		// move the pager.
		details.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}
			@Override
			public void onPageSelected(int position) {
				index=position;
				switch (position) {
				case 0:
					rgp_toolbar.check(R.id.tbtn_toolbar_count);
					break;
				case 1:
					rgp_toolbar.check(R.id.tbtn_toolbar_weibo);
					break;	
				case 2:
					rgp_toolbar.check(R.id.tbtn_toolbar_studycircle);
					break;
				default:
					break;
				}				
			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// Starts on the first tab, page 0.
		rgp_toolbar.check(R.id.tbtn_toolbar_count);
		/**
		 * 启动引擎服务
		 */
		startService(new Intent(this, EngineService.class));
		/**
		 * 锁屏开关打开时启动锁屏服务
		 */
		boolean bLockRun = false;
		// The lock service is started only when the "locker_enable" setting is true; it defaults
		// to false.
		bLockRun = ConfigHelper.getAppConfig(getApplicationContext()).getBoolean(
				"locker_enable", false);
		if (bLockRun) {
			startService(new Intent(this, CrashingLockService.class));
		}
		// initSlidingMenu creates drawerView, so it must run before the receiver is registered;
		// onDestroy depends on the same drawerView.
		initSlidingMenu();
		drawerView.initBroadcastReceiver(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		drawerView.unitBroastReceiver(this);
	}
	/**
	 * 初始化左侧菜单
	 */
	protected void initSlidingMenu() {
		drawerView = new DrawerView(this);
		side_drawer = drawerView.initSlidingMenu();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every activity result is passed on to drawerView.
		drawerView.onActivityResult(requestCode, resultCode, data);
		if (AppContext.mTencent == null) {
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// 友盟数据统计
		 MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
        MobclickAgent.onPause(this);
	}

	/**
	 * 两秒内再按一次返回键才退出
	 */
	@Override
	public void onBackPressed() {
		// Example: a press at 10000 ms shows the hint; a second press at 11500 ms is 1500 ms
		// later, within 2000, and finishes; a press at 12500 ms would show the hint again.
		if ((System.currentTimeMillis() - exitTime) > PRESS_BACK_INTERVAL) {
			Toast.makeText(this, R.string.press_back_again_for_exit,
					Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			finish();
		}

	}

	/**
	 * These getters give code that holds this activity the main frame, answer zone and toolbar
	 * views found in onCreate; they return null before onCreate has run.
	 */
	public FrameLayout getMainStage() {
		return flMain;
	}

	public LinearLayout getAnswerZone() {
		return llAnswerZone;
	}

	public RelativeLayout getToolbar() {
		return toolbar;
	}

}
