package cn.com.sollelor.obbetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import cn.com.sollelor.obbetia.activity.ObbeTiaActivity;
import cn.com.sollelor.obbetia.activity.PkInfoListActivity;
import cn.com.sollelor.obbetia.activity.PlayerKillActivity;
import cn.com.sollelor.obbetia.app.ConfigHelper;
import cn.com.sollelor.obbetia.bean.URLs;
import cn.com.sollelor.obbetia.db.SdkDBUtils;
import cn.com.sollelor.obbetia.db.extend.utils.CeOperationScoreUtils;
import cn.com.sollelor.obbetia.function.LoginFunction;
import cn.com.sollelor.obbetia.function.ScoreCommitFunction;
import cn.com.sollelor.obbetia.result.Result;
import cn.com.sollelor.obbetia.server.StubServer;
import cn.com.sollelor.obbetia.task.CommonTask;
import cn.com.sollelor.obbetia.task.IResultCallback;
import cn.com.sollelor.obbetia.task.TaskMark;
import cn.com.sollelor.obbetia.utils.EncryptUtil;
import cn.com.sollelor.obbetia.utils.HttpToolKit;
import cn.com.sollelor.obbetia.view.DialogPkEndCommendList;
import cn.com.sollelor.obbetia.view.DragListView;

@RunWith(AppTestRunner.class)
public class PkTest {
	private static final String UPLOADED = "挑战成功，上传数据完成";

	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** From a rank row a logged-in player duels another over 10 questions; the duel is uploaded. */
	@Test
	public void challengeFromRankListUploadsTheDuel() throws Exception {
		Intent main = SplashTest.firstStart();
		signIn("bob");
		score(3);
		signIn("amy");
		ObbeTiaActivity home = Robolectric.buildActivity(ObbeTiaActivity.class, main).setup().get();
		Wait.until("bob in the total rank list", () -> rows(rankList(home, 0)) != null);
		rows(rankList(home, 0)).getView(0, null, null).findViewById(R.id.imv_pk).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
		Intent pk = shadowOf(home).getNextStartedActivity();
		assertEquals(PlayerKillActivity.class.getName(), pk.getComponent().getClassName());

		PlayerKillActivity duel = duel(pk, R.id.btn_answer_a, "come on");
		Wait.until("the upload", () -> UPLOADED.equals(ShadowToast.getTextOfLatestToast()));
		DialogPkEndCommendList commend = (DialogPkEndCommendList) ShadowDialog.getLatestDialog();
		assertEquals("bob", commend.target.nickname);
		commend.btnPk.performClick(); // PK again
		Wait.until("another duel", () -> duel.findViewById(R.id.btn_answer_a).isEnabled()
				&& "第一道".equals(((TextView) duel.findViewById(R.id.tv_question_num)).getText().toString()));

		JSONObject stored = pkInfo(1);
		assertEquals("amy", stored.getJSONObject("defier").getString("nickname"));
		assertEquals("come on", stored.getJSONObject("defier").getString("leave_msg"));
		assertEquals("bob", stored.getJSONObject("challenger").getString("nickname"));
		JSONArray questions = stored.getJSONArray("questions");
		assertEquals(10, questions.length());
		for (int i = 0; i < 10; i++) { // four different options, the right one among them
			JSONObject q = questions.getJSONObject(i);
			List<String> options = Arrays.asList(q.getString("answer_a"), q.getString("answer_b"),
					q.getString("answer_c"), q.getString("answer_d"));
			assertEquals(q.toString(), 4, new HashSet<String>(options).size());
			assertTrue(q.toString(), options.contains(q.getString("correct_answer")));
		}
	}

	/** The challenged player answers from the PK list the questions the defier answered. */
	@Test
	public void answerChallengeFromPkList() throws Exception {
		SplashTest.firstStart();
		amyChallengesBob();
		JSONObject defier = pkInfo(1).getJSONObject("defier");

		signIn("bob");
		Intent open = new Intent().putExtra(PkInfoListActivity.EXTRA_DEFIER, 1L)
				.putExtra(PkInfoListActivity.EXTRA_CHALLENGER, 1L); // as PkInfoListActivity.startActivity(ctx, "1")
		PkInfoListActivity list = Robolectric.buildActivity(PkInfoListActivity.class, open).setup().get();
		View row = pkRow(list);
		row.findViewById(R.id.btn_pk).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
		Intent pk = shadowOf(list).getNextStartedActivity();
		assertEquals(1L, pk.getLongExtra("pk_id", 0));

		PlayerKillActivity duel = duel(pk, R.id.btn_answer_c, "");
		// the defier's recorded points came up on the left, question by question
		assertEquals(String.format("得分:%04d", sum(defier)),
				((TextView) duel.findViewById(R.id.fighter_left).findViewById(R.id.tv_score)).getText().toString());
		Wait.until("bob's upload", () -> UPLOADED.equals(ShadowToast.getTextOfLatestToast()));

		JSONObject done = pkInfo(1);
		assertTrue(done.getString("challenge_time").length() > 0);
		JSONObject challenger = done.getJSONObject("challenger");
		assertEquals(10, challenger.getJSONArray("results").length());
		int left = sum(defier), right = sum(challenger);
		assertEquals(left > right ? 4 : left < right ? 1 : 2, done.getJSONObject("defier").getInt("score"));
		String score = "得分:" + challenger.getInt("score"); // the list updates live from the broadcast
		Wait.until("the list updated", () -> score.equals(
				((TextView) pkRow(list).findViewById(R.id.tv_right_score)).getText().toString()));
	}

	/** A start notes a new PK, the next main screen shows its red dot; the menu item opens the list and clears it. */
	@Test
	public void pkHistoryOpensFromTheMenu() throws Exception {
		Intent main = SplashTest.firstStart();
		amyChallengesBob();
		signIn("bob");
		ConfigHelper config = ConfigHelper.getAppConfig(RuntimeEnvironment.getApplication());
		config.saveKey("newest_pk_id", 0L); // as on a phone that has seen no PK yet
		config.saveKey("have_new_pk_info", false);
		Robolectric.buildActivity(ObbeTiaActivity.class, main).setup();
		Wait.until("the new PK noted", () -> config.getBoolean("have_new_pk_info", false));
		ObbeTiaActivity home = Robolectric.buildActivity(ObbeTiaActivity.class, main).setup().get();
		assertEquals(View.VISIBLE, home.findViewById(R.id.imv_pk_new_point).getVisibility());
		home.findViewById(R.id.frame_pk_info).performClick();
		assertEquals(View.GONE, home.findViewById(R.id.imv_pk_new_point).getVisibility());
		assertEquals(false, ConfigHelper.getAppConfig(home).getBoolean("have_new_pk_info", true));
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(PkInfoListActivity.class.getName(), next.getComponent().getClassName());
		View row = pkRow(Robolectric.buildActivity(PkInfoListActivity.class, next).setup().get());
		assertEquals("amy", ((TextView) row.findViewById(R.id.tv_left_nickname)).getText().toString());
		assertEquals("bob", ((TextView) row.findViewById(R.id.tv_right_nickname)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.btn_pk).getVisibility()); // bob may answer it
	}

	/** Duels whose upload fails are kept and sent once the network comes back. */
	@Test
	public void failedUploadIsKeptAndSentWhenOnline() throws Exception {
		SplashTest.firstStart();
		signIn("bob");
		signIn("amy");
		server.stop();
		SdkDBUtils.getInstance().getDatabase(SdkDBUtils.SDK_DB_3).execSQL("delete from ce_pk_info_json where is_update=0"); // none kept before
		String keptSql = "select count(*) from ce_pk_info_json where is_update=0";
		String sentSql = "select count(*) from ce_pk_info_json where is_update=2";
		int sent = SplashTest.query(sentSql);
		duel(challenge("1", "bob"), R.id.btn_answer_d, "later");
		Wait.until("the failure", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("上传数据出错，已备份数据"));
		assertEquals(1, SplashTest.query(keptSql));
		duel(challenge("1", "bob"), R.id.btn_answer_a, "again");
		Wait.until("the second kept", () -> SplashTest.query(keptSql) == 2);

		server = StubServer.start();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Wait.until("the later upload", () -> SplashTest.query(sentSql) == sent + 2);
		assertEquals("again", pkInfo(2).getJSONObject("defier").getString("leave_msg"));
		assertEquals(1, pkInfo(3).getInt("res")); // each sent once
		JSONObject defier = pkInfo(1).getJSONObject("defier");
		assertEquals(2, defier.getLong("user_id"));
		assertEquals(1, defier.getInt("score"));
		assertEquals("later", defier.getString("leave_msg"));
		assertEquals(1, pkInfo(1).getJSONObject("challenger").getLong("user_id"));
	}

	/**
	 * The rules of a duel: a right answer scores the tenths of a second left, a wrong or late one 0;
	 * answering, the winner sends 4 and the loser 1, a draw 2 each.
	 */
	@Test
	public void scoringAndWinner() throws Exception {
		// amy's recorded answers to one question each: right for 150, wrong, wrong
		postPk(1, 150, 20);
		postPk(0, 0, 20);
		postPk(0, 0, 1);
		int[][] expected = { { 4, 1 }, { 1, 4 }, { 2, 2 } };
		int[] button = { R.id.btn_answer_b, R.id.btn_answer_a, 0 }; // wrong, right, none in time
		for (int pk = 1; pk <= 3; pk++) {
			// as PkInfoListActivity opens it for bob
			Intent in = new Intent(RuntimeEnvironment.getApplication(), PlayerKillActivity.class).putExtra("pk_id", (long) pk)
					.putExtra("from_user_id", "2").putExtra("from_nickname", "amy").putExtra("to_user_id", "1")
					.putExtra("to_nickname", "bob");
			PlayerKillActivity duel = Robolectric.buildActivity(PlayerKillActivity.class, in).setup().get();
			if (button[pk - 1] != 0) {
				answer(duel, 1, button[pk - 1]);
			} else {
				Wait.until("the question", () -> ((TextView) duel.findViewById(R.id.tv_question)).length() > 0);
				Thread.sleep(1200);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			}
			ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
			long id = pk;
			Wait.until("the upload of " + pk, () -> pkInfo(id).getString("challenge_time").length() > 0);
			JSONObject done = pkInfo(pk);
			assertEquals(expected[pk - 1][0], done.getJSONObject("defier").getInt("score"));
			assertEquals(expected[pk - 1][1], done.getJSONObject("challenger").getInt("score"));
			JSONObject mine = done.getJSONObject("challenger").getJSONArray("results").getJSONObject(0);
			assertEquals(pk == 2 ? 1 : 0, mine.getInt("hit"));
			assertTrue(mine.toString(), pk == 2 ? mine.getInt("score") > 150 && mine.getInt("score") <= 200
					: mine.getInt("score") == 0);
		}
	}

	/** bob (user 1) and amy (user 2) sign up; amy challenges bob and sends it with no message. */
	private static void amyChallengesBob() throws Exception {
		signIn("bob");
		signIn("amy");
		duel(challenge("1", "bob"), R.id.btn_answer_b, "");
		Wait.until("amy's upload", () -> UPLOADED.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Opens a duel, answers its 10 questions with the button and ends it with the message, if any. */
	static PlayerKillActivity duel(Intent in, int button, String msg) throws Exception {
		PlayerKillActivity duel = Robolectric.buildActivity(PlayerKillActivity.class, in).setup().get();
		answer(duel, 10, button);
		Dialog leave = ShadowDialog.getLatestDialog();
		((EditText) leave.findViewById(R.id.et_msg)).setText(msg);
		leave.findViewById(msg.isEmpty() ? R.id.btn_cancel : R.id.btn_confirm).performClick();
		return duel;
	}

	/** A one-question challenge from amy (user 2) to bob (user 1), as amy's phone uploads it. */
	static void postPk(int hit, int score, int seconds) throws Exception {
		JSONObject q = new JSONObject().put("q_id", 7).put("question", "apple").put("answer_a", "苹果")
				.put("answer_b", "香蕉").put("answer_c", "梨").put("answer_d", "桃").put("correct_answer", "苹果")
				.put("limit_time", seconds);
		JSONObject result = new JSONObject().put("q_id", 7).put("sel_answer", hit == 1 ? "苹果" : "梨").put("hit", hit)
				.put("score", score);
		JSONObject req = new JSONObject().put("pk_id", 0).put("questions", new JSONArray().put(q)).put("defier",
				new JSONObject().put("user_id", 2).put("nickname", "amy").put("score", 1).put("results",
						new JSONArray().put(result))).put("challenger", new JSONObject().put("user_id", 1)
						.put("nickname", "bob").put("score", 0)).put("leave_msg", "");
		HttpToolKit.post2(URLs.getUrlPkInfoUpload(), new JSONArray().put(req).toString());
	}

	private static int sum(JSONObject side) throws Exception {
		int sum = 0;
		for (int i = 0; i < side.getJSONArray("results").length(); i++) {
			sum += side.getJSONArray("results").getJSONObject(i).getInt("score");
		}
		return sum;
	}

	/** The intent a rank row of user toId makes for the logged-in player (pk_id 0: a new challenge). */
	static Intent challenge(String toId, String toNickname) {
		ConfigHelper config = ConfigHelper.getAppConfig(RuntimeEnvironment.getApplication());
		return new Intent(RuntimeEnvironment.getApplication(), PlayerKillActivity.class).putExtra("pk_id", 0L)
				.putExtra("from_user_id", config.loadKey("official_user_id", ""))
				.putExtra("from_nickname", config.loadKey("BIND_ACCOUNT_NICKNAME", "")).putExtra("to_user_id", toId)
				.putExtra("to_nickname", toNickname);
	}

	/** The stand-in's record of a PK, as the app loads it to answer. */
	static JSONObject pkInfo(long pkId) throws Exception {
		return new JSONObject(HttpToolKit.post(URLs.getUrlPkInfo(), new JSONObject().put("pk_id", pkId)));
	}

	/** The first row of a PK list, once loaded. */
	private static View pkRow(PkInfoListActivity list) throws Exception {
		ListView lv = (ListView) ((ViewGroup) list.findViewById(R.id.pull_listview_layout)).getChildAt(0);
		Wait.until("the PK list", () -> rows(lv) != null && rows(lv).getCount() > 0);
		return rows(lv).getView(0, null, lv);
	}

	/** Clicks the button on each of n questions, letting the next one come up. */
	static void answer(PlayerKillActivity duel, int n, int button) throws Exception {
		for (int i = 0; i < n; i++) {
			Wait.until("question " + (i + 1), () -> duel.findViewById(button).isEnabled()
					&& ((TextView) duel.findViewById(R.id.tv_question)).length() > 0);
			duel.findViewById(button).performClick();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		}
	}

	/** The list of rank page 0 (total), 1 (today) or 2 (PK) on the main screen, once it is made. */
	static DragListView rankList(Activity home, int page) {
		View tabs = (View) home.findViewById(R.id.tv_all_rank).getParent();
		ViewPager pager = (ViewPager) ((ViewGroup) tabs.getParent()).getChildAt(2);
		View v = ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView();
		return v == null ? null : v.findViewById(R.id.lv_rank_top);
	}

	/** The rows a list shows (its adapter, without the pull header). */
	static ListAdapter rows(ListView list) {
		return list == null || list.getAdapter() == null ? null
				: ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/**
	 * Registers name on the stand-in as UserRegisterActivity does (once), then logs in through
	 * LoginFunction as UserLoginActivity does.
	 */
	static void signIn(String name) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Result[] done = new Result[2];
		JSONObject reg = new JSONObject().put("username", name + "@pk.test").put("password", EncryptUtil.encrypt("pw"))
				.put("nickname", name);
		new CommonTask<Result>(app, TaskMark.USER_REGISTER_TASK_MARK, callback(done, 0), Result.class)
				.execute(URLs.getUrlUserRegister(), reg.toString());
		Wait.until("registered", () -> done[0] != null);
		new LoginFunction(LoginFunction.LOGIN_TYPE_OFFICIAL, app, callback(done, 1)).login("", "", name + "@pk.test",
				"pw", name, "");
		Wait.until("logged in", () -> done[1] != null);
		assertEquals(0, done[1].getRes());
	}

	private static IResultCallback callback(Result[] done, int i) {
		return new IResultCallback() {
			@Override
			public void onPrepareTask(TaskMark taskMark) {
			}

			@Override
			public void onPostResult(TaskMark taskMark, Result result) {
				done[i] = result;
			}
		};
	}

	/** The logged-in player earns n points (right answers on the lock screen) and sends them. */
	static Result score(int n) throws Exception {
		for (int i = 0; i < n; i++) {
			CeOperationScoreUtils.insertCeOperationScore(CeOperationScoreUtils.Constant.ST_WORD_SELECT_RIGHT);
		}
		Result[] done = new Result[1];
		Context app = RuntimeEnvironment.getApplication();
		new ScoreCommitFunction().commit(app, callback(done, 0),
				ConfigHelper.getAppConfig(app).get("official_user_id", ""), ScoreCommitFunction.SCORE_COMMIT_NEED_RANK);
		Wait.until("the score sent", () -> done[0] != null);
		return done[0];
	}
}
