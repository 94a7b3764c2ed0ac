/*
 * Robolectric tests of binding Sina and QQ accounts in the flaunt settings and of where a show-off
 * is posted, each against a StubServer started before and stopped after the test. They use
 * FlauntTest helpers to log in with Sina, open the flaunt screen, pick platforms and post. Results
 * are checked in the server's flaunt record, the app config, the last Sina post and the toasts
 * shown.
 */
package cn.com.sollelor.obbetia;

import static cn.com.sollelor.obbetia.AccountTest.config;
import static cn.com.sollelor.obbetia.FlauntTest.choosePlatforms;
import static cn.com.sollelor.obbetia.FlauntTest.lastSinaWeibo;
import static cn.com.sollelor.obbetia.FlauntTest.logInWithSina;
import static cn.com.sollelor.obbetia.FlauntTest.openFlaunt;
import static cn.com.sollelor.obbetia.FlauntTest.serverFlaunt;
import static cn.com.sollelor.obbetia.FlauntTest.showOff;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.sollelor.obbetia.activity.AppAboutActivity;
import cn.com.sollelor.obbetia.activity.FlauntCommonTabActivity;
import cn.com.sollelor.obbetia.server.StubServer;
import cn.com.sollelor.obbetia.view.FlauntSettingActivity;

@RunWith(AppTestRunner.class)
public class ShareTest {
	/**
	 * Stub backend; failedUploadStillPostsToSina stops it mid-test so the picture upload fails.
	 */
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Settings: binding QQ names the QQ Weibo account on the server; with Sina off, the next
	 * show-off goes to QQ Weibo and QZone only. Unbinding clears the name again.
	 */
	@Test
	public void settingsBindQQAndChooseWherePostsGo() throws Exception {
		logInWithSina();
		FlauntCommonTabActivity flaunt = openFlaunt(0, 0, 1);
		// choosePlatforms returns the settings screen, which stays open for the QQ unbinding at
		// the end.
		FlauntSettingActivity settings = choosePlatforms(flaunt, true, false, false);
		settings.findViewById(R.id.btn_bind_qq).performClick();
		// Binding is done once the server's qq_weibo_name equals the nickname kept in config; the
		// default ? keeps an unset key from matching.
		Wait.until("the QQ Weibo binding", () -> serverFlaunt().getJSONObject("rank_info").getString("qq_weibo_name")
				.equals(config().get("QQ_AUTH_WEIBO_NICKNAME", "?")));
		assertTrue(((CompoundButton) settings.findViewById(R.id.scbtn_qq_weibo)).isChecked());

		// The last Sina post before the show-off; it must be unchanged afterwards since Sina is
		// off.
		JSONObject sinaBefore = lastSinaWeibo();
		flaunt = openFlaunt(0, 0, 1);
		choosePlatforms(flaunt, false, true, true);
		showOff(flaunt, flaunt.findViewById(R.id.btn_show_off));
		assertTrue(ShadowToast.showedToast("QQ微博发布成功"));
		assertTrue(ShadowToast.showedToast("上传图像完成，准备跳转到QQ界面，请稍候..."));
		assertEquals(sinaBefore.toString(), lastSinaWeibo().toString());

		settings.findViewById(R.id.tv_qq_account).performClick();
		// Confirming the dialog after tapping the account unbinds QQ.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Wait.until("the QQ unbinding", () -> serverFlaunt().getJSONObject("rank_info").getString("qq_weibo_name").isEmpty());
		// Unbinding also empties QQ_AUTH_ID in config.
		assertEquals("", config().get("QQ_AUTH_ID", "?"));
	}

	/** Sina in the settings: unbinding clears the account and turns Sina off; binding names it on the server. */
	@Test
	public void settingsUnbindAndBindSina() throws Exception {
		logInWithSina();
		FlauntSettingActivity settings = choosePlatforms(openFlaunt(0, 0, 1), true, false, false);
		unbindSina(settings);
		assertEquals("", config().get("SINA_AUTH_ID", ""));
		// The default true means only a stored false passes.
		assertFalse(config().getBoolean("FLAUNT_SINA_WEIBO", true));
		assertEquals(View.VISIBLE, settings.findViewById(R.id.btn_bind_sina).getVisibility());

		settings.findViewById(R.id.btn_bind_sina).performClick();
		Wait.until("the binding", () -> serverFlaunt().getJSONObject("rank_info").getString("sina_weibo_name")
				.equals(config().get("SINA_AUTH_NICKNAME", "?")));
		// Binding turns Sina posting back on.
		assertTrue(config().getBoolean("FLAUNT_SINA_WEIBO", false));

		unbindSina(settings);
		Wait.until("the unbinding", () -> serverFlaunt().getJSONObject("rank_info").getString("sina_weibo_name").isEmpty());
	}

	private static void unbindSina(FlauntSettingActivity settings) {
		settings.findViewById(R.id.tv_sina_account).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the main-thread work the confirmation posts, so the caller can check config right
		// away.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Without the server the picture cannot go to the study circle, but Sina still gets it. */
	@Test
	public void failedUploadStillPostsToSina() throws Exception {
		logInWithSina();
		FlauntCommonTabActivity flaunt = openFlaunt(0, 0, 1);
		choosePlatforms(flaunt, true, false, false);
		JSONObject sinaBefore = lastSinaWeibo();
		server.stop();
		flaunt.findViewById(R.id.btn_show_off).performClick();
		// Advances the main looper by 300 ms so delayed work of the post runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		Wait.until("the Sina post", () -> ShadowToast.showedToast("新浪微博发布成功"));
		assertTrue(ShadowToast.showedToast("上传图像出错, 此次炫耀无法发布到学习圈与Qzone, 还请谅解"));
		// A new Sina post must exist although the upload failed.
		assertFalse(sinaBefore.toString().equals(lastSinaWeibo().toString()));
	}

	/** "Follow us" on the about screen follows the official Weibo account. */
	@Test
	public void aboutScreenFollowsOfficialWeibo() throws Exception {
		Activity about = Robolectric.buildActivity(AppAboutActivity.class).setup().get();
		about.findViewById(R.id.frame_weibo_attention).performClick();
		Wait.until("the follow", () -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
	}
}
