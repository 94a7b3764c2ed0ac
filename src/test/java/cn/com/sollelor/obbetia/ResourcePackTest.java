/*
 * Tests download level resource packs (example sentences and voices) from StubServer in three
 * ways. One goes through the resource manager screen, one calls the voice and ext download
 * managers directly, and one uses the automatic update started by a connectivity broadcast.
 * server.updatePack is given the installed version from ExtPropertyUtil or VoicePropertyUtil, and
 * each test expects that version to advance by one. Tests wait for the load status to clear or the
 * progress text to change, then check the stored version, the files and the ce_vocab_ext rows.
 */
package cn.com.sollelor.obbetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.com.sollelor.obbetia.activity.ObbeTiaActivity;
import cn.com.sollelor.obbetia.activity.ResManagerActivity;
import cn.com.sollelor.obbetia.db.SdkDBUtils;
import cn.com.sollelor.obbetia.db.bean.CeVocabExt;
import cn.com.sollelor.obbetia.server.StubServer;
import cn.com.sollelor.obbetia.service.ResourceDownloadService;
import cn.com.sollelor.obbetia.update.AutoDataUpdateService;
import cn.com.sollelor.obbetia.update.ExtDownLoadManager;
import cn.com.sollelor.obbetia.update.VocabExtManager;
import cn.com.sollelor.obbetia.update.VoiceDownLoadManager;
import cn.com.sollelor.obbetia.utils.ExtPropertyUtil;
import cn.com.sollelor.obbetia.utils.FileUtils;
import cn.com.sollelor.obbetia.utils.VoicePropertyUtil;

@RunWith(AppTestRunner.class)
public class ResourcePackTest {
	private StubServer server;
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void start() throws Exception {
		server = StubServer.start();
	}

	@After
	public void stop() {
		server.stop();
		AccountTest.restore();
	}

	/**
	 * Drawer → 资源管理: 检查资源更新 lists the level packs with their sizes; a pack's download goes
	 * through its steps to 已下载, and the lock screen's sentences are then there. Asking again:
	 * 资源已是最新; offline: the network toast.
	 */
	@Test
	public void resourceManager() throws Exception {
		ObbeTiaActivity main = AccountTest.mainScreen();
		main.side_drawer.findViewById(R.id.frame_resource_manager).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(ResManagerActivity.class.getName(), next.getComponent().getClassName());
		// The host binds an activity only to a service it is handed: the app's own.
		ResourceDownloadService service = Robolectric.buildService(ResourceDownloadService.class, next).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ResourceDownloadService.class),
				service.onBind(next));
		ResManagerActivity screen = Robolectric.buildActivity(ResManagerActivity.class, next).setup().get();
		ListView list = screen.findViewById(R.id.lv_res_manager);
		server.updatePack("cet4", Integer.parseInt(ExtPropertyUtil.getProperty("cet4")));
		screen.findViewById(R.id.btn_res_check_update).performClick();
		// The check is answered in the background, so the test waits until the list shows four
		// rows.
		Wait.until("the list", () -> list.getChildCount() == 4);

		View row = list.getChildAt(1);
		assertEquals("四级例句资源", AccountTest.text(row, R.id.tv_res_name));
		// The size must be a nonzero number with a B or K unit in parentheses, such as (12.5K).
		assertTrue(AccountTest.text(row, R.id.tv_resource_size).matches("\\([1-9][0-9.]*[BK]\\)"));
		assertEquals("未下载", AccountTest.text(row, R.id.tv_download_progress));
		List<String> steps = new ArrayList<String>();
		((TextView) row.findViewById(R.id.tv_download_progress)).addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				steps.add(s.toString());
			}
		});
		// Sentences for words 1 to 20 are deleted so that the 6 rows counted afterwards come from
		// the pack.
		SdkDBUtils.getInstance().getDatabase(SdkDBUtils.SDK_DB_3).delete("ce_vocab_ext", "vocab_id between 1 and 20", null);
		row.findViewById(R.id.imv_resource_download).performClick();
		Wait.until("the download", () -> steps.contains("已下载"));
		assertEquals(List.of("正在解压…", "正在解析资源…", "已下载"), steps);
		assertEquals(6, SplashTest.query("select count(*) from ce_vocab_ext where vocab_id between 1 and 20"));
		@SuppressWarnings("unchecked")
		List<CeVocabExt>[] exts = new List[1];
		// The second callback argument tells whether a download is still needed; exts stays null
		// while it is true.
		new VocabExtManager(app).getCeVocabExt(1, 1, (found, download) -> exts[0] = download ? null : found);
		Wait.until("the sentences", () -> exts[0] != null);

		screen.findViewById(R.id.btn_res_check_update).performClick();
		Wait.until("the answer", () -> "资源已是最新".equals(ShadowToast.getTextOfLatestToast()));
		// A null active network makes the app see itself as offline.
		shadowOf((ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		screen.findViewById(R.id.btn_res_check_update).performClick();
		Wait.until("the network toast", () -> app.getString(R.string.prompt_network_ungelivable)
				.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Voice download (the "下载声音资源" prompt): one sound per word of the level, the version advances; asking again meanwhile only tells. */
	@Test
	public void voicePack() throws Exception {
		int version = Integer.parseInt(VoicePropertyUtil.getProperty("cet4"));
		server.updatePack("cet4", version);
		VoiceDownLoadManager voice = new VoiceDownLoadManager(app);
		voice.update(true, 1);
		// The second call comes while the first is still loading, so it only shows the toast with
		// the pack's notification title.
		voice.update(true, 1);
		assertEquals(VoicePropertyUtil.getNotificationTitle("cet4"), ShadowToast.getTextOfLatestToast());
		// loadStatus stays true while the pack is loading.
		Wait.until("the voice pack", () -> !VoicePropertyUtil.loadStatus("cet4"));
		assertEquals(String.valueOf(version + 1), VoicePropertyUtil.getProperty("cet4"));
		// One sound file per word; the file for word 20 must exist.
		assertTrue(new File(FileUtils.VOICE_FOLDER + "cet4/20.us.mp3").isFile());
	}

	/** Ext download (the "下载资源" prompt): the level's example sentences replace the old ones and the word dialog reads them. */
	@Test
	public void extPack() throws Exception {
		int version = Integer.parseInt(ExtPropertyUtil.getProperty("cet4"));
		server.updatePack("cet4", version);
		new ExtDownLoadManager(app).update(true, 1);
		Wait.until("the ext pack", () -> !ExtPropertyUtil.loadStatus("cet4"));
		assertEquals(String.valueOf(version + 1), ExtPropertyUtil.getProperty("cet4"));
		assertEquals(6, SplashTest.query("select count(*) from ce_vocab_ext where vocab_id between 1 and 20"));
		@SuppressWarnings("unchecked")
		List<CeVocabExt>[] exts = new List[1];
		new VocabExtManager(app).getCeVocabExt(1, 1, (list, download) -> exts[0] = list);
		Wait.until("the sentences", () -> exts[0] != null);
		assertEquals("She has the ability to learn fast.", exts[0].get(0).content);
	}

	/** On a new connection the installed packs are brought to the server's newer version, without a notification. */
	@Test
	public void autoRefresh() throws Exception {
		// At least 1 is stored, so the update starts from a nonzero installed version.
		int version = Math.max(1, Integer.parseInt(VoicePropertyUtil.getProperty("cet4")));
		VoicePropertyUtil.setProperty("cet4", version);
		server.updatePack("cet4", version);
		// The static field is reset before the broadcast so a value from an earlier test does not
		// carry over.
		AutoDataUpdateService.triggerAtTime = 0;
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		Intent service;
		// Skips other started services until the auto-update one; the loop leaves service null if
		// none was started.
		while ((service = shadowOf(app).getNextStartedService()) != null
				&& !AutoDataUpdateService.class.getName().equals(service.getComponent().getClassName())) {
		}
		// The service is created and started by hand from the recorded intent.
		Robolectric.buildService(AutoDataUpdateService.class, service).create().startCommand(0, 1);
		Wait.until("the refresh", () -> String.valueOf(version + 1).equals(VoicePropertyUtil.getProperty("cet4")));
		assertEquals(0, shadowOf((android.app.NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE))
				.getAllNotifications().size());
	}
}
