package cn.com.sollelor.obbetia;

import static cn.com.sollelor.obbetia.AccountTest.config;
import static cn.com.sollelor.obbetia.AccountTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.weibo.sdk.android.api.WeiboAPI;

import cn.com.sollelor.obbetia.activity.FlauntCommonTabActivity;
import cn.com.sollelor.obbetia.activity.UserLoginActivity;
import cn.com.sollelor.obbetia.bean.AppConstants;
import cn.com.sollelor.obbetia.bean.URLs;
import cn.com.sollelor.obbetia.server.StubServer;
import cn.com.sollelor.obbetia.utils.HttpToolKit;
import cn.com.sollelor.obbetia.view.FlauntSettingActivity;
import cn.com.sollelor.obbetia.view.RankTopDialog;
import cn.com.sollelor.obbetia.view.ScrollViewPager;

@RunWith(AppTestRunner.class)
public class FlauntTest {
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
	 * A badge milestone on the lock screen: the screen shows the rank and verse the server
	 * computed; "炫耀" posts the screenshot and verse to Sina Weibo and the study circle.
	 */
	@Test
	public void badgeScreenShowsServerRankAndVerseAndShowOffPostsThem() throws Exception {
		logInWithSina();
		FlauntCommonTabActivity flaunt = openFlaunt(0, 2, 1);
		JSONObject expected = serverFlaunt();
		assertEquals(expected.getJSONObject("rank_info").getString("rank"), text(flaunt, R.id.tv_user_rank_number));
		String en = expected.getJSONObject("verse").getString("verse_content");
		String cn = expected.getJSONObject("verse").getString("verse_cn");
		assertEquals(en, text(flaunt, R.id.tv_sentence_en));
		assertEquals(cn, text(flaunt, R.id.tv_sentence_cn));

		choosePlatforms(flaunt, true, false, false);
		showOff(flaunt, flaunt.findViewById(R.id.btn_show_off));
		assertEquals("新浪微博发布成功", ShadowToast.getTextOfLatestToast());
		JSONObject weibo = lastSinaWeibo();
		assertTrue(weibo.getString("text").startsWith(cn + " " + en));
		assertTrue(new File(weibo.getString("original_pic").substring(7)).length() > 0);
		JSONObject feed = lastFeed();
		assertEquals(en, feed.getString("text"));
		assertEquals(cn, feed.getString("text_cn"));
	}

	/** The end of a 学神 challenge: the mode's badge and count, with the server's verse, to show off. */
	@Test
	public void challengeScreenShowsTheModeBadge() throws Exception {
		logInWithSina();
		FlauntCommonTabActivity flaunt = openFlaunt(1, 0, 1);
		assertEquals("学神", text(flaunt, R.id.tv_badge_name));
		assertTrue(text(flaunt, R.id.tv_notice).contains("刚刚努力过100次"));
		String en = serverFlaunt().getJSONObject("verse").getString("verse_content");
		assertEquals(en, text(flaunt, R.id.tv_sentence_en));

		choosePlatforms(flaunt, true, false, false);
		showOff(flaunt, flaunt.findViewById(R.id.btn_show_off));
		assertEquals(en, lastFeed().getString("text"));
	}

	/** Page 2: the card takes the server's first verse; a double tap picks another, which is posted. */
	@Test
	public void bedeckCardPostsTheChosenVerse() throws Exception {
		logInWithSina();
		FlauntCommonTabActivity flaunt = openFlaunt(0, 0, 1);
		((ScrollViewPager) flaunt.findViewById(R.id.details)).setCurrentItem(1);
		JSONObject verses = serverFlaunt().getJSONObject("custom_bg").getJSONObject("vert");
		View card = flaunt.findViewById(R.id.view_flaunt_drag);
		assertEquals(verses.getJSONArray("verse_list").getJSONObject(0).getString("verse_content"),
				text(card, R.id.tv_english_content));
		assertEquals(config().get("BIND_ACCOUNT_NICKNAME", ""), text(card, R.id.tv_flaunt_user_nickname));

		card.performClick();
		card.performClick();
		ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.lv_sentence);
		list.performItemClick(null, 2, 2);
		JSONObject chosen = verses.getJSONArray("verse_list").getJSONObject(2);
		assertEquals(chosen.getString("verse_content"), text(card, R.id.tv_english_content));

		choosePlatforms(flaunt, true, false, false);
		showOff(flaunt, ((View) card.getParent()).findViewById(R.id.btn_show_off));
		assertEquals(chosen.getString("verse_content"), lastFeed().getString("text"));
		assertTrue(lastSinaWeibo().getString("text").contains(chosen.getString("verse_cn")));
	}

	/**
	 * Top-5 players with a bound Sina name are mentioned in the post; the switch in their info
	 * dialog takes them out.
	 */
	@Test
	public void topFiveMentionsFollowTheirSwitch() throws Exception {
		logInWithSina();
		JSONObject bob = new JSONObject().put("user_id", "2");
		HttpToolKit.post2(URLs.getUrlUserRegister(), "{\"username\":\"bob\",\"password\":\"pw\"}");
		HttpToolKit.post2(URLs.getUrlUserBindWeibo(), new JSONObject(bob.toString()).put("type", "SINA").put("weibo_name", "bob_weibo"));
		HttpToolKit.post2(URLs.getUrlUserScore(), bob.put("items", new org.json.JSONArray().put(new JSONObject()
				.put("guid", "g1").put("type", "203").put("num", "1")
				.put("date_time", new SimpleDateFormat("yyyy-MM-dd").format(new Date())))).toString());
		FlauntCommonTabActivity flaunt = openFlaunt(0, 0, 1);
		assertEquals("bob", text(flaunt, R.id.tv_top1_name));

		flaunt.findViewById(R.id.frame_first_prize).performClick();
		View sina = ShadowDialog.getLatestDialog().findViewById(R.id.scbtn_at_sina);
		assertTrue(((CompoundButton) sina).isChecked());
		choosePlatforms(flaunt, true, false, false);
		showOff(flaunt, flaunt.findViewById(R.id.btn_show_off));
		assertTrue(lastSinaWeibo().getString("text").contains("@bob_weibo"));

		flaunt = openFlaunt(0, 0, 1);
		flaunt.findViewById(R.id.frame_first_prize).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.scbtn_at_sina).performClick();
		showOff(flaunt, flaunt.findViewById(R.id.btn_show_off));
		assertFalse(lastSinaWeibo().getString("text").contains("@bob_weibo"));
	}

	/** "Share rank" in the rank dialog opens the screen without the badge. */
	@Test
	public void rankDialogShareOpensItWithoutTheBadge() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		RankTopDialog dialog = new RankTopDialog(host);
		dialog.show();
		dialog.findViewById(R.id.btn_share_rank).performClick();
		Intent in = shadowOf(host).getNextStartedActivity();
		FlauntCommonTabActivity flaunt = Robolectric.buildActivity(FlauntCommonTabActivity.class, in).setup().get();
		assertEquals(View.INVISIBLE, flaunt.findViewById(R.id.layout_badge_info).getVisibility());
	}

	/** Showing off needs an account, and at least one platform chosen. */
	@Test
	public void showOffNeedsLoginAndAPlatform() throws Exception {
		config().saveKey("official_user_id", "0"); // no account on this device
		FlauntCommonTabActivity flaunt = openScreen(0, 0, 1);
		flaunt.findViewById(R.id.btn_show_off).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("你还未登录，或未注册。登录后方可炫耀成绩", shadowOf(ask).getMessage().toString());

		logInWithSina();
		flaunt = openFlaunt(0, 0, 1);
		choosePlatforms(flaunt, false, false, false);
		flaunt.findViewById(R.id.btn_show_off).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("你没有设置需要发布的平台"));
		assertFalse(flaunt.isFinishing());
	}

	// ---------------------------------------------------------------- steps shared with ShareTest

	/** Sina sign-in from the login screen, which makes an account on the server. */
	static void logInWithSina() throws Exception {
		Activity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		login.findViewById(R.id.linear_login_sina).performClick();
		Wait.until("the login", login::isFinishing);
	}

	/** The flaunt screen as the lock screen (flaunt_type 0) or practice (1) opens it. */
	static FlauntCommonTabActivity openScreen(int flauntType, int badgeType, int reqType) {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), FlauntCommonTabActivity.class);
		in.putExtra("flaunt_type", flauntType).putExtra("badge_type", badgeType).putExtra("train_mode", AppConstants.TRAIN_MODE_XUESHENG)
				.putExtra("flaunt_req_type", reqType);
		return Robolectric.buildActivity(FlauntCommonTabActivity.class, in).setup().get();
	}

	/** Opens the screen and waits for the server's answer to be shown. */
	static FlauntCommonTabActivity openFlaunt(int flauntType, int badgeType, int reqType) throws Exception {
		FlauntCommonTabActivity flaunt = openScreen(flauntType, badgeType, reqType);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Wait.until("the flaunt info", () -> flaunt.mFlauntResult != null);
		return flaunt;
	}

	/** Sets the platform switches on the settings screen opened from the flaunt screen. */
	static FlauntSettingActivity choosePlatforms(Activity flaunt, boolean sina, boolean qq, boolean qzone) {
		flaunt.findViewById(R.id.btn_settings).performClick();
		Intent in = shadowOf(flaunt).getNextStartedActivity();
		FlauntSettingActivity settings = Robolectric.buildActivity(FlauntSettingActivity.class, in).setup().get();
		((CompoundButton) settings.findViewById(R.id.scbtn_sina_weibo)).setChecked(sina);
		((CompoundButton) settings.findViewById(R.id.scbtn_qq_weibo)).setChecked(qq);
		((CompoundButton) settings.findViewById(R.id.scbtn_qzone)).setChecked(qzone);
		settings.findViewById(R.id.btn_confirm).performClick();
		return settings;
	}

	/** Taps "炫耀" and waits until every chosen platform has answered and the screen closes. */
	static void showOff(Activity flaunt, View button) throws Exception {
		button.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		Wait.until("the posts", flaunt::isFinishing);
	}

	/** What the server answers for the signed-in user now. */
	static JSONObject serverFlaunt() throws Exception {
		return new JSONObject(HttpToolKit.post2(URLs.getUrlUserFlaunt(),
				new JSONObject().put("user_id", config().get("official_user_id", "")).toString()));
	}

	/** The newest post in the study circle. */
	static JSONObject lastFeed() throws Exception {
		return new JSONObject(HttpToolKit.post2(URLs.getUrlUserFeed(), "{}")).getJSONArray("feed_list")
				.getJSONObject(0).getJSONObject("feed_content");
	}

	/** The newest status the Sina Weibo stand-in received (empty if none). */
	@SuppressWarnings("unchecked")
	static JSONObject lastSinaWeibo() throws Exception {
		Field f = WeiboAPI.class.getDeclaredField("statuses");
		f.setAccessible(true);
		Map<Long, JSONObject> statuses = (Map<Long, JSONObject>) f.get(null);
		return statuses.isEmpty() ? new JSONObject() : statuses.get(Collections.max(statuses.keySet()));
	}
}
