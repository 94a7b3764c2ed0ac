/*
 * Robolectric tests for syncing locally stored study data with a stub server. Each test writes
 * rows into the local tables through the Ce helper classes, then sets off a sync by a broadcast,
 * by starting a task directly, by logging in or by closing a screen. The result is checked against
 * the server's profile or login reply and against the count of local rows still marked unsent.
 * Accounts, login, profile queries and database queries come from AccountTest and SplashTest, and
 * AccountTest.restore runs after each test together with stopping the server.
 */
package cn.com.sollelor.obbetia;

import static cn.com.sollelor.obbetia.AccountTest.account;
import static cn.com.sollelor.obbetia.AccountTest.config;
import static cn.com.sollelor.obbetia.AccountTest.logIn;
import static cn.com.sollelor.obbetia.AccountTest.mainScreen;
import static cn.com.sollelor.obbetia.AccountTest.post;
import static cn.com.sollelor.obbetia.AccountTest.profile;
import static cn.com.sollelor.obbetia.SplashTest.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.GridView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.sollelor.obbetia.activity.LevelManaActivity;
import cn.com.sollelor.obbetia.activity.ObbeTiaActivity;
import cn.com.sollelor.obbetia.bean.URLs;
import cn.com.sollelor.obbetia.db.extend.utils.CeLangLevelUtils;
import cn.com.sollelor.obbetia.db.extend.utils.CeOperationScoreUtils;
import cn.com.sollelor.obbetia.db.extend.utils.CeUserBadgeUtils;
import cn.com.sollelor.obbetia.db.extend.utils.CeUserTrainRecordUtils;
import cn.com.sollelor.obbetia.result.Result;
import cn.com.sollelor.obbetia.server.StubServer;
import cn.com.sollelor.obbetia.task.IResultCallback;
import cn.com.sollelor.obbetia.task.TaskMark;
import cn.com.sollelor.obbetia.task.extend.UserDataDownTask;
import cn.com.sollelor.obbetia.task.extend.UserDataUploadTask;
import cn.com.sollelor.obbetia.update.ResType;
import cn.com.sollelor.obbetia.update.ScoreUpdateManager;
import cn.com.sollelor.obbetia.utils.DateUtils;
import cn.com.sollelor.obbetia.utils.EncryptUtil;
import cn.com.sollelor.obbetia.utils.HttpToolKit;

@RunWith(AppTestRunner.class)
public class SyncTest {
	/**
	 * Rows with is_upload 0 are those not yet sent; counts taken before and after a sync show what
	 * it marked as sent.
	 */
	private static final String UNSENT = " where is_upload=0";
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

	/** obbetia.record.sync uploads the study records, badges and scores not yet sent. */
	@Test
	public void recordSyncUploadsStudyData() throws Exception {
		String ann = account("ann@example.com", "secret", "Ann");
		ObbeTiaActivity main = mainScreen();
		logIn(main, "ann@example.com", "secret");
		study();
		// Expected values are read before the broadcast; points are each unsent entry's num times
		// its rule's score, joined on type.
		int records = query("select count(*) from ce_user_train_record" + UNSENT);
		int badges = query("select count(*) from ce_user_badge" + UNSENT);
		int points = query("select sum(s.num * r.score) from ce_operation_score s join ce_score_rule r on s.type=r.type"
				+ " where s.is_upload=0");
		main.sendBroadcast(new Intent("obbetia.record.sync"));
		Wait.until("the upload", () -> profile(ann, ann).getJSONObject("study_info").getInt("total_num") == records);

		JSONObject profile = profile(ann, ann);
		assertEquals(String.valueOf(points), profile.getJSONObject("history_info").getString("score"));
		JSONArray badgeInfo = profile.getJSONArray("badge_info");
		// Subtracting each badge total from the local count leaves 0 only when the server counts
		// match the badges sent.
		for (int i = 0; i < badgeInfo.length(); i++) {
			badges -= badgeInfo.getJSONObject(i).getInt("total_num");
		}
		assertEquals(0, badges);
		// Both tables must be fully marked as sent; their unsent counts are summed so one
		// assertion covers both.
		assertEquals(0, query("select count(*) from ce_operation_score" + UNSENT)
				+ query("select count(*) from ce_user_train_record" + UNSENT));
		Wait.until("the score total", () -> config().get("user_score", "").length() > 0);

		// One more study session adds one record, so after the connectivity broadcast the server
		// total should be records plus 1.
		study(); // and again when the connection comes back
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Wait.until("the second upload", () -> profile(ann, ann).getJSONObject("study_info").getInt("total_num")
				== records + 1);
	}

	/** Without an account nothing is sent, up or down, and the records stay queued. */
	@Test
	public void guestSkipsSync() throws Exception {
		// No account is logged in in this test.
		ObbeTiaActivity main = mainScreen();
		study();
		int records = query("select count(*) from ce_user_train_record" + UNSENT);
		ResType[] score = new ResType[1];
		new ScoreUpdateManager(main) {
			@Override
			public void callbackResult(ResType result) {
				score[0] = result;
			}
		}.update(true);
		Result[] results = new Result[2];
		// Separate done flags are needed because a task may report a null result, which the
		// results array alone could not tell from no report.
		boolean[] done = new boolean[2];
		new UserDataUploadTask(main, callback(results, done, 0), false).request();
		new UserDataDownTask(main, callback(results, done, 1), 1, 0).request();
		Wait.until("the tasks", () -> score[0] != null && done[0] && done[1]);

		// Without an account the score update reports reqNoRefresh, the download reports nothing,
		// no toast appears and the unsent count is unchanged.
		assertEquals(ResType.reqNoRefresh, score[0]);
		assertNull(results[1]);
		assertNull(ShadowToast.getLatestToast());
		assertEquals(records, query("select count(*) from ce_user_train_record" + UNSENT));
	}

	/** After logging in to another account, the drawer offers to fetch the account's records. */
	@Test
	public void loginOffersToRestoreServerData() throws Exception {
		String dora = account("dora@example.com", "secret", "Dora");
		String now = DateUtils.getCurrentTime();
		// Dora's data is put on the server directly, with hardware_id "pc", so that logging in
		// finds records to restore.
		HttpToolKit.post2(URLs.getUrlUserDataUpload(), new JSONObject().put("user_id", dora).put("hardware_id", "pc")
				.put("train_records", new JSONArray("[{guid:g1,vocab_id:9001,is_correct:1,add_time:'" + now + "'}]"))
				.put("importance_infos", new JSONArray("[{vocab_id:9001,meaning_id:9001,score:3,add_time:'" + now + "'}]"))
				.put("user_badges", new JSONArray("[{guid:g2,b_id:2,wintime:'" + now + "'}]")));
		ObbeTiaActivity main = mainScreen();
		logIn(main, "dora@example.com", "secret");
		assertEquals("登录成功，是否要将服务端的数据同步回本地？？",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Wait.until("the download", () -> "同步数据成功!!".equals(ShadowToast.getTextOfLatestToast()));

		assertEquals(1, query("select count(*) from ce_user_train_record where guid='g1'"));
		assertEquals(1, query("select count(*) from ce_user_badge where guid='g2'"));
		// The restored importance keeps the score 3 and the hardware id that were sent.
		assertEquals(3, query("select score from ce_user_vocab_importance where meaning_id=9001 and hardware_id='pc'"));
		// A SYNC_DATA_FLAG of 1 and the obbetia.alldata.sync broadcast show that the download
		// finished.
		assertEquals(1, config().getInt("SYNC_DATA_FLAG", 0));
		assertTrue(shadowOf(main.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "obbetia.alldata.sync".equals(i.getAction())));
	}

	/** A change of word banks is sent to the server when the screen closes. */
	@Test
	public void changedWordBanksAreUploaded() throws Exception {
		account("ann@example.com", "secret", "Ann");
		ObbeTiaActivity main = mainScreen();
		logIn(main, "ann@example.com", "secret");
		main.side_drawer.findViewById(R.id.frame_question_bank).performClick();
		ActivityController<LevelManaActivity> levels = Robolectric.buildActivity(LevelManaActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		GridView grid = levels.get().findViewById(R.id.gv_level_bank);
		Wait.until("the banks", () -> grid.getChildCount() > 0);
		// Tapping the first bank changes the selection; the upload happens only once the screen is
		// destroyed.
		grid.getChildAt(0).performClick();
		levels.pause().stop().destroy();
		// The default of 1 makes the wait pass only once 0 has actually been stored.
		Wait.until("the upload", () -> config().getInt("IS_SETTING_CHANGE", 1) == 0);

		JSONObject login = new JSONObject(post(URLs.getUrlGetUserLogin(), "username", "ann@example.com", "password",
				EncryptUtil.encrypt("secret")));
		// The login reply's wordsId must equal the level ids held locally.
		assertEquals(CeLangLevelUtils.getLevelIds(), login.getJSONObject("data").getJSONObject("setting").getString("wordsId"));
	}

	/** A record (of a word not in the vocabulary), a badge and two score entries studied on this device. */
	private static void study() throws Exception {
		int badges = query("select count(*) from ce_user_badge");
		CeUserTrainRecordUtils.insertCeUserTrainRecord(1, 9001, "ability", 1, 1, 9001, 1, "ability", "能力", "缺席", "运动",
				"后果", "能力", "能力", true, true);
		CeUserBadgeUtils.insertCeUserBadge(1);
		CeOperationScoreUtils.insertCeOperationScore(CeOperationScoreUtils.Constant.ST_REWARD_TOTAL_ONEHUNDRER);
		CeOperationScoreUtils.insertCeOperationScore(CeOperationScoreUtils.Constant.ST_PRATICE_RIGHT);
		// Waits until the badge row exists, so counts taken after study include it.
		Wait.until("the badge", () -> query("select count(*) from ce_user_badge") > badges);
	}

	private static IResultCallback callback(Result[] results, boolean[] done, int i) {
		return new IResultCallback() {
			@Override
			public void onPrepareTask(TaskMark taskMark) {
			}

			@Override
			public void onPostResult(TaskMark taskMark, Result result) {
				// Stores the result before setting the flag, so a waiter that sees done also sees
				// the result.
				results[i] = result;
				done[i] = true;
			}
		};
	}
}
