package cn.com.sollelor.obbetia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import cn.com.sollelor.obbetia.app.ConfigHelper;
import cn.com.sollelor.obbetia.bean.URLs;
import cn.com.sollelor.obbetia.db.SdkDBUtils;
import cn.com.sollelor.obbetia.db.bean.CeUserTrainRecord;
import cn.com.sollelor.obbetia.db.extend.utils.CeAnalyseUtils;
import cn.com.sollelor.obbetia.db.extend.utils.CeUserTrainRecordUtils;
import cn.com.sollelor.obbetia.function.LoginFunction;
import cn.com.sollelor.obbetia.result.ImageRsp;
import cn.com.sollelor.obbetia.result.Result;
import cn.com.sollelor.obbetia.server.StubServer;
import cn.com.sollelor.obbetia.task.CommonTask;
import cn.com.sollelor.obbetia.task.IResultCallback;
import cn.com.sollelor.obbetia.task.TaskMark;
import cn.com.sollelor.obbetia.update.ImageUpdateManager;
import cn.com.sollelor.obbetia.update.LoadingManager;
import cn.com.sollelor.obbetia.utils.DateUtils;
import cn.com.sollelor.obbetia.utils.EncryptUtil;

/** The rules the jobs rest on: stored dates against the day SQL, the vocabulary versions, the wire. */
@RunWith(AppTestRunner.class)
public class CoreTest {
	private StubServer server;
	private Application app;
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
		StartTest.finishBackgroundWork();
		StartTest.restoreConfig(config);
		server.stop();
	}

	/** A word answered today counts against the daily new-word limit and today's tally; one from yesterday doesn't. */
	@Test
	public void trainRecordDaysFollowTheStoredTime() throws Exception {
		SdkDBUtils.getInstance().getDatabase(3).execSQL("delete from ce_user_train_record");
		ConfigHelper.getAppConfig(app).saveKey("topic_number", 1);
		ConfigHelper.getAppConfig(app).saveKey("official_user_id", "0");

		CeUserTrainRecord yesterday = new CeUserTrainRecord();
		yesterday.setIs_new(1);
		yesterday.setIs_correct(1);
		yesterday.setGuid("yesterday");
		Date midnight = DateUtils.getStringToDate(DateUtils.getCurrentDate());
		yesterday.setAdd_time(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(midnight.getTime() - 1000)));
		CeUserTrainRecordUtils.batchCeUserTrainRecord(Collections.singletonList(yesterday));
		assertTrue(CeAnalyseUtils.isVerdictNewQuestion(app));
		assertEquals(0, CeUserTrainRecordUtils.getTodayTrainInfo().nTotal);

		CeUserTrainRecordUtils.insertCeUserTrainRecord(1, 1, "ability", 1, 0, 1, 0, "ability", "能力", "缺席", "运动",
				"后果", "A", "A", true, true);
		assertFalse(CeAnalyseUtils.isVerdictNewQuestion(app));
		assertEquals(1, CeUserTrainRecordUtils.getTodayTrainInfo().nRight);
	}

	/** Once a bundled vocabulary version is imported, the next start finds nothing to import. */
	@Test
	public void importedVocabularyIsNotImportedAgain() throws Exception {
		int words = SplashTest.query("select count(*) from ce_vocab");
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
		assertFalse(update[0]);
		assertEquals(words, SplashTest.query("select count(*) from ce_vocab"));
	}

	/**
	 * Chinese text goes to the server and comes back intact through the app's tasks, and a poster
	 * uploaded as multipart form data arrives byte for byte with its Chinese caption.
	 */
	@Test
	public void chineseTextAndUploadsCrossTheWire() throws Exception {
		Object[] result = new Object[1];
		IResultCallback callback = new IResultCallback() {
			public void onPrepareTask(TaskMark taskMark) {
			}

			public void onPostResult(TaskMark taskMark, Result r) {
				result[0] = r;
			}
		};
		JSONObject json = new JSONObject().put("username", "xiaoming@example.com")
				.put("password", EncryptUtil.encrypt("secret")).put("nickname", "小明同学");
		new CommonTask<Result>(app, TaskMark.USER_REGISTER_TASK_MARK, callback, Result.class)
				.request(URLs.getUrlUserRegister(), json.toString());
		Wait.until("the registration", () -> result[0] != null);
		assertEquals(0, ((Result) result[0]).getRes());

		result[0] = null;
		new LoginFunction(LoginFunction.LOGIN_TYPE_OFFICIAL, app, callback).login("", "", "xiaoming@example.com",
				"secret", "", "");
		Wait.until("the login", () -> result[0] != null);
		assertEquals("小明同学", ConfigHelper.getAppConfig(app).get("BIND_ACCOUNT_NICKNAME", ""));

		File poster = new File(app.getCacheDir(), "poster.png");
		byte[] bytes = new byte[3000];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) (i * 7); // every byte value, CR and LF among them
		}
		Files.write(poster.toPath(), bytes);
		ImageRsp[] rsp = new ImageRsp[1];
		new ImageUpdateManager(app).update(false, "flaunt_image", 0, "Spring is here.", "春天来了。",
				poster.getPath(), r -> rsp[0] = r);
		Wait.until("the upload", () -> rsp[0] != null);
		assertArrayEquals(bytes, get(rsp[0].getImage_url()));
		assertTrue(new String(get(rsp[0].getTarget_url()), "UTF-8").contains("春天来了。"));
	}

	private static byte[] get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toByteArray();
		}
	}
}
