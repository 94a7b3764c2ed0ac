/*
 * Runs the app's first start against StubServer. It builds SplashActivity, polls until it starts
 * the next activity, and builds the main screen from that Intent. It then lets about three seconds
 * of wall-clock time pass, prints the visible texts and draws the window's decor view into a PNG.
 * The server is stopped in the finally block even if a step fails.
 */
package cn.com.sollelor.obbetia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import cn.com.sollelor.obbetia.activity.ObbeTiaActivity;
import cn.com.sollelor.obbetia.activity.SplashActivity;
import cn.com.sollelor.obbetia.server.StubServer;

/**
 * The start command (not part of the test run): `mvn -B test -Dtest=AppStart`. Starts the server
 * stand-in, runs the first start from SplashActivity to the main screen, prints the texts on the
 * screen and writes it as target/start-screen.png.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class AppStart {
	@Test
	public void start() throws Exception {
		StubServer server = StubServer.start();
		try {
			Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
			// A one-element array lets the polling lambda keep the Intent it finds, since a local
			// variable used in a lambda must be effectively final.
			Intent[] next = new Intent[1];
			Wait.until("the main screen", () -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
			Activity main = Robolectric.buildActivity(ObbeTiaActivity.class, next[0]).setup().get();
			// A fixed three-second wall-clock wait, polled through Wait.until.
			long settled = System.currentTimeMillis() + 3000;
			Wait.until("the pages to load", () -> System.currentTimeMillis() > settled);

			View decor = main.getWindow().getDecorView();
			System.out.println("Texts on the main screen:");
			printTexts(decor);
			// The bitmap takes the decor view's size, which follows the screen qualifiers on the
			// class.
			Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(bitmap));
			File png = new File("target/start-screen.png").getAbsoluteFile();
			try (FileOutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Screen (" + decor.getWidth() + "x" + decor.getHeight() + ") written to " + png);
		} finally {
			server.stop();
		}
	}

	private static void printTexts(View view) {
		// Prints only text views that have a visible on-screen area and non-empty text.
		if (view instanceof TextView && view.getGlobalVisibleRect(new Rect())
				&& ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		// Children of a group that is not VISIBLE are skipped.
		if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
