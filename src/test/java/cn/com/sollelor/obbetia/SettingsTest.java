/*
 * Robolectric tests that drive the screens reached from the main screen's side drawer, each
 * against a StubServer started before and stopped after every test. Most tests go through open,
 * which taps a drawer item, checks which activity was started and builds it from that intent.
 * Results are read back from the ConfigHelper config, from the SDK database through
 * SplashTest.query, from toasts, and from the broadcasts the shadow application recorded, which
 * sent scans. The private helpers below serve trainRecord, lockSwitch and wallpaperFromGallery.
 */
package cn.com.sollelor.obbetia;

import static cn.com.sollelor.obbetia.AccountTest.account;
import static cn.com.sollelor.obbetia.AccountTest.login;
import static cn.com.sollelor.obbetia.AccountTest.mainScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.sollelor.obbetia.activity.AppAboutActivity;
import cn.com.sollelor.obbetia.activity.FeedBackActivity;
import cn.com.sollelor.obbetia.activity.LevelManaActivity;
import cn.com.sollelor.obbetia.activity.ObbeTiaActivity;
import cn.com.sollelor.obbetia.activity.ThemeOptionActivity;
import cn.com.sollelor.obbetia.activity.TopicNumberActivity;
import cn.com.sollelor.obbetia.activity.TrainRecordActivity;
import cn.com.sollelor.obbetia.activity.UserProfilesActivity;
import cn.com.sollelor.obbetia.app.ConfigHelper;
import cn.com.sollelor.obbetia.bean.URLs;
import cn.com.sollelor.obbetia.db.SdkDBUtils;
import cn.com.sollelor.obbetia.db.extend.utils.CeLangLevelUtils;
import cn.com.sollelor.obbetia.question.QuestionSelection;
import cn.com.sollelor.obbetia.qzelibrary.db.utils.DocInfoUtils;
import cn.com.sollelor.obbetia.server.StubServer;
import cn.com.sollelor.obbetia.update.UpdateService;
import cn.com.sollelor.obbetia.utils.HttpToolKit;
import cn.com.sollelor.obbetia.view.SwitchCheckButton;

@RunWith(AppTestRunner.class)
public class SettingsTest {
	/**
	 * Stub backend the app talks to during each test; stop shuts it down, and trainRecord stops it
	 * early to work offline.
	 */
	private StubServer server;
	/**
	 * Main screen built by mainScreen before each test; its side_drawer holds the items that open
	 * taps.
	 */
	private ObbeTiaActivity main;

	@Before
	public void start() throws Exception {
		server = StubServer.start();
		main = mainScreen();
		// Forgets services started while the main screen was built, so getNextStartedService in
		// lockSwitch and appUpdate returns only services the test itself caused.
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
	}

	@After
	public void stop() {
		server.stop();
		AccountTest.restore();
	}

	/** Drawer → word banks: a tap toggles a level; leaving asks for a question reset and a settings upload. */
	@Test
	public void chooseLevels() throws Exception {
		ActivityController<LevelManaActivity> c = open(R.id.frame_question_bank, LevelManaActivity.class);
		GridView grid = c.get().findViewById(R.id.gv_level_bank);
		// The grid is filled later, so the test waits for two tiles in both adapter and grid;
		// otherwise getChildAt(1) below could be null.
		Wait.until("the levels", () -> grid.getAdapter().getCount() == 2 && grid.getChildCount() == 2);
		// The tap on the second tile must change this count, in whichever direction, to show the
		// choice reached the database.
		String sql = "select count(*) from ce_lang_level_relation where level_id=3 and level_choose=1";
		int before = SplashTest.query(sql);
		grid.getChildAt(1).performClick();
		Wait.until("the choice saved", () -> SplashTest.query(sql) != before);
		// Leaving the screen is what sets IS_SETTING_CHANGE to 1 and sends the reset and upload
		// broadcasts checked next.
		c.pause().stop().destroy();
		assertEquals(1, ConfigHelper.getAppConfig(main).getInt(ConfigHelper.IS_SETTING_CHANGE, 0));
		assertTrue(sent("obbetia.question.reset") && sent("obbetia.user_setting.upload"));
	}

	/** Word banks → check for updates: version 2 is downloaded, unzipped and parsed; then it is the latest. No level changed. */
	@Test
	public void updateVocabulary() throws Exception {
		CeLangLevelUtils.setLevelIds("1"); // CET4 chosen, as a login leaves it
		ActivityController<LevelManaActivity> c = open(R.id.frame_question_bank, LevelManaActivity.class);
		LevelManaActivity levels = c.get();
		// Waiting for both tiles makes sure the screen has loaded before the update check is
		// tapped.
		Wait.until("the levels", () -> ((GridView) levels.findViewById(R.id.gv_level_bank)).getChildCount() == 2);
		// Word count before the update; the served version 2 must add exactly four rows to it.
		int words = SplashTest.query("select count(*) from ce_vocab");
		levels.findViewById(R.id.btn_check_update).performClick();
		Wait.until("the update", () -> "更新成功~".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(words + 4, SplashTest.query("select count(*) from ce_vocab"));
		assertEquals(2, SplashTest.query("select version from ce_vocab_version where lang_id=1"));
		// With version 2 already stored, a second check must report the data as current instead of
		// downloading again.
		levels.findViewById(R.id.btn_check_update).performClick();
		Wait.until("the answer", () -> "亲，你已经是最新数据~".equals(ShadowToast.getTextOfLatestToast()));
		c.pause().stop().destroy();
		// A vocabulary update changes no level choice, so no settings upload broadcast may appear.
		assertFalse(sent("obbetia.user_setting.upload"));
	}

	/** Drawer → words a day: the pick is stored, and on leaving the settings go to the account on the server. */
	@Test
	public void dailyNumber() throws Exception {
		// Creates an account on the stub server and stores its id as official_user_id, the account
		// the settings upload is checked against below.
		String userId = account("topic@example.com", "secret", "T");
		ConfigHelper.getAppConfig(main).set("official_user_id", userId);
		ActivityController<TopicNumberActivity> c = open(R.id.frame_question_number, TopicNumberActivity.class);
		ListView list = c.get().findViewById(R.id.lv_topic_number);
		// Position 2 of the list stores 40 as topic_number.
		list.performItemClick(null, 2, 2);
		assertEquals(40, ConfigHelper.getAppConfig(main).getInt("topic_number", 0));
		c.pause().stop().destroy();
		assertTrue(sent("obbetia.question.reset"));
		// IS_SETTING_CHANGE drops back to 0 once the upload has finished; the default 1 keeps a
		// missing key from ending the wait.
		Wait.until("the upload", () -> ConfigHelper.getAppConfig(main).getInt(ConfigHelper.IS_SETTING_CHANGE, 1) == 0);
		// Logging in again reads the setting back from the server, which shows the upload reached
		// the account.
		assertEquals("40", login("topic@example.com", "secret").getJSONObject("data").getJSONObject("setting")
				.getString("topic_number"));
	}

	/** Drawer → theme → add: a gallery picture, cropped by the crop app, joins the wallpapers and can be chosen for the lock screen. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the picture is decoded for real
	public void wallpaperFromGallery() throws Exception {
		ThemeOptionActivity theme = open(R.id.frame_settings_theme, ThemeOptionActivity.class).get();
		GridView grid = theme.findViewById(R.id.gv_wallpaper_option);
		int count = grid.getAdapter().getCount();
		// Registers an activity that answers the CROP action for images, so the app finds a crop
		// app to start.
		ComponentName crop = new ComponentName("com.example.crop", "com.example.crop.Crop");
		shadowOf(theme.getPackageManager()).addActivityIfNotPresent(crop);
		IntentFilter filter = new IntentFilter("com.android.camera.action.CROP");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType("image/*");
		shadowOf(theme.getPackageManager()).addIntentFilterForActivity(crop, filter);

		theme.findViewById(R.id.btn_add_wallpaper).performClick();
		// Item 1 of the add dialog picks the gallery, which starts a GET_CONTENT intent.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent gallery = shadowOf(theme).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		// Writes a real 90×160 JPEG as the picked picture.
		File picked = jpeg(new File(theme.getCacheDir(), "picked.jpg"));
		shadowOf(theme).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Intent cropping = shadowOf(theme).getNextStartedActivity();
		assertEquals(Uri.fromFile(picked), cropping.getData());
		// Writes the cropped result to the path the app passed as EXTRA_OUTPUT, before reporting
		// success back.
		jpeg(new File(((Uri) cropping.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(theme).receiveResult(cropping, Activity.RESULT_OK, new Intent());

		// The new picture is appended, so it sits at index count.
		assertEquals(count + 1, grid.getAdapter().getCount());
		grid.performItemClick(null, count, count);
		ConfigHelper config = ConfigHelper.getAppConfig(main);
		// A picture from a file stores index -1 together with its full path, not a built-in
		// wallpaper index.
		assertEquals(-1, config.getInt("wallpaper_option_index", 0));
		assertTrue(new File(config.get("wallpaper_option_fullpath", "")).isFile());
		ScreenLock lock = Robolectric.buildActivity(ScreenLock.class).setup().get();
		// The lock screen decodes the chosen file: height 160 is that of the 90×160 bitmap written
		// by jpeg.
		assertEquals(160, ((BitmapDrawable) lock.findViewById(R.id.linear_locker_background).getBackground()).getBitmap().getHeight());
		new File(config.get("wallpaper_option_fullpath", "")).delete(); // a deleted picture gives the first wallpaper
		lock = Robolectric.buildActivity(ScreenLock.class).setup().get();
		assertNotNull(((BitmapDrawable) lock.findViewById(R.id.linear_locker_background).getBackground()).getBitmap());
	}

	/** The lock switch in the drawer starts and stops the lock service. */
	@Test
	public void lockSwitch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SwitchCheckButton lock = main.side_drawer.findViewById(R.id.scbtn_locker_enable);
		lock.performClick();
		boolean on = lock.isChecked();
		// The switch's first state is read rather than assumed; the default !on makes the check
		// fail if locker_enable was never written.
		assertEquals(on, ConfigHelper.getAppConfig(main).getBoolean("locker_enable", !on));
		assertService(on, app);
		lock.performClick();
		assertService(!on, app);
	}

	/** Drawer → check for update: the published version is offered, downloaded with a notification, then installed. */
	@Test
	public void appUpdate() throws Exception {
		// 50000 zero bytes as the package; only its length is checked at the end.
		byte[] apk = new byte[50000];
		// Publishes version 2 on the stub server with that text, which the offer dialog must show
		// as its message.
		server.release(2, "修正了一些问题", apk);
		main.side_drawer.findViewById(R.id.frame_check_update).performClick();
		Wait.until("the offer", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "修正了一些问题".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the main-thread work posted by the button, so the service start is recorded.
		shadowOf(Looper.getMainLooper()).idle();
		Application app = RuntimeEnvironment.getApplication();
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(UpdateService.class.getName(), start.getComponent().getClassName());
		// Robolectric does not run a started service by itself, so the test builds UpdateService
		// from the recorded intent and delivers the start command.
		Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
		Intent[] install = new Intent[1];
		// The installer is started once the download completes; the array lets the lambda hand the
		// intent back.
		Wait.until("the installer", () -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// The file handed to the installer must hold all 50000 bytes.
		assertEquals(apk.length, new File(install[0].getData().getPath()).length());
	}

	/** An update the server sends without its size is still installed; one it lacks ends the download with a notice. */
	@Test
	public void appUpdateOfUnknownSizeOrMissing() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		byte[] apk = new byte[50000];
		// Local server on a free port (0) whose reply body has no declared length.
		HttpServer chunked = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		chunked.createContext("/", ex -> {
			// Passing 0 to sendResponseHeaders makes the JDK server use chunked transfer encoding,
			// so the client cannot know the size up front.
			ex.sendResponseHeaders(200, 0); // no Content-Length
			ex.getResponseBody().write(apk);
			ex.close();
		});
		chunked.start();
		try {
			// The service reads the download address from the url extra.
			Robolectric.buildService(UpdateService.class, new Intent().putExtra("url",
					"http://127.0.0.1:" + chunked.getAddress().getPort() + "/obbetia_3.apk")).create().startCommand(0, 1);
			Intent[] install = new Intent[1];
			Wait.until("the installer", () -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
			assertEquals(apk.length, new File(install[0].getData().getPath()).length());
		} finally {
			// Stops at once, even when the wait above failed.
			chunked.stop(0);
		}

		// The stub server holds no apk at this path, so the download fails.
		UpdateService missing = Robolectric.buildService(UpdateService.class, new Intent().putExtra("url",
				server.base + "/resources/apk/obbetia_4.apk")).create().startCommand(0, 2).get();
		Wait.until("the failure notice", () -> "下载失败！".equals(ShadowToast.getTextOfLatestToast()));
		// After the failure the service stops itself and leaves no notification behind.
		assertTrue(shadowOf(missing).isStoppedBySelf());
		assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
	}

	/** Drawer → feedback: the draft is kept when leaving and comes back when the screen reopens. */
	@Test
	public void feedbackDraft() throws Exception {
		FeedBackActivity feedback = open(R.id.frame_feedback, FeedBackActivity.class).get();
		((EditText) feedback.findViewById(R.id.et_feedback)).setText("  锁屏太亮了 ");
		// Back press keeps the draft; the spaces around the typed text are gone when it comes
		// back.
		feedback.onBackPressed();
		assertTrue(feedback.isFinishing());
		feedback = open(R.id.frame_feedback, FeedBackActivity.class).get();
		assertEquals("锁屏太亮了", ((EditText) feedback.findViewById(R.id.et_feedback)).getText().toString());
	}

	/** Drawer → about: the version, and the documents the server already holds are noted as uploaded. */
	@Test
	public void about() throws Exception {
		File doc = new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.pdf");
		// Records a document locally, then posts it to the upload URL directly, so the stub server
		// already holds it when the about screen opens.
		Files.write(doc.toPath(), "a pdf".getBytes());
		DocInfoUtils.insertBooksInfo(doc);
		HttpToolKit.postImage(URLs.getUrlDocumentUpload(), new HashMap<String, Object>(),
				Collections.singletonMap(doc.getAbsolutePath(), doc));
		AppAboutActivity about = open(R.id.frame_about_app, AppAboutActivity.class).get();
		assertEquals("1.0", ((TextView) about.findViewById(R.id.tv_version_name)).getText().toString());
		// The about screen asks the server and marks the documents it holds as uploaded, so doc
		// leaves the not-uploaded list.
		Wait.until("the server's documents", () -> !DocInfoUtils.getNotUploadFiles().contains(doc));
	}

	/** Logged in, a word rated 1 star and answered wrong (synced), one rated 3 and right: the profile's counts and lists. */
	@Test
	public void trainRecord() throws Exception {
		SQLiteDatabase db = SdkDBUtils.getInstance().getDatabase(SdkDBUtils.SDK_DB_3);
		// Each history table is copied into a temp table and emptied, so counts start from zero;
		// the finally block puts the rows back whatever the outcome.
		String[] history = { "ce_user_train_record", "ce_user_vocab_importance", "ce_operation_score" };
		for (String t : history) { // a user with no history yet; put back at the end
			db.execSQL("create temp table saved_" + t + " as select * from " + t);
			db.delete(t, null, null);
		}
		try {
			account("record@example.com", "secret", "R");
			AccountTest.logIn(main, "record@example.com", "secret");
			// First practice: a 1-star word answered wrong and dropped onto ll_main.
			QuestionSelection wrong = practise(main, 1, false, R.id.ll_main, 0);
			// is_upload=2 is the synced state, shown later as the first practice's sync label.
			Wait.until("the upload",
					() -> SplashTest.query("select count(*) from ce_user_train_record where is_upload=2") == 1);
			// The second practice skips the first word, so two different words are recorded.
			QuestionSelection right = practise(main, 3, true, R.id.ll_next, wrong.getMeaning_id());
			Wait.until("the answer saved", () -> SplashTest.query("select count(*) from ce_user_train_record") == 2);
			server.stop(); // offline: the profile keeps the counts of the database
			UserProfilesActivity profile = AccountTest.ownProfile(main);
			String counts = "";
			for (int id : new int[] { R.id.tv_mastered_count, R.id.tv_difficulty_count, R.id.tv_no_mark_count,
					R.id.tv_wrong_question_collection, R.id.tv_all_train_record }) {
				counts += AccountTest.text(profile, id) + " ";
			}
			// Counts follow the order of the ids above, each followed by a space.
			assertEquals("1 1 0 1 2 ", counts);

			ListAdapter all = records(profile, R.id.frame_all_train_record);
			assertEquals(2, all.getCount());
			// Newest record first: row 0 is the right answer, row 1 the wrong one.
			View first = all.getView(0, null, null);
			View second = all.getView(1, null, null);
			assertEquals("1、问题:" + right.getQuestion().replace("\n", " "), AccountTest.text(first, R.id.tv_question));
			assertEquals("未同步", AccountTest.text(first, R.id.tv_uploaded));
			// The correct answer is green; a wrongly chosen answer is red, as the second row
			// shows.
			assertEquals(Color.GREEN, colour(first, right.getCorrectAnswer()));
			assertEquals("已同步", AccountTest.text(second, R.id.tv_uploaded));
			assertEquals(Color.RED, colour(second, wrong.getChooseAnswer()));
			assertEquals(Color.GREEN, colour(second, wrong.getCorrectAnswer()));
			ListAdapter mastered = records(profile, R.id.frame_mastered_count);
			assertEquals(1, mastered.getCount());
			assertEquals("1、问题:" + wrong.getQuestion().replace("\n", " "),
					AccountTest.text(mastered.getView(0, null, null), R.id.tv_question));
			assertEquals(0, records(profile, R.id.frame_no_mark_count).getCount());
		} finally {
			for (String t : history) {
				db.delete(t, null, null);
				// Puts the saved rows back and drops the temp copies.
				db.execSQL("insert into " + t + " select * from saved_" + t);
				db.execSQL("drop table saved_" + t);
			}
		}
	}

	/** Standard practice from the main screen: a word other than notMeaning is rated, then answered onto target. */
	private static QuestionSelection practise(ObbeTiaActivity main, int stars, boolean right, int target, long notMeaning)
			throws Exception {
		// Standard mode starts ScreenPractice, which the test then builds from the recorded
		// intent.
		main.findViewById(R.id.btn_standard_mode).performClick();
		ActivityController<ScreenPractice> c = Robolectric.buildActivity(ScreenPractice.class,
				shadowOf(main).getNextStartedActivity()).setup();
		ScreenPractice practice = c.get();
		// Swipes left until a word other than notMeaning shows.
		while (LockScreenTest.question(practice).getMeaning_id() == notMeaning) {
			LockScreenTest.swipe(practice.findViewById(R.id.fl_switch_zone), -200, 0);
		}
		View zone = practice.findViewById(R.id.fl_switch_zone);
		// 6 - stars swipes, the first three up and the rest down: stars 1 gives five swipes, three
		// up and two down; stars 3 gives three up.
		for (int i = 0; i < 6 - stars; i++) {
			LockScreenTest.swipe(zone, 0, i < 3 ? 200 : -200); // up to three stars, then down to stars
		}
		QuestionSelection q = LockScreenTest.question(practice);
		// Drops the right or a wrong answer onto the view given as target.
		LockScreenTest.drag(LockScreenTest.answer(practice, right), practice.findViewById(target));
		c.pause().stop().destroy();
		return q;
	}

	/** Taps a count of the profile; the rows of the record list it opens, once loaded. */
	private static ListAdapter records(UserProfilesActivity profile, int count) throws Exception {
		profile.findViewById(count).performClick();
		TrainRecordActivity screen = Robolectric.buildActivity(TrainRecordActivity.class,
				shadowOf(profile).getNextStartedActivity()).setup().get();
		// The list is the first child of the pull_listview_layout group.
		ListView list = (ListView) ((ViewGroup) screen.findViewById(R.id.pull_listview_layout)).getChildAt(0);
		// The footer is gone once the records have loaded.
		Wait.until("the records", () -> list.getFooterViewsCount() == 0);
		return PkTest.rows(list);
	}

	/** The colour of the listed answer that reads answer. */
	private static int colour(View row, String answer) {
		for (int id : new int[] { R.id.tv_answer_a, R.id.tv_answer_b, R.id.tv_answer_c, R.id.tv_answer_d }) {
			TextView tv = row.findViewById(id);
			// Each answer text has two characters before the answer itself, which substring(2)
			// drops.
			if (tv.getText().toString().substring(2).equals(answer)) {
				return tv.getCurrentTextColor();
			}
		}
		throw new AssertionError("no answer " + answer);
	}

	private static void assertService(boolean started, Application app) {
		// Each call consumes the next recorded start or stop, so calls must follow the order of
		// the taps.
		Intent i = started ? shadowOf(app).getNextStartedService() : shadowOf(app).getNextStoppedService();
		// Both starting and stopping must name CrashingLockService.
		assertEquals(CrashingLockService.class.getName(), i.getComponent().getClassName());
	}

	private static File jpeg(File file) throws Exception {
		// Creates the directory first, as the crop output path may not exist yet.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A blank 90×160 bitmap saved as JPEG at quality 90.
			Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	private <T extends Activity> ActivityController<T> open(int item, Class<T> screen) {
		main.side_drawer.findViewById(item).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		// Fails at once if the drawer item opened another screen.
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup();
	}

	private static boolean sent(String action) {
		// Looks through every broadcast recorded so far, not only the latest.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				return true;
			}
		}
		return false;
	}
}
