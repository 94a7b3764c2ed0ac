/*
 * Drives the lock screen end to end. startLockService builds the main screen after a first start
 * and runs the services it queued. screenOff sends ACTION_SCREEN_OFF and builds the ScreenLock
 * activity the lock service then starts. The question helper waits for the question view, and
 * answer and drag pick an option and drop it with touch events. swipe moves on to another word,
 * and afterDownload accepts a resource download prompt when one appears.
 */
package cn.com.sollelor.obbetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import cn.com.sollelor.obbetia.activity.ObbeTiaActivity;
import cn.com.sollelor.obbetia.question.QuestionSelection;
import cn.com.sollelor.obbetia.server.StubServer;
import cn.com.sollelor.obbetia.utils.FileUtils;
import cn.com.sollelor.obbetia.utils.VoicePropertyUtil;
import cn.com.sollelor.obbetia.view.DialogWordInfo;
import cn.com.sollelor.obbetia.view.LayoutPracticeQstSelection;

@RunWith(AppTestRunner.class)
public class LockScreenTest {
	/**
	 * Stays null in tests that never start the server, which is why tearDown checks it.
	 */
	private StubServer server;

	@After
	public void tearDown() {
		if (server != null) {
			server.stop();
		}
	}

	/** Screen off → ScreenLock asks a shipped word; a right and a wrong answer are saved and scored. */
	@Test
	public void screenOffAsksWordAndRecordsAnswers() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		startLockService(app);
		// Counts are taken before answering, so the later asserts compare differences rather than
		// absolute numbers.
		int records = SplashTest.query("select count(*) from ce_user_train_record");
		int right = SplashTest.query("select count(*) from ce_operation_score where type=1010");
		int wrong = SplashTest.query("select count(*) from ce_operation_score where type=1011");

		ActivityController<ScreenLock> lock = screenOff(app);
		QuestionSelection q = question(lock.get());
		// The word asked must exist exactly once in the shipped vocabulary.
		assertEquals(1, SplashTest.query("select count(*) from ce_vocab where w_text=?", q.getKeyWord()));
		drag(answer(lock.get(), true), lock.get().findViewById(R.id.ll_open));
		assertTrue(lock.get().isFinishing());
		assertTrue(ShadowToast.showedToast("恭喜你，答对了"));
		lock.pause().stop().destroy();

		lock = screenOff(app);
		QuestionSelection q2 = question(lock.get());
		drag(answer(lock.get(), false), lock.get().findViewById(R.id.ll_open));
		assertTrue(ShadowToast.showedToast("答错了，真可惜。正确答案:" + q2.getCorrectAnswer()));
		lock.pause().stop().destroy();

		// Answers are saved asynchronously, so this waits until both the records and the second
		// score count have grown before the remaining checks.
		Wait.until("both answers saved", () -> SplashTest.query("select count(*) from ce_user_train_record") == records + 2
				&& SplashTest.query("select count(*) from ce_operation_score where type=1011") == wrong + 1);
		assertEquals(right + 1, SplashTest.query("select count(*) from ce_operation_score where type=1010"));
		// The right answer must be stored as correct and new for the first question's meaning.
		assertEquals(1, SplashTest.query("select count(*) from ce_user_train_record where is_correct=1 and is_new=1 and meaning_id=?",
				q.getMeaning_id()));
		// The wrong answer must be stored as incorrect, with the chosen answer differing from the
		// correct one.
		assertEquals(1, SplashTest.query("select count(*) from ce_user_train_record where is_correct=0 and meaning_id=?"
				+ " and answer_question!=correct_answer", q2.getMeaning_id()));
		assertEquals(1, SplashTest.query("select count(*) from ce_user_vocab_importance where meaning_id=?", q.getMeaning_id()));
	}

	/** The explain icon opens the word's meanings and example sentences; its play icon speaks the word. */
	@Test
	public void wordDialogShowsMeaningSentencesAndPlaysVoice() throws Exception {
		server = StubServer.start();
		Application app = RuntimeEnvironment.getApplication();
		startLockService(app);
		Activity lock = screenOff(app).get();
		// Example sentences exist for some words only: move on until one of them is asked.
		Wait.until("a word with example sentences", () -> {
			// If the asked word is not among these vocabulary ids, a 200 px leftward stroke moves
			// to another word and the poll repeats.
			if (SplashTest.query("select count(*) from ce_vocab where id in (1,2,3,4,5,6,21,22,23,24,25,26) and w_text=?",
					question(lock).getKeyWord()) > 0) {
				return true;
			}
			swipe(lock.findViewById(R.id.fl_switch_zone), -200, 0);
			return false;
		});
		QuestionSelection q = question(lock);
		// The tap may first bring up a download prompt; afterDownload accepts it and taps again
		// until DialogWordInfo is the latest dialog.
		afterDownload("下载资源", () -> lock.findViewById(R.id.iv_explain).performClick(),
				() -> ShadowDialog.getLatestDialog() instanceof DialogWordInfo);
		Dialog dialog = ShadowDialog.getLatestDialog();
		String text = ((TextView) dialog.findViewById(R.id.tv_explain)).getText().toString();
		assertTrue(text, text.startsWith("[意思]\n" + q.getKeyWord()) && text.contains(q.getMeaning()) && text.contains("[双语例句]"));

		List<ShadowMediaPlayer> players = new ArrayList<>();
		// Gives every media source a 500 ms duration so playback can start, and records each
		// created player.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		afterDownload("下载声音资源", () -> dialog.findViewById(R.id.iv_play_voice).performClick(), () -> !players.isEmpty());
		// The expected source is the voice folder, then the level's name, then the vocab id with
		// ".us.mp3". For example, vocab 42 of level name L gives VOICE_FOLDER + "L/42.us.mp3".
		assertEquals(DataSource.toDataSource(FileUtils.VOICE_FOLDER + VoicePropertyUtil.getName(q.getLevel_id()) + "/"
				+ q.getVocab_id() + ".us.mp3"), players.get(0).getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
	}

	/** Taps; if the pack is missing, accepts the download prompt and taps again until done. */
	static void afterDownload(String prompt, Runnable tap, Callable<Boolean> done) throws Exception {
		tap.run();
		// True only while the latest alert dialog is showing and its title equals the expected
		// prompt.
		Callable<Boolean> asked = () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& prompt.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		Wait.until(prompt + " or the result", () -> done.call() || asked.call());
		// If the first tap already produced the result, nothing was missing. Otherwise the
		// positive button starts the download, and each poll repeats the tap until the result
		// appears.
		if (!done.call()) {
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			Wait.until("the download", () -> {
				if (done.call()) {
					return true;
				}
				tap.run();
				return false;
			});
		}
	}

	/** The first start, then the services the main screen starts: EngineService switches the lock on. */
	static ObbeTiaActivity startLockService(Application app) throws Exception {
		ObbeTiaActivity main = openMainScreen();
		// Drains the queued service starts in order. EngineService is only created, while
		// CrashingLockService is also given a start command, and the method returns at that point.
		// If the queue runs out first, the test fails.
		for (Intent in; (in = shadowOf(app).getNextStartedService()) != null;) {
			if (EngineService.class.getName().equals(in.getComponent().getClassName())) {
				Robolectric.buildService(EngineService.class, in).create();
			} else if (CrashingLockService.class.getName().equals(in.getComponent().getClassName())) {
				Robolectric.buildService(CrashingLockService.class, in).create().startCommand(0, 1);
				return main;
			}
		}
		throw new AssertionError("the lock service was not started");
	}

	static ObbeTiaActivity openMainScreen() throws Exception {
		return Robolectric.buildActivity(ObbeTiaActivity.class, SplashTest.firstStart()).setup().get();
	}

	/** Screen off as the system sends it; the lock service opens ScreenLock. */
	static ActivityController<ScreenLock> screenOff(Application app) throws Exception {
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		Intent[] next = new Intent[1];
		// Polls the started-activity queue, skipping other activities, until one aimed at
		// ScreenLock arrives; the array lets the lambda keep that intent.
		Wait.until("the lock screen", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null
				&& ScreenLock.class.getName().equals(next[0].getComponent().getClassName()));
		return Robolectric.buildActivity(ScreenLock.class, next[0]).setup();
	}

	static QuestionSelection question(Activity screen) throws Exception {
		ViewGroup down = screen.findViewById(R.id.flDown);
		// The question view is added to flDown asynchronously, so this waits for a child that
		// already holds its question.
		Wait.until("a question", () -> down.getChildCount() > 0
				&& ((LayoutPracticeQstSelection) down.getChildAt(0)).getQuestion() != null);
		return ((LayoutPracticeQstSelection) down.getChildAt(0)).getQuestion();
	}

	/** The right answer, or a wrong one, of the question on screen. */
	static View answer(Activity screen, boolean right) throws Exception {
		String correct = question(screen).getCorrectAnswer();
		// Returns the parent of the first option whose match with the correct answer equals right.
		// With right false, that is the first wrong option; if there is no such option, the method
		// throws.
		for (int id : new int[] { R.id.tvAnswer1, R.id.tvAnswer2, R.id.tvAnswer3, R.id.tvAnswer4 }) {
			TextView tv = screen.findViewById(id);
			if (correct.equals(tv.getText().toString()) == right) {
				return (View) tv.getParent();
			}
		}
		throw new AssertionError("no such answer");
	}

	/** Drags an answer onto a target, as a finger does. */
	static void drag(View answer, View target) throws Exception {
		ViewGroup layout = (ViewGroup) answer.getParent();
		// The view measures its drop targets 200 ms after it is laid out; a finger comes later.
		Wait.until("the question laid out", () -> target.getWidth() > 0);
		// A further 300 ms wait outlasts the 200 ms delay before drop targets are measured.
		long settled = System.currentTimeMillis() + 300;
		Wait.until("the targets measured", () -> System.currentTimeMillis() > settled);
		Rect r = new Rect();
		target.getDrawingRect(r);
		// Converts the target rect into the layout's coordinates. The ACTION_UP position is
		// relative to the answer, so the answer's left and top are subtracted. For example, a
		// target centre of (400, 600) and an answer at (100, 500) give an ACTION_UP at (300, 100).
		layout.offsetDescendantRectToMyCoords(target, r);
		long t = SystemClock.uptimeMillis();
		// Repeats ACTION_DOWN until the answer view reports that it consumed the touch.
		Wait.until("the answer to move", () -> answer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0)));
		answer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, r.centerX() - answer.getLeft(),
				r.centerY() - answer.getTop(), 0));
		// Runs the handling that the touch posted to the main thread before the caller checks its
		// result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A quick stroke over the question. */
	static void swipe(View zone, int dx, int dy) {
		long t = SystemClock.uptimeMillis();
		// Both events carry the same time t, making a quick stroke from (300, 300) moved by dx and
		// dy.
		zone.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 300, 0));
		zone.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 300 + dx, 300 + dy, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
