/*
 * Each test starts the stub server, snapshots the app config and loads the vocabulary; tearDown
 * undoes this in reverse order. The first test seeds a record dated one second before today's
 * midnight, then adds one through the app's normal insert path. It checks that only the second
 * record affects the new-word verdict and today's tally. The second test runs LoadingManager
 * against the vocabulary already loaded in setUp. It expects completion with no update reported
 * and an unchanged word count.
 */
package cn.com.sollelor.obbetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import cn.com.sollelor.obbetia.app.ConfigHelper;
import cn.com.sollelor.obbetia.db.SdkDBUtils;
import cn.com.sollelor.obbetia.db.bean.CeUserTrainRecord;
import cn.com.sollelor.obbetia.db.extend.utils.CeAnalyseUtils;
import cn.com.sollelor.obbetia.db.extend.utils.CeUserTrainRecordUtils;
import cn.com.sollelor.obbetia.server.StubServer;
import cn.com.sollelor.obbetia.update.LoadingManager;
import cn.com.sollelor.obbetia.utils.DateUtils;

/** The core rules: stored dates against the day SQL, the vocabulary versions. */
@RunWith(AppTestRunner.class)
public class CoreTest {
	private StubServer server;
	private Application app;
	/**
	 * Holds the config snapshot from StartTest.saveConfig, so that tearDown can restore it and
	 * keys a test changes do not carry into the next test.
	 */
	private Map<String, ?> config;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start();
		app = RuntimeEnvironment.getApplication();
		config = StartTest.saveConfig();
		StartTest.loadVocabulary();
	}

	@After
	public void tearDown() throws Exception {
		// Background work is finished before the config is restored and the server stopped, so no
		// task that is still running sees either change.
		StartTest.finishBackgroundWork();
		StartTest.restoreConfig(config);
		server.stop();
	}

	/** A word answered today counts against the daily new-word limit and today's tally; one from yesterday doesn't. */
	@Test
	public void trainRecordDaysFollowTheStoredTime() throws Exception {
		// Empties the table so earlier records cannot already count toward today's limit or tally.
		SdkDBUtils.getInstance().getDatabase(SdkDBUtils.SDK_DB_3).execSQL("delete from ce_user_train_record");
		// A limit of one means the single new word answered today in the second half of the test
		// is enough to turn the verdict false.
		ConfigHelper.getAppConfig(app).saveKey("topic_number", 1);
		ConfigHelper.getAppConfig(app).saveKey("official_user_id", "0");

		CeUserTrainRecord yesterday = new CeUserTrainRecord();
		yesterday.setIs_new(1);
		yesterday.setIs_correct(1);
		yesterday.setGuid("yesterday");
		Date midnight = DateUtils.getStringToDate(DateUtils.getCurrentDate());
		// One second before today's 00:00:00 is 23:59:59 of yesterday. It is the latest time that
		// must not count as today.
		yesterday.setAdd_time(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(midnight.getTime() - 1000)));
		CeUserTrainRecordUtils.batchCeUserTrainRecord(Collections.singletonList(yesterday));
		assertTrue(CeAnalyseUtils.isVerdictNewQuestion(app));
		assertEquals(0, CeUserTrainRecordUtils.getTodayTrainInfo().nTotal);

		// The app's own insert stamps the current time, so this record falls on today; it is new
		// and correct, which makes nRight 1.
		CeUserTrainRecordUtils.insertCeUserTrainRecord(1, 1, "ability", 1, 0, 1, 0, "ability", "能力", "缺席", "运动",
				"后果", "A", "A", true, true);
		assertFalse(CeAnalyseUtils.isVerdictNewQuestion(app));
		assertEquals(1, CeUserTrainRecordUtils.getTodayTrainInfo().nRight);
	}

	/** Once a bundled vocabulary version is imported, the next start finds nothing to import. */
	@Test
	public void importedVocabularyIsNotImportedAgain() throws Exception {
		int words = SplashTest.query("select count(*) from ce_vocab");
		// One-element arrays let the anonymous listener set flags that the lambda in Wait.until
		// reads.
		boolean[] update = new boolean[1], done = new boolean[1];
		new LoadingManager(app, new LoadingManager.LoadingListener() {
			public void progress(int progress) {
			}

			public void isUpdate() {
				update[0] = true;
			}

			public void complete() {
				done[0] = true;
			}
		});
		Wait.until("the version check", () -> done[0]);
		// The vocabulary was already imported in setUp, so the check must finish without reporting
		// an update.
		assertFalse(update[0]);
		assertEquals(words, SplashTest.query("select count(*) from ce_vocab"));
	}
}
