/*
 * Robolectric tests that drive the study-circle feed against a stub server started before each
 * test and stopped after it. Accounts are made through the register screen and then logged in with
 * LoginFunction, and a flaunt picture is posted through ImageUpdateManager. The main screen's
 * study-circle page is then opened and its feed rows are looked up. A row is built by asking the
 * list's unwrapped adapter for the view at the position whose content holds a given text, after
 * waiting for that position to exist. Screens that a click starts are checked by idling the main
 * looper and taking the next started activity intent from the application shadow. The logged-in
 * account is whoever registered or logged in last, read back from the shared app config, so the
 * order of register and login calls decides who acts.
 */
package cn.com.sollelor.obbetia;

import static cn.com.sollelor.obbetia.AccountTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.sollelor.obbetia.activity.FeedInteractCommentActivity;
import cn.com.sollelor.obbetia.activity.ObbeTiaActivity;
import cn.com.sollelor.obbetia.activity.PlayerKillActivity;
import cn.com.sollelor.obbetia.activity.ShowFeedImageActivity;
import cn.com.sollelor.obbetia.activity.UserLoginActivity;
import cn.com.sollelor.obbetia.activity.UserProfilesActivity;
import cn.com.sollelor.obbetia.activity.UserRegisterActivity;
import cn.com.sollelor.obbetia.adapter.AbsAdapter;
import cn.com.sollelor.obbetia.app.AppContext;
import cn.com.sollelor.obbetia.app.ConfigHelper;
import cn.com.sollelor.obbetia.db.SdkDBUtils;
import cn.com.sollelor.obbetia.db.bean.StudyCircle;
import cn.com.sollelor.obbetia.db.extend.utils.CeUserFeedUtils;
import cn.com.sollelor.obbetia.function.LoginFunction;
import cn.com.sollelor.obbetia.result.FeedInfo;
import cn.com.sollelor.obbetia.result.ImageRsp;
import cn.com.sollelor.obbetia.result.Result;
import cn.com.sollelor.obbetia.server.StubServer;
import cn.com.sollelor.obbetia.task.IResultCallback;
import cn.com.sollelor.obbetia.task.TaskMark;
import cn.com.sollelor.obbetia.update.ImageUpdateManager;
import cn.com.sollelor.obbetia.view.DialogPkEndLeaveMsg;
import cn.com.sollelor.obbetia.view.DialogPkNotice;

@RunWith(AppTestRunner.class)
public class StudyCircleTest {
	/**
	 * tearDown stops it even when a test has already stopped it part-way through, as the offline
	 * check does.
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

	/** A player's flaunt picture is listed; its picture and its player open; offline it comes from the cache. */
	@Test
	public void feedListsUploadedPictureAlsoOffline() throws Exception {
		// Ann registers and posts first; Bob's later registration makes Bob the viewer, so Ann's
		// id must be read before official_user_id is overwritten.
		register("ann@example.com");
		String ann = uid();
		upload("Practice makes perfect.", "熟能生巧。");
		register("bob@example.com");
		final ListView list = openCircle();
		View row = row(list, "Practice makes perfect.");
		assertEquals("ann", text(row, R.id.feed_nickname));
		assertEquals("炫耀了一张图片", text(row, R.id.feed_type));
		assertEquals("熟能生巧。", text(row, R.id.showoff_text_cn));

		// The click only starts ShowFeedImageActivity; the test builds that screen from the very
		// intent it was started with and waits for the picture, which arrives asynchronously.
		row.findViewById(R.id.showoff_image).performClick();
		final ShowFeedImageActivity image = Robolectric
				.buildActivity(ShowFeedImageActivity.class, next(ShowFeedImageActivity.class)).setup().get();
		Wait.until("the picture", () -> ((ImageView) image.findViewById(R.id.iv_image)).getDrawable() != null);
		row.findViewById(R.id.feed_avatar).performClick();
		assertEquals(ann, next(UserProfilesActivity.class).getStringExtra("user_id"));

		// With the server down, the reopened page can only be filled from the local ce_feed_info
		// table.
		server.stop();
		FeedInfo empty = new FeedInfo(); // a cached feed without content hides none below it
		// The extreme id lets the finally block delete exactly this injected row.
		empty.setFeed_id(Integer.MAX_VALUE);
		CeUserFeedUtils.batchCeUserFeed(Collections.singletonList(empty));
		// The finally block removes the empty feed even if the lookup times out, so the shared
		// database does not carry it into other tests.
		try {
			row(openCircle(), "Practice makes perfect.");
		} finally {
			SdkDBUtils.getInstance().getDatabase(SdkDBUtils.SDK_DB_3).execSQL("delete from ce_feed_info where feed_id=?",
					new Object[] { Integer.MAX_VALUE });
		}
	}

	/** A like counts at once, once a day, and comes back in the list with the liker's avatar. */
	@Test
	public void likeIsCountedOnceAndListed() throws Exception {
		register("ann@example.com");
		upload("Where there is a will, there is a way.", "有志者事竟成。");
		register("bob@example.com");
		String bob = uid();
		final ListView list = openCircle();
		final View row = row(list, "Where there is a will, there is a way.");
		// The first tap is counted through the server, hence the wait; the second tap on the same
		// day is refused at once with a toast.
		row.findViewById(R.id.btn_praise).performClick();
		Wait.until("the like", () -> "1".equals(text(row, R.id.tv_support_count)));
		row.findViewById(R.id.btn_praise).performClick();
		assertEquals("你今天已赞过，一天之内不能再赞", ShadowToast.getTextOfLatestToast());

		// A fresh main screen loads the feed again; the wait needs both the row and a like_num of
		// 1, because index returns -1 until the feed is listed.
		final ListView again = openCircle();
		final String verse = "Where there is a will, there is a way.";
		Wait.until("the listed like", () -> index(again, verse) >= 0
				&& ((StudyCircle) adapter(again).getItem(index(again, verse))).comment_info.getLike_num() == 1);
		View listed = row(again, verse);
		assertEquals("1", text(listed, R.id.tv_support_count));
		// The first liker's avatar slot holds Bob, the only liker.
		listed.findViewById(R.id.feed_avatar_1).findViewById(R.id.mi_icon).performClick();
		assertEquals(bob, next(UserProfilesActivity.class).getStringExtra("user_id"));
	}

	/** No like for one's own feed. */
	@Test
	public void ownFeedNotLikable() throws Exception {
		register("ann@example.com");
		upload("No pain, no gain.", "不劳无获。");
		final ListView list = openCircle();
		View row = row(list, "No pain, no gain.");
		row.findViewById(R.id.btn_praise).performClick();
		assertEquals("不能给自已点赞哦, 亲~", ShadowToast.getTextOfLatestToast());
	}

	/** A comment needs a login, goes on top at once, raises the feed's count and comes back in the list. */
	@Test
	public void commentPostedIsListedAndCounted() throws Exception {
		register("ann@example.com");
		upload("Time is money.", "时间就是金钱。");
		// Opening the comment screen while logged out makes the first send ask for a login.
		AppContext.getInstance().clearUserInfo(); // log out, as the account screen does
		final ListView list = openCircle();
		row(list, "Time is money.").findViewById(R.id.btn_leave_message).performClick();
		Intent open = next(FeedInteractCommentActivity.class);
		ActivityController<FeedInteractCommentActivity> screen = Robolectric
				.buildActivity(FeedInteractCommentActivity.class, open).setup();
		((EditText) screen.get().findViewById(R.id.et_comment)).setText("Well said!");
		screen.get().findViewById(R.id.btn_sender).performClick();
		// The positive button of the login prompt starts the login screen, which next checks.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		next(UserLoginActivity.class);

		// Registering logs Bob in while the comment screen stays open, so the second send on the
		// same screen goes through.
		register("bob@example.com");
		screen.get().findViewById(R.id.btn_sender).performClick();
		// Walks up from the screen's title to the pull-to-refresh list that holds the comments.
		final ListView comments = list(screen.get().findViewById(R.id.tv_title_name));
		Wait.until("the comment on top", () -> adapter(comments).getCount() == 1);
		View top = adapter(comments).getView(0, null, comments);
		assertEquals("bob", text(top, R.id.tv_nickname));
		assertEquals("Well said!", text(top, R.id.comment_text));
		// Closing the comment screen and idling the looper lets the feed row, rebuilt from the
		// adapter, show the new count of 1.
		screen.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1", text(row(list, "Time is money."), R.id.tv_comment_count));

		// Reopening with the same intent shows the comment loaded again rather than the one added
		// on screen.
		FeedInteractCommentActivity reopened = Robolectric.buildActivity(FeedInteractCommentActivity.class, open).setup()
				.get();
		final ListView listed = list(reopened.findViewById(R.id.tv_title_name));
		Wait.until("the listed comment", () -> adapter(listed).getCount() == 1);
		assertEquals("Well said!", text(adapter(listed).getView(0, null, listed), R.id.comment_text));
	}

	/** A PK played is listed with its message, and its player can be challenged from there. */
	@Test
	public void pkFeedChallengesItsPlayer() throws Exception {
		SplashTest.firstStart();
		// Bob registers first and Ann last, so Ann is the one logged in when she challenges Bob.
		register("bob@example.com");
		String bob = uid();
		register("ann@example.com");
		String ann = uid();
		Intent challenge = new Intent(RuntimeEnvironment.getApplication(), PlayerKillActivity.class)
				.putExtra("pk_id", 0L).putExtra("from_user_id", ann).putExtra("from_nickname", "ann")
				.putExtra("to_user_id", bob).putExtra("to_nickname", "bob");
		PlayerKillActivity pk = Robolectric.buildActivity(PlayerKillActivity.class, challenge).setup().get();
		PkTest.answer(pk, 10, R.id.btn_answer_a);
		Wait.until("the end", () -> ShadowDialog.getLatestDialog() instanceof DialogPkEndLeaveMsg);
		DialogPkEndLeaveMsg end = (DialogPkEndLeaveMsg) ShadowDialog.getLatestDialog();
		end.etMsg.setText("Come on!");
		end.btnPostMsg.performClick();
		Wait.until("the upload", () -> "挑战成功，上传数据完成".equals(ShadowToast.getTextOfLatestToast()));

		// Bob now views the feed: Ann, who challenged, is on the left and Bob himself on the
		// right.
		login("bob@example.com");
		final ListView list = openCircle();
		View row = row(list, "Come on!");
		assertEquals("发起了一次PK", text(row, R.id.feed_type));
		assertEquals("ann:\nCome on!", text(row, R.id.pk_leave_msg_left));
		row.findViewById(R.id.pk_btn_right).performClick();
		assertEquals("不能与 自已 PK", ShadowToast.getTextOfLatestToast());
		// Tapping Ann's side and confirming the notice starts a PK in which Bob challenges Ann, so
		// the from and to ids are swapped.
		row.findViewById(R.id.pk_btn_left).performClick();
		((DialogPkNotice) ShadowDialog.getLatestDialog()).btnConfirm.performClick();
		Intent started = next(PlayerKillActivity.class);
		assertEquals(ann, started.getStringExtra("to_user_id"));
		assertEquals(bob, started.getStringExtra("from_user_id"));
	}

	/** Opens the main screen's study-circle page and returns its feed list. */
	private ListView openCircle() {
		ObbeTiaActivity main = Robolectric.buildActivity(ObbeTiaActivity.class).setup().get();
		main.findViewById(R.id.tbtn_toolbar_studycircle).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The page is located by the TextView showing the study-circle title, then its list is
		// found by walking up from it.
		return list(find(main.getWindow().getDecorView(), main.getString(R.string.studycircle_title)));
	}

	/** The pull-to-refresh list of the screen or page holding view. */
	private static ListView list(View view) {
		// Walks up through the parents until a view contains the pull-to-refresh layout; its first
		// child is the list.
		while (view.findViewById(R.id.pull_listview_layout) == null) {
			view = (View) view.getParent();
		}
		return (ListView) ((ViewGroup) view.findViewById(R.id.pull_listview_layout)).getChildAt(0);
	}

	private static AbsAdapter<?> adapter(ListView list) {
		// The list wraps its adapter in a HeaderViewListAdapter because it has header views;
		// unwrapping gives item positions without the headers.
		return (AbsAdapter<?>) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** The position of the listed feed whose content holds text, or -1. */
	private static int index(ListView list, String text) {
		for (int i = 0; i < adapter(list).getCount(); i++) {
			// Matches with contains on feed_content.toString(), so part of the content is enough;
			// the first matching position wins.
			if (((StudyCircle) adapter(list).getItem(i)).feed_content.toString().contains(text)) {
				return i;
			}
		}
		return -1;
	}

	/** Waits until list holds the feed whose content holds text, and returns its row. */
	private static View row(final ListView list, final String text) throws Exception {
		Wait.until("the feed " + text, () -> index(list, text) >= 0);
		return adapter(list).getView(index(list, text), null, list);
	}

	private static View find(View v, String text) {
		// Depth-first search returning the first TextView whose text equals the given one exactly,
		// or null if none does.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static Intent next(Class<?> screen) {
		// Idling first runs clicks posted to the main looper; each call takes one intent off the
		// queue, so calls must follow the order in which screens start.
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static String uid() {
		// The id of the last account logged in, or "0" if none is stored.
		return ConfigHelper.getAppConfig(RuntimeEnvironment.getApplication()).get("official_user_id", "0");
	}

	/** Registers name (password "secret") on the register screen, then logs in with it. */
	private static void register(String name) throws Exception {
		UserRegisterActivity screen = Robolectric.buildActivity(UserRegisterActivity.class).setup().get();
		((EditText) screen.findViewById(R.id.et_register_account)).setText(name);
		((EditText) screen.findViewById(R.id.et_register_password)).setText("secret");
		((EditText) screen.findViewById(R.id.et_user_nickname)).setText(name.substring(0, name.indexOf('@')));
		screen.findViewById(R.id.btn_register).performClick();
		// The register screen finishing is taken as success; logging in is then done separately.
		Wait.until("the registration", screen::isFinishing);
		login(name);
	}

	private static void login(String name) throws Exception {
		final Result[] result = new Result[1];
		new LoginFunction(LoginFunction.LOGIN_TYPE_OFFICIAL, RuntimeEnvironment.getApplication(), new IResultCallback() {
			public void onPrepareTask(TaskMark mark) {
			}

			public void onPostResult(TaskMark mark, Result r) {
				result[0] = r;
			}
		}).login("", "", name, "secret", "", "");
		Wait.until("the login", () -> result[0] != null);
		// A res of 0 is the success result; the one-element array lets the callback hand the
		// result out.
		assertEquals(0, result[0].getRes());
	}

	/** Uploads a picture with its verse the way the flaunt screen publishes to the study circle. */
	private static void upload(String verse, String verseCn) throws Exception {
		// The same cache file is overwritten on each call: a 40 by 30 JPEG written at quality 90.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "flaunt.jpg");
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		final ImageRsp[] rsp = new ImageRsp[1];
		new ImageUpdateManager(RuntimeEnvironment.getApplication()).update(true, "flaunt_image", 0, verse, verseCn,
				file.getPath(), r -> rsp[0] = r);
		Wait.until("the upload", () -> rsp[0] != null);
		assertEquals(0, rsp[0].getRes());
	}
}
