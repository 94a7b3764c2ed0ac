/*
 * Tests check that rank lists on the main screen and in the lock-screen dialog show the server's
 * ranks. When the StubServer is stopped they fall back to the cached rank_top table. PkTest
 * helpers sign users in, send scores and post a PK, and rankList and rows pick a page's list and
 * its adapter. Each test starts a fresh stub server and stops it afterwards; stopping it in the
 * middle of a test reaches the offline path.
 */
package cn.com.sollelor.obbetia;

import static cn.com.sollelor.obbetia.PkTest.rankList;
import static cn.com.sollelor.obbetia.PkTest.rows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import cn.com.sollelor.obbetia.activity.ObbeTiaActivity;
import cn.com.sollelor.obbetia.activity.UserProfilesActivity;
import cn.com.sollelor.obbetia.db.SdkDBUtils;
import cn.com.sollelor.obbetia.result.ScoreRsp;
import cn.com.sollelor.obbetia.server.StubServer;
import cn.com.sollelor.obbetia.view.RankTopDialog;

@RunWith(AppTestRunner.class)
public class RankTest {
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The main screen's total list comes from the server, the PK list on a pull, and offline from the cache. */
	@Test
	public void rankPagesShowServerRanksThenTheCache() throws Exception {
		Intent main = SplashTest.firstStart();
		SdkDBUtils.getInstance().getDatabase(SdkDBUtils.SDK_DB_3).execSQL("delete from ce_operation_score where is_upload=0"); // none waiting
		PkTest.signIn("bob");
		PkTest.score(3);
		PkTest.signIn("amy");
		PkTest.postPk(1, 150, 20); // amy challenged bob

		ObbeTiaActivity home = Robolectric.buildActivity(ObbeTiaActivity.class, main).setup().get();
		// The list is filled in the background, so the test waits until page 0 has an adapter.
		Wait.until("the total ranks", () -> rows(rankList(home, 0)) != null);
		ListView total = rankList(home, 0);
		assertRow(total, 0, "bob", "3分");
		// Tapping the first row must open that user's profile with user_id 1.
		total.performItemClick(rows(total).getView(0, null, total), 1, 0);
		Intent profile = shadowOf(home).getNextStartedActivity();
		assertEquals(UserProfilesActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals("1", profile.getStringExtra("user_id"));

		home.findViewById(R.id.tv_pk_rank).performClick();
		Wait.until("the PK page", () -> rankList(home, 2) != null);
		ListView pk = rankList(home, 2);
		// Down, a small move, a long downward move and up make a pull gesture: y goes 0, 30, 3000
		// at x 0.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, 30 },
				{ MotionEvent.ACTION_MOVE, 3000 }, { MotionEvent.ACTION_UP, 3000 } }) {
			pk.onTouchEvent(MotionEvent.obtain(0, 0, e[0], 0, e[1], 0));
		}
		String refreshed = home.getString(R.string.refresh_rank_top_success);
		// The success toast shows the pull has finished before rows are counted.
		Wait.until("the pull", () -> refreshed.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, rows(pk).getCount());
		assertRow(pk, 0, "amy", "1分");
		assertRow(pk, 1, "bob", "0分");

		server.stop();
		// With the server stopped, a new main screen shows the failure toast and still fills the
		// total list from the cache written earlier.
		ObbeTiaActivity offline = Robolectric.buildActivity(ObbeTiaActivity.class, main).setup().get();
		String failed = home.getString(R.string.get_newest_ranktop_fail);
		Wait.until("the cached ranks", () -> failed.equals(ShadowToast.getTextOfLatestToast())
				&& rows(rankList(offline, 0)) != null);
		assertRow(rankList(offline, 0), 0, "bob", "3分");
	}

	/**
	 * A score sent with need_rank caches today's ranks as top_type 1 and all-time ranks as 2, as
	 * RankTopTask does; the lock screen's rank dialog shows today's from that cache.
	 */
	@Test
	public void scoreCommitCachesTodayAndHistoryApart() throws Exception {
		SplashTest.firstStart();
		PkTest.signIn("bob");
		SdkDBUtils.getInstance().getDatabase(SdkDBUtils.SDK_DB_3).execSQL(
				"insert into ce_operation_score(type,num,guid,date_time) values(1010,5,?,'2020-01-01')",
				new Object[] { "rank-test-old" }); // 5 points from an earlier day, not sent yet
		ScoreRsp rsp = (ScoreRsp) PkTest.score(1);
		int today = rsp.getToday_topN().get(0).getScore();
		int history = rsp.getHistory_topN().get(0).getScore();
		// The all-time rank includes the 5 unsent old points and today's does not: today 1 gives
		// history 6.
		assertEquals(today + 5, history);
		// The cache is written in the background, so the test waits for the top_type 2 row with
		// that score.
		Wait.until("the cache", () -> SplashTest.query("select count(*) from rank_top where top_type=2 and score=?",
				history) == 1);
		assertEquals(today, SplashTest.query("select score from rank_top where top_type=1"));
		String bob = AccountTest.config().get("official_user_id", "");
		AccountTest.config().saveKey("official_user_id", "-1"); // a score the server refuses keeps the cache
		// A refused score still returns res 1; the user id is then restored and the pending scores
		// are dropped so they do not leak into later tests.
		assertEquals(1, PkTest.score(1).getRes());
		AccountTest.config().saveKey("official_user_id", bob);
		SdkDBUtils.getInstance().getDatabase(SdkDBUtils.SDK_DB_3).execSQL("delete from ce_operation_score where is_upload=0");

		server.stop();
		// A plain Activity hosts the dialog, and with the server stopped only the cache can fill
		// it with today's single row.
		Activity lock = Robolectric.buildActivity(Activity.class).setup().get();
		RankTopDialog dialog = new RankTopDialog(lock);
		dialog.show();
		ListView list = dialog.findViewById(R.id.lv_topten_reviews);
		Wait.until("today's cached ranks", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertEquals(today + "分", ((TextView) list.getAdapter().getView(0, null, list)
				.findViewById(R.id.tv_top_user_score)).getText().toString());
	}

	/**
	 * Builds the row at position i from the adapter and compares its name and score texts.
	 */
	private static void assertRow(ListView list, int i, String name, String score) {
		View row = rows(list).getView(i, null, list);
		assertEquals(name, ((TextView) row.findViewById(R.id.tv_rank_user_name)).getText().toString());
		assertEquals(score, ((TextView) row.findViewById(R.id.tv_top_user_score)).getText().toString());
	}
}
