/*
 * Robolectric tests drive ScreenPractice by dragging answer choices onto its drop targets. They
 * check the right and wrong counters, the saved training records, the badge after a streak of
 * right answers, and the difficulty stars. LockScreenTest supplies the main screen, the current
 * question, dragging and swiping, and SplashTest supplies first start and SQL count queries. Each
 * test reads counts before acting and compares against them afterwards, so rows left by earlier
 * tests do not affect the outcome. Background saves are polled with Wait.until.
 */
package cn.com.sollelor.obbetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import cn.com.sollelor.obbetia.activity.FlauntCommonTabActivity;
import cn.com.sollelor.obbetia.activity.ObbeTiaActivity;
import cn.com.sollelor.obbetia.bean.AppConstants;
import cn.com.sollelor.obbetia.question.QuestionSelection;

@RunWith(AppTestRunner.class)
public class PracticeTest {
	/** Standard mode from the main screen: answers count, are saved, and the next word follows. */
	@Test
	public void standardModeCountsAndSavesAnswers() throws Exception {
		ObbeTiaActivity main = LockScreenTest.openMainScreen();
		main.findViewById(R.id.btn_standard_mode).performClick();
		// The click only records the intent, so the practice activity is built from that same
		// intent to keep its extras.
		Intent in = shadowOf(main).getNextStartedActivity();
		assertEquals(ScreenPractice.class.getName(), in.getComponent().getClassName());
		ScreenPractice practice = Robolectric.buildActivity(ScreenPractice.class, in).setup().get();
		// The baseline is taken before any answer, so the final check counts only this test's
		// three saves.
		int records = SplashTest.query("select count(*) from ce_user_train_record");
		TextView right = practice.findViewById(R.id.tv_right);
		TextView wrong = practice.findViewById(R.id.tv_wrong);
		// Counters are read as shown rather than assumed to be zero; if they show 4 and 2, one
		// right drag must make tv_right read 5.
		int nRight = Integer.parseInt(right.getText().toString());
		int nWrong = Integer.parseInt(wrong.getText().toString());

		QuestionSelection q = LockScreenTest.question(practice);
		// Dropping on ll_next answers and moves on; answer(practice, true) picks the correct
		// choice.
		LockScreenTest.drag(LockScreenTest.answer(practice, true), practice.findViewById(R.id.ll_next));
		assertEquals("" + (nRight + 1), right.getText().toString());
		QuestionSelection q2 = LockScreenTest.question(practice);
		// assertNotSame compares identity, so the screen must hold a new QuestionSelection object
		// after moving on.
		assertNotSame(q, q2);
		LockScreenTest.drag(LockScreenTest.answer(practice, false), practice.findViewById(R.id.ll_next));
		assertEquals("" + (nWrong + 1), wrong.getText().toString());
		// The toast carries the correct answer of the question just missed (q2), not of the one
		// now shown.
		assertTrue(ShadowToast.showedToast("正确答案:\n" + q2.getCorrectAnswer()));

		// Dropping on ll_main ends the screen, but this third answer still counts and is saved.
		LockScreenTest.drag(LockScreenTest.answer(practice, true), practice.findViewById(R.id.ll_main));
		assertTrue(practice.isFinishing());
		// Saving is polled rather than read at once; three drags give records + 3.
		Wait.until("three answers saved", () -> SplashTest.query("select count(*) from ce_user_train_record") == records + 3);
		// The table must hold exactly one wrong row for q2's meaning.
		assertEquals(1, SplashTest.query("select count(*) from ce_user_train_record where is_correct=0 and meaning_id=?",
				q2.getMeaning_id()));
	}

	/** Ten right answers in a row earn the first badge, its score and the show-off screen. */
	@Test
	public void tenRightInARowEarnsBadge() throws Exception {
		SplashTest.firstStart();
		// Built straight from a train_mode extra, without going through the main screen.
		ScreenPractice practice = Robolectric.buildActivity(ScreenPractice.class,
				new Intent().putExtra("train_mode", AppConstants.TRAIN_MODE_STANDARD)).setup().get();
		int badges = SplashTest.query("select count(*) from ce_user_badge where b_id=1");
		int scores = SplashTest.query("select count(*) from ce_operation_score where type=201");
		for (int i = 0; i < 10; i++) {
			// Checked before every drag, so no screen may start before the tenth right answer.
			assertEquals(null, shadowOf(practice).getNextStartedActivity());
			LockScreenTest.drag(LockScreenTest.answer(practice, true), practice.findViewById(R.id.ll_next));
		}
		// The tenth right answer must start the show-off screen, with BADGE_CONTINUE_DAREN as
		// badge_type; -1 would mean the extra is missing.
		Intent flaunt = shadowOf(practice).getNextStartedActivity();
		assertEquals(FlauntCommonTabActivity.class.getName(), flaunt.getComponent().getClassName());
		assertEquals(AppConstants.BADGE_CONTINUE_DAREN, flaunt.getIntExtra("badge_type", -1));
		// The badge row and its type-201 score row must each be added exactly once.
		Wait.until("the badge saved", () -> SplashTest.query("select count(*) from ce_user_badge where b_id=1") == badges + 1
				&& SplashTest.query("select count(*) from ce_operation_score where type=201") == scores + 1);
	}

	/** Stars: a downward stroke adds one up to 3, an upward one takes one down to 1; each is saved. */
	@Test
	public void starsFollowStrokesAndRatingBar() throws Exception {
		SplashTest.firstStart();
		ScreenPractice practice = Robolectric.buildActivity(ScreenPractice.class,
				new Intent().putExtra("train_mode", AppConstants.TRAIN_MODE_STANDARD)).setup().get();
		QuestionSelection q = LockScreenTest.question(practice);
		View zone = practice.findViewById(R.id.fl_switch_zone);
		RatingBar stars = practice.findViewById(R.id.rbar);
		String score = "select score from ce_user_vocab_importance where meaning_id=?";
		for (int i = 0; i < 4; i++) {
			// Four downward strokes of 200 px: three reach 3 stars, and the fourth must not go
			// past it.
			LockScreenTest.swipe(zone, 0, 200);
		}
		assertEquals(3, (int) stars.getRating());
		// The rating is stored per meaning of the question on screen.
		assertEquals(3, SplashTest.query(score, q.getMeaning_id()));
		for (int i = 0; i < 3; i++) {
			// Without the floor, three upward strokes from 3 would reach 0; the rating must stop
			// at 1.
			LockScreenTest.swipe(zone, 0, -200);
		}
		assertEquals(1, (int) stars.getRating());
		assertEquals(1, SplashTest.query(score, q.getMeaning_id()));

		// The rating bar, moved by the user: zero stars are kept as one.
		stars.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		assertEquals(1, (int) stars.getRating());
		// One step right raises 1 to 2. The main looper is idled so the posted save runs before
		// the query.
		stars.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, SplashTest.query(score, q.getMeaning_id()));
		assertTrue(ShadowToast.showedToast("这道题的难度系数被设为2星，此题出现概率中等"));
	}
}
