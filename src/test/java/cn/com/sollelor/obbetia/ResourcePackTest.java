package cn.com.sollelor.obbetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.com.sollelor.obbetia.db.bean.CeVocabExt;
import cn.com.sollelor.obbetia.server.StubServer;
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
	}

	/** Voice download (the "下载声音资源" prompt): one sound per word of the level, the version advances; asking again meanwhile only tells. */
	@Test
	public void voicePack() throws Exception {
		int version = Integer.parseInt(VoicePropertyUtil.getProperty("cet4"));
		server.updatePack("cet4", version);
		VoiceDownLoadManager voice = new VoiceDownLoadManager(app);
		voice.update(true, 1);
		voice.update(true, 1);
		assertEquals(VoicePropertyUtil.getNotificationTitle("cet4"), ShadowToast.getTextOfLatestToast());
		Wait.until("the voice pack", () -> !VoicePropertyUtil.loadStatus("cet4"));
		assertEquals(String.valueOf(version + 1), VoicePropertyUtil.getProperty("cet4"));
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
		int version = Math.max(1, Integer.parseInt(VoicePropertyUtil.getProperty("cet4")));
		VoicePropertyUtil.setProperty("cet4", version);
		server.updatePack("cet4", version);
		AutoDataUpdateService.triggerAtTime = 0;
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		Intent service;
		while ((service = shadowOf(app).getNextStartedService()) != null
				&& !AutoDataUpdateService.class.getName().equals(service.getComponent().getClassName())) {
		}
		Robolectric.buildService(AutoDataUpdateService.class, service).create().startCommand(0, 1);
		Wait.until("the refresh", () -> String.valueOf(version + 1).equals(VoicePropertyUtil.getProperty("cet4")));
		assertEquals(0, shadowOf((android.app.NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE))
				.getAllNotifications().size());
	}
}
