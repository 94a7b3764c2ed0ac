package cn.com.sollelor.obbetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import cn.com.sollelor.obbetia.activity.ObbeTiaActivity;
import cn.com.sollelor.obbetia.activity.SplashActivity;
import cn.com.sollelor.obbetia.app.ConfigHelper;
import cn.com.sollelor.obbetia.qzelibrary.UploadService;
import cn.com.sollelor.obbetia.server.StubServer;
import cn.com.sollelor.obbetia.update.AutoDataUpdateService;
import cn.com.sollelor.obbetia.update.LoadingManager;

/** The main screen's navigation and the background jobs around it. */
@RunWith(AppTestRunner.class)
public class StartTest {
	private StubServer server;
	private Application app;
	private Map<String, ?> config;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start();
		app = RuntimeEnvironment.getApplication();
		config = saveConfig();
		loadVocabulary();
	}

	@After
	public void tearDown() throws Exception {
		finishBackgroundWork();
		restoreConfig(config);
		server.stop();
	}

	/** Lets the tasks a test set off end while their server still answers, so none runs into the next test. */
	static void finishBackgroundWork() throws Exception {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		Wait.until("the background tasks", () -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
	}

	/** The app's settings (ConfigHelper) are one instance for the whole run: tests put back what they found. */
	static Map<String, ?> saveConfig() {
		return new HashMap<String, Object>(ConfigHelper.getAppConfig(RuntimeEnvironment.getApplication())
				.getSharedPreferences().getAll());
	}

	static void restoreConfig(Map<String, ?> saved) {
		SharedPreferences.Editor editor = ConfigHelper.getAppConfig(RuntimeEnvironment.getApplication())
				.getSharedPreferences().edit().clear();
		for (Map.Entry<String, ?> e : saved.entrySet()) {
			Object v = e.getValue();
			if (v instanceof Boolean) {
				editor.putBoolean(e.getKey(), (Boolean) v);
			} else if (v instanceof Integer) {
				editor.putInt(e.getKey(), (Integer) v);
			} else if (v instanceof Long) {
				editor.putLong(e.getKey(), (Long) v);
			} else if (v instanceof Float) {
				editor.putFloat(e.getKey(), (Float) v);
			} else {
				editor.putString(e.getKey(), (String) v);
			}
		}
		editor.commit();
	}

	/** The vocabulary the main screen's question preloading needs, imported as the splash does. */
	static void loadVocabulary() throws Exception {
		boolean[] done = new boolean[1];
		new LoadingManager(RuntimeEnvironment.getApplication(), new LoadingManager.LoadingListener() {
			public void progress(int progress) {
			}

			public void isUpdate() {
			}

			public void complete() {
				done[0] = true;
			}
		});
		Wait.until("the vocabulary", () -> done[0]);
	}

	/**
	 * Each page opens with its views, toolbar and swipe keep page and button in step, the avatar
	 * on each page opens the drawer and a tap beside it closes it, double back exits.
	 */
	@Test
	public void mainScreenNavigation() throws Exception {
		ObbeTiaActivity main = Robolectric.buildActivity(ObbeTiaActivity.class).setup().get();
		ViewPager pager = main.findViewById(R.id.details);
		RadioGroup toolbar = main.findViewById(R.id.rgp_toolbar);
		int[] buttons = { R.id.tbtn_toolbar_count, R.id.tbtn_toolbar_weibo, R.id.tbtn_toolbar_studycircle };
		String[] titles = { "排行榜", "练习模式", "学习圈" };
		assertEquals(0, pager.getCurrentItem());
		assertEquals(R.id.tbtn_toolbar_count, toolbar.getCheckedRadioButtonId());
		for (int page = 0; page < 3; page++) {
			main.findViewById(buttons[page]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(page, pager.getCurrentItem());
			View view = pageView(main, page);
			assertEquals(titles[page], ((TextView) view.findViewById(R.id.tv_title_name)).getText().toString());

			// the avatar opens the drawer over the page
			View menu = main.side_drawer.getChildAt(0);
			assertEquals(View.INVISIBLE, menu.getVisibility());
			view.findViewById(R.id.mi_setting).performClick();
			settle(main);
			assertEquals(View.VISIBLE, menu.getVisibility());
			assertTrue(main.side_drawer.getChildAt(1).getTranslationX() > 0);
			tap(main, main.side_drawer.getWidth() - 5); // on the uncovered strip: closes
			settle(main);
			assertEquals(View.INVISIBLE, menu.getVisibility());
		}

		swipeRight(main, pager); // from the study circle back to the practice page
		assertEquals(1, pager.getCurrentItem());
		assertEquals(R.id.tbtn_toolbar_weibo, toolbar.getCheckedRadioButtonId());

		main.onBackPressed();
		assertEquals(app.getString(R.string.press_back_again_for_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	/**
	 * On a first run the main screen shows the lock on and starts the engine, which switches the lock
	 * on and starts the lock service; that one stays in the foreground with a shortcut to the app.
	 */
	@Test
	public void mainScreenStartsEngineAndLockService() throws Exception {
		ConfigHelper.getAppConfig(app).getSharedPreferences().edit().remove("locker_enable").commit();
		ObbeTiaActivity main = Robolectric.buildActivity(ObbeTiaActivity.class).setup().get();
		assertEquals(Collections.singletonList(EngineService.class.getName()), startedServices());
		assertTrue(((CompoundButton) main.side_drawer.findViewById(R.id.scbtn_locker_enable)).isChecked());

		Robolectric.buildService(EngineService.class).create();
		assertTrue(ConfigHelper.getAppConfig(app).getBoolean("locker_enable", false));
		assertEquals(Collections.singletonList(CrashingLockService.class.getName()), startedServices());

		CrashingLockService lock = Robolectric.buildService(CrashingLockService.class).create().get();
		assertEquals(SplashActivity.class.getName(), shadowOf(shadowOf(lock).getLastForegroundNotification().contentIntent)
				.getSavedIntent().getComponent().getClassName());
	}

	/** Boot starts the lock service; HOME shows nothing of its own. */
	@Test
	public void bootAndHome() throws Exception {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(CrashingLockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
		assertTrue(Robolectric.buildActivity(HomeProcActivity.class, home).setup().get().isFinishing());
	}

	/** On a Wi-Fi connection the server's explain flag is stored and the background services start. */
	@Test
	public void connectivityChangeHousekeeping() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		server.showExplain(true);
		ConfigHelper.getAppConfig(app).getSharedPreferences().edit().remove("SHOW_EXPLAIN_FLAG").commit();
		app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		Wait.until("the app config", () -> ConfigHelper.getAppConfig(app).getBoolean("SHOW_EXPLAIN_FLAG", false));
		List<String> started = startedServices();
		assertTrue(started.toString(), started.contains(AutoDataUpdateService.class.getName()));
		assertTrue(started.toString(), started.contains(UploadService.class.getName()));
	}

	/** The page's view, found as FragmentPagerAdapter tags its fragments. */
	private static View pageView(FragmentActivity main, int page) {
		Fragment f = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.details + ":" + page);
		assertNotNull("page " + page, f.getView());
		return f.getView();
	}

	private List<String> startedServices() {
		List<String> names = new ArrayList<String>();
		for (Intent in; (in = shadowOf(app).getNextStartedService()) != null;) {
			names.add(in.getComponent() != null ? in.getComponent().getClassName() : in.getAction());
		}
		return names;
	}

	/** Lets the drawer's slide run to its end: time passes and the screen is drawn. */
	private static void settle(Activity main) {
		View decor = main.getWindow().getDecorView();
		for (int i = 0; i < 2; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
			decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
		}
	}

	private static void tap(Activity main, float x) {
		touch(main, 0, MotionEvent.ACTION_DOWN, x);
		touch(main, 50, MotionEvent.ACTION_UP, x);
	}

	/** A finger dragged to the right across the pager, which goes back a page. */
	private static void swipeRight(Activity main, View pager) {
		float x = pager.getWidth() * 0.3f;
		touch(main, 0, MotionEvent.ACTION_DOWN, x);
		for (int i = 1; i <= 10; i++) {
			touch(main, i * 10, MotionEvent.ACTION_MOVE, x += pager.getWidth() * 0.05f);
		}
		touch(main, 120, MotionEvent.ACTION_UP, x);
		settle(main);
	}

	private static void touch(Activity main, long after, int action, float x) {
		long t = SystemClock.uptimeMillis();
		main.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t - 120 + after, t + after, action, x, 300, 0));
	}
}
