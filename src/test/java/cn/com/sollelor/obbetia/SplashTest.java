package cn.com.sollelor.obbetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import cn.com.sollelor.obbetia.activity.ObbeTiaActivity;
import cn.com.sollelor.obbetia.activity.SplashActivity;
import cn.com.sollelor.obbetia.db.SdkDBUtils;

@RunWith(AppTestRunner.class)
public class SplashTest {
	/** First start: the bundled vocabulary is imported, then the main screen opens. */
	@Test
	public void firstStartLoadsVocabularyAndOpensMainScreen() throws Exception {
		Intent next = firstStart();
		assertEquals(ObbeTiaActivity.class.getName(), next.getComponent().getClassName());

		// The shipped words (ids 1 to 40); a later vocabulary update may add more.
		assertEquals(40, query("select count(*) from ce_vocab where id <= 40"));
		assertEquals(2, query("select count(*) from ce_lang_level where id in (1, 3)"));
		assertTrue(query("select version from ce_vocab_version where lang_id=1") >= 1);

		Robolectric.buildActivity(ObbeTiaActivity.class, next).setup();
	}

	/** The first start, as the launcher runs it; returns the intent of the screen it opens next. */
	static Intent firstStart() throws Exception {
		final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		final Intent[] next = new Intent[1];
		Wait.until("the main screen", () -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
		return next[0];
	}

	/** The first column of the first row that sql gives with args in place of its ?s. */
	static int query(String sql, Object... args) {
		String[] values = new String[args.length];
		for (int i = 0; i < args.length; i++) {
			values[i] = String.valueOf(args[i]);
		}
		Cursor c = SdkDBUtils.getInstance().getDatabase(SdkDBUtils.SDK_DB_3).rawQuery(sql, values);
		try {
			c.moveToFirst();
			return c.getInt(0);
		} finally {
			c.close();
		}
	}
}
