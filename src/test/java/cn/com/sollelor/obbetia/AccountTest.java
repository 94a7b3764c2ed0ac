/*
 * Robolectric tests that drive the account screens through registration, log-in (own account,
 * Sina, QQ), profile editing, log-out, profile pages, likes and messages, cover upload, Sina
 * binding and system messages. Each test gets its own StubServer from startServer, and stopServer
 * stops it. Server-side state is seeded directly with post, account and login, which call
 * HttpToolKit.post2 without any UI. UI steps follow one pattern: click a view, take the started
 * Intent from the activity's shadow, and build the next activity from that Intent. mainScreen
 * snapshots the app settings and level ids into static fields, and restore in the @After hook puts
 * them back.
 */
package cn.com.sollelor.obbetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.sollelor.obbetia.activity.FootMarkListActivity;
import cn.com.sollelor.obbetia.activity.ObbeTiaActivity;
import cn.com.sollelor.obbetia.activity.SystemMessageActivity;
import cn.com.sollelor.obbetia.activity.UserLoginActivity;
import cn.com.sollelor.obbetia.activity.UserModifyActivity;
import cn.com.sollelor.obbetia.activity.UserProfilesActivity;
import cn.com.sollelor.obbetia.activity.UserRegisterActivity;
import cn.com.sollelor.obbetia.app.AppContext;
import cn.com.sollelor.obbetia.app.ConfigHelper;
import cn.com.sollelor.obbetia.bean.URLs;
import cn.com.sollelor.obbetia.db.extend.utils.CeLangLevelUtils;
import cn.com.sollelor.obbetia.function.LoginFunction;
import cn.com.sollelor.obbetia.server.StubServer;
import cn.com.sollelor.obbetia.utils.DateUtils;
import cn.com.sollelor.obbetia.utils.EncryptUtil;
import cn.com.sollelor.obbetia.utils.HttpToolKit;

@RunWith(AppTestRunner.class)
public class AccountTest {
	/**
	 * Settings snapshot taken by mainScreen; null means there is nothing for restore to put back.
	 */
	private static Map<String, ?> prefs;
	/**
	 * Level ids that mainScreen read before the test ran; restore writes them back.
	 */
	private static String levels;
	private StubServer server;

	@Before
	public void startServer() throws Exception {
		// A fresh StubServer per test; the field lets stopServer reach the same instance.
		server = StubServer.start();
	}

	@After
	public void stopServer() {
		server.stop();
		// Runs after every test, including those that never call mainScreen; in that case prefs is
		// null and restore returns at once.
		restore();
	}

	/** Login screen link → register form → back to login, which logs the new account in. */
	@Test
	public void registerFromLoginLogsTheNewAccountIn() throws Exception {
		ObbeTiaActivity main = mainScreen();
		UserLoginActivity login = openLogin(main);
		login.findViewById(R.id.tv_register_account).performClick();
		// getNextStartedActivity takes the Intent off the queue; the same Intent is needed again
		// when the result is handed back to login below.
		Intent next = shadowOf(login).getNextStartedActivity();
		UserRegisterActivity register = Robolectric.buildActivity(UserRegisterActivity.class, next).setup().get();
		type(register, R.id.et_register_account, "bob@example.com");
		type(register, R.id.et_register_password, "pw1");
		type(register, R.id.et_user_nickname, "Bob");
		register.findViewById(R.id.btn_register).performClick();
		// The outcome is not there at once after the click, so the test polls until the register
		// screen finishes instead of asserting right away.
		Wait.until("registration", register::isFinishing);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());

		// Hands the register screen's result back to login under the Intent that started it; this
		// is what makes login sign the new account in.
		shadowOf(login).receiveResult(next, Activity.RESULT_OK, shadowOf(register).getResultIntent());
		Wait.until("login", login::isFinishing);
		assertEquals("bob@example.com", config().get("BIND_ACCOUNT_USERNAME", ""));
		assertEquals("Bob", config().get("BIND_ACCOUNT_NICKNAME", ""));
	}

	/** Drawer account button → login screen → own account: the server's settings are applied. */
	@Test
	public void logInFromDrawerAppliesServerSettings() throws Exception {
		String userId = account("ann@example.com", "secret", "Ann");
		// Stores settings on the server before logging in, so the assertions below can only pass
		// if logging in copies them into the app.
		post(URLs.getUrlUserSetting(), "user_id", userId, "wordsId", "3", "topic_number", "15",
				"wallpaper_option_index", "2", "locker_enable", "false");
		ObbeTiaActivity main = mainScreen();
		UserLoginActivity login = logIn(main, "ann@example.com", "secret");

		assertEquals(userId, config().get("official_user_id", ""));
		// The server's wordsId "3" is expected to come back as the stored level ids.
		assertEquals("3", CeLangLevelUtils.getLevelIds());
		assertEquals(15, config().getInt("topic_number", 0));
		assertEquals(2, config().getInt("wallpaper_option_index", 0));
		assertTrue(config().getBoolean("locker_enable", false));
		// openLogin only peeked at the login Intent, so it is still queued on main; delivering
		// login's result code under it lets main refresh the drawer.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), shadowOf(login).getResultCode(), null);
		assertEquals("Ann", ((TextView) main.side_drawer.findViewById(R.id.tv_user_name)).getText().toString());
	}

	/** Empty fields send nothing; a wrong password, a bad e-mail or a taken name is refused; back leaves the register screen. */
	@Test
	public void refusesEmptyAndMismatchedFields() throws Exception {
		account("ann@example.com", "secret", "Ann");
		UserLoginActivity login = openLogin(mainScreen());
		type(login, R.id.et_user_account, "ann@example.com");
		login.findViewById(R.id.btn_login).performClick();
		// The password is still empty, so the click must not open a progress dialog.
		assertNull(ShadowDialog.getLatestDialog()); // no request, no progress
		type(login, R.id.et_user_password, "wrong");
		login.findViewById(R.id.btn_login).performClick();
		// The wrong password does reach the server, and its answer arrives as a toast that the
		// test polls for.
		Wait.until("the answer", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());

		UserRegisterActivity register = Robolectric.buildActivity(UserRegisterActivity.class).setup().get();
		// Each row holds account, password, nickname and the expected toast. The last row reuses
		// the address registered at the start of the test, so only the server can refuse it.
		String[][] cases = { { "", "pw", "Nick", "用户名或密码不能为空" }, { "x@example.com", "pw", "", "昵称不能为空" },
				{ "not-an-email", "pw", "Nick", "请输入有效的邮箱地址" }, { "ann@example.com", "pw", "Nick", "用户名已存在" } };
		for (String[] c : cases) {
			type(register, R.id.et_register_account, c[0]);
			type(register, R.id.et_register_password, c[1]);
			type(register, R.id.et_user_nickname, c[2]);
			register.findViewById(R.id.btn_register).performClick();
			// Every row expects a different toast, so a toast left over from the previous row
			// cannot satisfy this wait.
			Wait.until(c[3], () -> c[3].equals(ShadowToast.getTextOfLatestToast()));
		}
		assertFalse(register.isFinishing());
		register.findViewById(R.id.btn_back).performClick();
		assertTrue(register.isFinishing());
	}

	/** Sina sign-in: the Weibo account's name and avatar become the account's. */
	@Test
	public void logInWithSinaWeibo() throws Exception {
		UserLoginActivity login = openLogin(mainScreen());
		login.findViewById(R.id.linear_login_sina).performClick();
		Wait.until("login", login::isFinishing);
		String uid = config().get("SINA_AUTH_ID", "");
		assertEquals("SINA_" + uid + "@sina.com", config().get("BIND_ACCOUNT_USERNAME", ""));
		assertEquals("weibo_user_" + uid, config().get("BIND_ACCOUNT_NICKNAME", ""));
		assertEquals(LoginFunction.LOGIN_TYPE_SINA, config().getInt("bind_account_type", 0));
	}

	/** QQ sign-in; with a stored QQ session a second sign-in offers to log in directly. */
	@Test
	public void logInWithQQ() throws Exception {
		ObbeTiaActivity main = mainScreen();
		// Emptying the stored open id makes the first tap go through a full QQ sign-in instead of
		// offering the stored session.
		config().saveKey("qq_open_id", "");
		UserLoginActivity login = openLogin(main);
		login.findViewById(R.id.linear_login_qq).performClick();
		Wait.until("login", login::isFinishing);
		String openId = config().get("QQ_AUTH_ID", "");
		String userId = config().get("official_user_id", "");
		assertEquals("QQ_" + openId + "@qq.com", config().get("BIND_ACCOUNT_USERNAME", ""));
		assertEquals(LoginFunction.LOGIN_TYPE_QQ, config().getInt("bind_account_type", 0));

		// Clears the user but leaves the QQ session, so the second tap opens a dialog; confirming
		// it must log the same user id back in.
		AppContext.getInstance().clearUserInfo();
		login = openLogin(main);
		login.findViewById(R.id.linear_login_qq).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Wait.until("login", login::isFinishing);
		assertEquals(userId, config().get("official_user_id", ""));
	}

	/** Drawer account button, logged in → edit screen: a new avatar and fields reach the server. */
	@Test
	public void modifyProfileWithNewAvatar() throws Exception {
		String userId = account("ann@example.com", "secret", "Ann");
		ObbeTiaActivity main = mainScreen();
		logIn(main, "ann@example.com", "secret");
		// While logged in, the account button opens the edit screen instead of the login screen.
		main.side_drawer.findViewById(R.id.btn_settings_account).performClick();
		UserModifyActivity modify = Robolectric.buildActivity(UserModifyActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		modify.findViewById(R.id.user_avatar_btn).performClick();
		// The avatar button opens a picture-source dialog; takePhoto answers it with a written
		// image.
		takePhoto(modify);
		type(modify, R.id.et_nick_name, "Annie");
		// Choosing the girl button is expected to be stored on the server as sex "0".
		modify.findViewById(R.id.rbtn_sex_girl).performClick();
		modify.findViewById(R.id.linear_birthday_layout).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so month 4 is May; together with day 9 the server
		// should hold "2001-5-9".
		date.updateDate(2001, 4, 9);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		((Spinner) modify.findViewById(R.id.spinner_user_stage)).setSelection(2);
		// Spinner position 2 above is expected back from the server as stage "2".
		modify.findViewById(R.id.btn_complete).performClick();
		Wait.until("the update", modify::isFinishing);

		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// Reads the profile as its owner sees it (user and viewer are the same id).
		JSONObject person = profile(userId, userId).getJSONObject("person_info");
		assertEquals("Annie", person.getString("nickname"));
		assertEquals("0", person.getString("sex"));
		// Birthday and stage are read from the login answer, not from the profile.
		JSONObject data = login("ann@example.com", "secret").getJSONObject("data");
		assertEquals("2001-5-9", data.getString("birthday"));
		assertEquals("2", data.getString("stage"));
		// The avatar must be a URL on the stub server, and the same URL must be stored locally.
		assertTrue(person.getString("avatar").startsWith(server.base));
		assertEquals(person.getString("avatar"), config().get("BIND_ACCOUNT_IMAGE", ""));
		assertEquals("Annie", ((TextView) main.side_drawer.findViewById(R.id.tv_user_name)).getText().toString());
	}

	/** The edit screen's logout, confirmed: the account is forgotten and the drawer says so. */
	@Test
	public void logOut() throws Exception {
		account("ann@example.com", "secret", "Ann");
		ObbeTiaActivity main = mainScreen();
		logIn(main, "ann@example.com", "secret");
		// Built without an Intent; log-out does not depend on how the edit screen was opened.
		UserModifyActivity modify = Robolectric.buildActivity(UserModifyActivity.class).setup().get();
		modify.findViewById(R.id.btn_logout).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work posted to the main looper by the confirmation before the assertions.
		shadowOf(Looper.getMainLooper()).idle();

		// The default passed to get is also "0", so this passes whether the id was reset to "0" or
		// removed.
		assertEquals("0", config().get("official_user_id", "0"));
		// The account name is kept under a backup key after log-out.
		assertEquals("ann@example.com", config().get("BACKUP_BIND_ACCOUNT_USERNAME", ""));
		assertEquals("未登录", ((TextView) main.side_drawer.findViewById(R.id.tv_user_name)).getText().toString());
	}

	/** Drawer name → own profile: the server's counts, badges and visitors; links to records and messages. */
	@Test
	public void ownProfileShowsServerNumbers() throws Exception {
		String ann = account("ann@example.com", "secret", "Ann");
		String bob = account("bob@example.com", "pw", "Bob");
		// Going by the assertions below, a type "2" interaction from Bob counts as a like and a
		// type "3" with content counts as a message.
		post(URLs.getUrlUserInteractionCreate(), "type", "2", "user_id", ann, "from_id", bob);
		post(URLs.getUrlUserInteractionCreate(), "type", "3", "user_id", ann, "from_id", bob, "content", "Hi");
		String now = DateUtils.getCurrentTime();
		// Uploads one training record, one badge and a score of 5, all stamped with the current
		// time, for the counts checked below.
		HttpToolKit.post2(URLs.getUrlUserDataUpload(), new JSONObject().put("user_id", ann).put("hardware_id", "pc")
				.put("train_records", new JSONArray("[{guid:t1,is_correct:1,add_time:'" + now + "'}]"))
				.put("user_badges", new JSONArray("[{guid:b1,b_id:1,wintime:'" + now + "'}]"))
				.put("scores", new JSONArray("[{guid:s1,type:1010,num:5,date_time:'" + now + "'}]")));
		ObbeTiaActivity main = mainScreen();
		logIn(main, "ann@example.com", "secret");
		UserProfilesActivity profile = ownProfile(main);
		// The counts arrive from the server after the screen opens, so the test polls the like
		// count first and then reads the rest.
		Wait.until("the profile", () -> text(profile, R.id.tv_support_count).equals("1"));

		assertEquals("1", text(profile, R.id.tv_comment_count));
		assertEquals("1", text(profile, R.id.tv_badge_cattle_count));
		// The single score entry with num 5 shows up as the history score.
		assertEquals("5", text(profile, R.id.tv_history_score));
		assertEquals("1", text(profile, R.id.tv_all_train_record));
		assertTrue(shows(profile.findViewById(R.id.gv_foot_mark), "Bob"));
		profile.findViewById(R.id.frame_all_train_record).performClick();
		// The all-records tile starts its screen with record type "5".
		assertEquals("5", shadowOf(profile).getNextStartedActivity().getStringExtra("train_record_type"));
		profile.findViewById(R.id.btn_leave_message).performClick();
		ListView list = Robolectric.buildActivity(FootMarkListActivity.class,
				shadowOf(profile).getNextStartedActivity()).setup().get().findViewById(R.id.lv_section);
		// The test waits for more than one row before it looks for the message.
		Wait.until("the message", () -> list.getAdapter().getCount() > 1);
		// Makes the ListView create its item views so that shows can walk them.
		shadowOf(list).populateItems();
		assertTrue(shows(list, "Hi"));
	}

	/** Own profile's likes → the liker's profile: like back once a day, leave a message. */
	@Test
	public void likesLeadToLikerToLikeAndMessage() throws Exception {
		String ann = account("ann@example.com", "secret", "Ann");
		String bob = account("bob@example.com", "pw", "Bob");
		post(URLs.getUrlUserInteractionCreate(), "type", "2", "user_id", ann, "from_id", bob);
		ObbeTiaActivity main = mainScreen();
		logIn(main, "ann@example.com", "secret");
		UserProfilesActivity own = ownProfile(main);
		own.findViewById(R.id.btn_praise).performClick();
		FootMarkListActivity marks = Robolectric.buildActivity(FootMarkListActivity.class,
				shadowOf(own).getNextStartedActivity()).setup().get();
		assertEquals("访问留赞", text(marks, R.id.tv_title_name));
		ListView list = marks.findViewById(R.id.lv_section);
		Wait.until("the likes", () -> list.getAdapter().getCount() > 1);
		shadowOf(list).populateItems();
		// Checks the liker's name, the like text and today's date, using the first ten characters
		// of the current time.
		assertTrue(shows(list, "Bob") && shows(list, "赞了你") && shows(list, DateUtils.getCurrentTime().substring(0, 10)));

		// Row 0 is Bob's like; clicking it opens Bob's profile as Ann sees it.
		shadowOf(list).performItemClick(0);
		UserProfilesActivity profile = Robolectric.buildActivity(UserProfilesActivity.class,
				shadowOf(marks).getNextStartedActivity()).setup().get();
		Wait.until("Bob's profile", () -> text(profile, R.id.tv_user_name).equals("Bob"));
		profile.findViewById(R.id.btn_praise).performClick();
		Wait.until("the like", () -> text(profile, R.id.tv_support_count).equals("1"));
		// A second like on the same day is refused with a toast.
		profile.findViewById(R.id.btn_praise).performClick();
		assertEquals("你今天已赞过，一天之内不能再赞", ShadowToast.getTextOfLatestToast());
		profile.findViewById(R.id.btn_leave_message).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Confirming with an empty message field is refused before anything is sent.
		dialog.findViewById(R.id.btn_confirm).performClick();
		assertEquals("请输入留言信息!", ShadowToast.getTextOfLatestToast());
		((EditText) dialog.findViewById(R.id.et_message)).setText("Hello Bob");
		dialog.findViewById(R.id.btn_confirm).performClick();
		Wait.until("the message", () -> "留言成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", text(profile, R.id.tv_comment_count));
		// Bob's foot marks now hold three entries: Ann's visit to his profile, her like and her
		// message.
		assertEquals(3, new JSONObject(post(URLs.getUrlFootMarkList(), "type", "0", "user_id", bob))
				.getJSONArray("interaction_info").length()); // visit, like and message
	}

	/** Own profile cover → photo → uploaded as the cover. */
	@Test
	public void changeCover() throws Exception {
		String ann = account("ann@example.com", "secret", "Ann");
		ObbeTiaActivity main = mainScreen();
		logIn(main, "ann@example.com", "secret");
		UserProfilesActivity profile = ownProfile(main);
		// Tapping the cover opens the same picture-source dialog that takePhoto answers.
		profile.findViewById(R.id.imv_user_profile_top_bg).performClick();
		takePhoto(profile);
		// The cover URL is stored locally once the upload has finished, so a non-empty value shows
		// that the upload has completed.
		Wait.until("the upload", () -> config().get("BIND_ACCOUNT_COVER_URL", "").length() > 0);
		assertEquals(config().get("BIND_ACCOUNT_COVER_URL", ""),
				profile(ann, ann).getJSONObject("person_info").getString("cover_image_url"));
	}

	/** Own profile Sina icon binds the Weibo name to the account; a second tap unbinds it. */
	@Test
	public void bindAndUnbindSina() throws Exception {
		String ann = account("ann@example.com", "secret", "Ann");
		ObbeTiaActivity main = mainScreen();
		logIn(main, "ann@example.com", "secret");
		// Emptying the stored Sina id makes the first tap bind instead of offering to unbind.
		config().saveKey("SINA_AUTH_ID", "");
		UserProfilesActivity profile = ownProfile(main);
		profile.findViewById(R.id.imv_login_sina).performClick();
		// Polls the server until the Weibo name on the account equals the nickname the app stored.
		Wait.until("the binding", () -> profile(ann, ann).getJSONObject("person_info").getString("sina_weibo_name")
				.equals(config().get("SINA_AUTH_NICKNAME", "")));
		assertEquals("绑定新浪微博成功", ShadowToast.getTextOfLatestToast());

		profile.findViewById(R.id.imv_login_sina).performClick();
		// The second tap asks for confirmation; after confirming, the server name and the local id
		// must both be empty.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Wait.until("the unbinding", () -> profile(ann, ann).getJSONObject("person_info").getString("sina_weibo_name")
				.isEmpty());
		assertEquals("", config().get("SINA_AUTH_ID", ""));
	}

	/** Drawer → 系统消息: a guest is sent to log in; after logging in, the server's welcome. */
	@Test
	public void systemMessages() throws Exception {
		account("ann@example.com", "secret", "Ann");
		ObbeTiaActivity main = mainScreen();
		main.side_drawer.findViewById(R.id.frame_system_message).performClick();
		// As a guest the click starts login for a result, with request code 55.
		ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(UserLoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(55, login.requestCode);

		logIn(main, "ann@example.com", "secret");
		// Drops the Intents still queued from the guest click and from logIn, so the next one read
		// is the messages screen.
		shadowOf(main).clearNextStartedActivities();
		main.side_drawer.findViewById(R.id.frame_system_message).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(SystemMessageActivity.class.getName(), next.getComponent().getClassName());
		SystemMessageActivity messages = Robolectric.buildActivity(SystemMessageActivity.class, next).setup().get();
		Wait.until("the welcome", () -> shows(messages.findViewById(R.id.pull_listview_layout), "欢迎加入，ann@example.com！"));
	}

	/** Writes a picture where the camera was told to, and returns it to the screen. */
	static void takePhoto(Activity activity) throws Exception {
		// Item 0 of the source dialog is expected to start the camera for a result.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
		// The camera Intent's "output" extra holds the Uri where the picture must be written.
		File file = new File(((Uri) camera.intent.getParcelableExtra("output")).getPath());
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Writes a 60×40 JPEG at quality 90 into that file.
			Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The result Intent is empty because the picture is already in the file.
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
	}

	/** The profile the server gives user to viewer. */
	static JSONObject profile(String user, String viewer) throws Exception {
		return new JSONObject(post(URLs.getUrlUserProfiles(), "user_id", user, "from_id", viewer));
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Whether a text view under view shows text. */
	static boolean shows(View view, String text) {
		// Depth-first search: the view itself matches first, then each child is searched in turn.
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			return true;
		}
		// For a view that is not a ViewGroup the loop condition fails at once, so a plain view
		// that does not match returns false.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (shows(((ViewGroup) view).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	static ConfigHelper config() {
		return ConfigHelper.getAppConfig(AppContext.getInstance());
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** The drawer's account button, logged out: the login screen. */
	static UserLoginActivity openLogin(ObbeTiaActivity main) {
		main.side_drawer.findViewById(R.id.btn_settings_account).performClick();
		// Peeks without taking the Intent off the queue; logInFromDrawerAppliesServerSettings
		// later consumes it from main.
		Intent next = shadowOf(main).peekNextStartedActivity();
		assertEquals(UserLoginActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(UserLoginActivity.class, next).setup().get();
	}

	/** The drawer's user name, logged in: the own profile. */
	static UserProfilesActivity ownProfile(ObbeTiaActivity main) {
		main.side_drawer.findViewById(R.id.tv_user_name).performClick();
		return Robolectric.buildActivity(UserProfilesActivity.class, shadowOf(main).getNextStartedActivity()).setup()
				.get();
	}

	/** Logs in from the drawer with an own account. */
	static UserLoginActivity logIn(ObbeTiaActivity main, String name, String password) throws Exception {
		UserLoginActivity login = openLogin(main);
		type(login, R.id.et_user_account, name);
		type(login, R.id.et_user_password, password);
		login.findViewById(R.id.btn_login).performClick();
		Wait.until("login", login::isFinishing);
		return login;
	}

	/** The main screen after the first start, logged out; restore() puts back what it found. */
	static ObbeTiaActivity mainScreen() throws Exception {
		// The first start yields the Intent for the main screen.
		Intent next = SplashTest.firstStart();
		// The snapshot is taken after the first start, so restore returns to the state that start
		// produced.
		prefs = StartTest.saveConfig();
		levels = CeLangLevelUtils.getLevelIds();
		// Clears the user so that every test begins logged out.
		AppContext.getInstance().clearUserInfo();
		return Robolectric.buildActivity(ObbeTiaActivity.class, next).setup().get();
	}

	/** Puts back the settings and word banks that mainScreen found, for the tests that follow. */
	static void restore() {
		if (prefs == null) {
			return;
		}
		StartTest.restoreConfig(prefs);
		// Deletes before setting, so level ids added during the test do not survive alongside the
		// saved ones.
		CeLangLevelUtils.deleteLevelIds();
		CeLangLevelUtils.setLevelIds(levels);
		// Cleared so a second restore call does nothing.
		prefs = null;
	}

	/** Registers an account on the server and returns its user id. */
	static String account(String name, String password, String nickname) throws Exception {
		// The password is encrypted the same way here and in login, so the account can log in
		// afterwards.
		post(URLs.getUrlUserRegister(), "username", name, "password", EncryptUtil.encrypt(password),
				"nickname", nickname);
		// The user id comes from the login answer's "data" object.
		return login(name, password).getJSONObject("data").getString("user_id");
	}

	/** What the server answers to logging name in. */
	static JSONObject login(String name, String password) throws Exception {
		return new JSONObject(post(URLs.getUrlGetUserLogin(), "username", name, "password", EncryptUtil.encrypt(password)));
	}

	/**
	 * pairs alternate key and value: post(url, "a", "1", "b", "2") sends {"a":"1","b":"2"}. An odd
	 * count makes pairs[i + 1] throw ArrayIndexOutOfBoundsException.
	 */
	static String post(String url, String... pairs) throws Exception {
		JSONObject json = new JSONObject();
		for (int i = 0; i < pairs.length; i += 2) {
			json.put(pairs[i], pairs[i + 1]);
		}
		return HttpToolKit.post2(url, json);
	}
}
