/*
 * Tests send push-message and push-binding broadcasts to the running app. They check the stored
 * visit records, the app broadcasts and the notifications that result, and that the bound ids
 * reach the server after login. A StubServer is started before each test and stopped after it, and
 * AccountTest.restore then resets the account state. push sends a broadcast and drains the main
 * looper. notification polls the app's notification manager until a notification with the given
 * content text appears.
 */
package cn.com.sollelor.obbetia;

import static cn.com.sollelor.obbetia.AccountTest.account;
import static cn.com.sollelor.obbetia.AccountTest.config;
import static cn.com.sollelor.obbetia.AccountTest.logIn;
import static cn.com.sollelor.obbetia.AccountTest.mainScreen;
import static cn.com.sollelor.obbetia.SplashTest.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import cn.com.sollelor.obbetia.activity.FootMarkListActivity;
import cn.com.sollelor.obbetia.activity.ObbeTiaActivity;
import cn.com.sollelor.obbetia.activity.PkInfoListActivity;
import cn.com.sollelor.obbetia.app.AppContext;
import cn.com.sollelor.obbetia.bean.AppConstants;
import cn.com.sollelor.obbetia.server.StubServer;

@RunWith(AppTestRunner.class)
public class PushTest {
	private StubServer server;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start();
	}

	@After
	public void stopServer() {
		server.stop();
		AccountTest.restore();
	}

	/** A footmark push is stored, announced, and notified; visits at most once in 12 days. */
	@Test
	public void footmarkPushIsStoredAndNotified() throws Exception {
		Context main = mainScreen();
		// Removed so the test starts without a stored value under that key; the notification
		// checks below depend on it.
		config().getSharedPreferences().edit().remove("showtime_foot").commit();
		int stored = query("select count(*) from ce_visit_record");
		// The message is JSON with unquoted keys. Outer type 1 with inner type 3 is a message
		// footmark, announced below as FMTYPE_MSG.
		push(main, "{type:1,content:{type:3,from_id:2,from_name:'bob@example.com',from_nickname:Bob,"
				+ "from_avatar:'',from_time:'2024-05-01 10:00:00',from_msg:Hi}}");
		Notification n = notification("Bob 给你留言：Hi");
		// Tapping the notification must open the footmark list.
		assertEquals(FootMarkListActivity.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		assertEquals(stored + 1, query("select count(*) from ce_visit_record"));
		// The announcement is searched among every broadcast the app sent, by action; get() fails
		// the test if none matches.
		Intent announced = shadowOf(AppContext.getInstance()).getBroadcastIntents().stream()
				.filter(i -> "action.broadcast.footmark".equals(i.getAction())).findFirst().get();
		assertEquals(AppConstants.FMTYPE_MSG, announced.getIntExtra("fm_type", 0));

		// Inner type 1 with an empty message is a visit.
		String visit = "{type:1,content:{type:1,from_id:2,from_name:'bob@example.com',from_nickname:Bob,"
				+ "from_avatar:'',from_time:'2024-05-01 11:00:00',from_msg:''}}";
		push(main, visit);
		notification("Bob 访问了你的主页");
		// Cleared so that any notification for the repeated visit would show up on its own.
		AppContext.getInstance().getNotification().cancelAll();
		push(main, visit);
		// The sleep and idle give background work time to post before asserting that nothing was
		// posted.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(AppContext.getInstance().getNotification()).getAllNotifications().isEmpty());
		// Three pushes give stored + 3, so the visit is stored even when its notification is
		// withheld.
		assertEquals(stored + 3, query("select count(*) from ce_visit_record"));
	}

	/** A PK push is notified and leads to the PK list. */
	@Test
	public void pkPushIsNotified() throws Exception {
		Context main = mainScreen();
		// Outer type 2 is a PK push.
		push(main, "{type:2,content:{type:1,pk_id:7,user_id:'2',nickname:Bob}}");
		Notification n = notification("Bob 向你发起了PK挑战");
		assertEquals(PkInfoListActivity.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	/** The push ids from binding are kept, and registered with the server once a user logs in. */
	@Test
	public void pushIdsAreRegisteredForTheUser() throws Exception {
		account("ann@example.com", "secret", "Ann");
		ObbeTiaActivity main = mainScreen();
		Intent bind = new Intent("com.baidu.frontia.api.BIND").putExtra("appid", "1").putExtra("userId", "bd1")
				.putExtra("channelId", "ch1").putExtra("requestId", "r");
		main.sendBroadcast(bind);
		shadowOf(Looper.getMainLooper()).idle();
		// The ids are kept in config, while BD_SAVE_STATUS stays false because no user is logged
		// in yet.
		assertEquals("bd1", config().get("BD_USER_ID", ""));
		assertEquals("ch1", config().get("BD_CHANNEL_ID", ""));
		assertFalse(config().getBoolean("BD_SAVE_STATUS", false));

		logIn(main, "ann@example.com", "secret");
		// Registration runs in the background after login and sets the flag once it is done.
		Wait.until("the registration", () -> config().getBoolean("BD_SAVE_STATUS", false));
	}

	/**
	 * Idling the main looper lets receivers handle the broadcast before push returns.
	 */
	private static void push(Context context, String message) {
		context.sendBroadcast(new Intent("com.baidu.frontia.api.MESSAGE").putExtra("message", message));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the notification saying text. */
	private static Notification notification(String text) throws Exception {
		// A one-element array lets the lambda hand back its find; if several notifications share
		// the text, the last one wins.
		Notification[] found = new Notification[1];
		Wait.until(text, () -> {
			List<Notification> all = shadowOf(AppContext.getInstance().getNotification()).getAllNotifications();
			for (Notification n : all) {
				if (text.equals(shadowOf(n).getContentText().toString())) {
					found[0] = n;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}
}
