/*
 * Tests check the rules of CeQuestionUtils.getQuestionSelection against the database after
 * SplashTest.firstStart. They cover which meaning a new question asks, how its four choices and
 * its rating are formed, and when the daily new-word limit in topic_number switches to words
 * already trained today. Each result is checked with SQL through SplashTest.query against
 * ce_user_vocab_importance, ce_vocab_meaning_level and ce_user_train_record.
 */
package cn.com.sollelor.obbetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import cn.com.sollelor.obbetia.app.ConfigHelper;
import cn.com.sollelor.obbetia.db.SdkDBUtils;
import cn.com.sollelor.obbetia.db.extend.utils.CeQuestionUtils;
import cn.com.sollelor.obbetia.db.extend.utils.CeUserTrainRecordUtils;
import cn.com.sollelor.obbetia.question.QuestionSelection;
import cn.com.sollelor.obbetia.utils.DateUtils;

@RunWith(AppTestRunner.class)
public class QuestionRulesTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// Every test starts from the first-start data.
		SplashTest.firstStart();
	}

	/**
	 * A new question asks a meaning not yet rated while any is left at its level, in either
	 * direction, with the right answer once among four choices of words of that level.
	 */
	@Test
	public void newQuestionAsksUnseenMeaningAmongFourChoices() throws Exception {
		// A limit of 0 means no limit, so every draw is a new question.
		ConfigHelper.getAppConfig(app).saveKey("topic_number", 0);
		for (int i = 0; i < 12; i++) {
			QuestionSelection q = CeQuestionUtils.getQuestionSelection();
			assertEquals(1, q.getSelectionNew());
			// Either this meaning is unrated, or no unrated meaning is left at its level.
			assertTrue(SplashTest.query("select count(*) from ce_user_vocab_importance where meaning_id=?", q.getMeaning_id()) == 0
					|| SplashTest.query("select count(*) from ce_vocab_meaning_level a where level_id=?"
							+ " and not exists (select 1 from ce_user_vocab_importance b where b.meaning_id=a.meaning_id)",
							q.getLevel_id()) == 0);
			List<String> answers = Arrays.asList(q.getAnswerA(), q.getAnswerB(), q.getAnswerC(), q.getAnswerD());
			// A frequency of 1 means the right answer appears among the four choices exactly once.
			assertEquals(1, Collections.frequency(answers, q.getCorrectAnswer()));
			String meaning = q.getProperty() + q.getMeaning();
			// Type 1 asks the word with its phonetics and expects the meaning. The other type asks
			// the meaning, and each choice must be exactly one word of the question's level.
			if (q.getQuestion_type() == 1) {
				assertEquals(q.getW_text() + "\n" + q.getPhonetics(), q.getQuestion());
				assertEquals(meaning, q.getCorrectAnswer());
			} else {
				assertEquals(meaning, q.getQuestion());
				assertEquals(q.getW_text(), q.getCorrectAnswer());
				for (String word : answers) {
					assertEquals(word, 1, SplashTest.query("select count(*) from ce_vocab v, ce_vocab_meaning_level l where"
							+ " l.vocab_id=v.id and l.level_id=? and v.w_text=?", q.getLevel_id(), word));
				}
			}
		}
	}

	/** A new question's rating is its level's own, also when another level rated the meaning. */
	@Test
	public void newQuestionIgnoresRatingsAtOtherLevels() throws Exception {
		ConfigHelper.getAppConfig(app).saveKey("topic_number", 0);
		// Rates every meaning with 3 under level 99; insert or ignore skips rows that clash with
		// existing ones.
		SdkDBUtils.getInstance().getDatabase(SdkDBUtils.SDK_DB_3).execSQL("insert or ignore into ce_user_vocab_importance"
				+ "(vocab_id,meaning_id,level_id,score) select vocab_id,meaning_id,99,3 from ce_vocab_meaning_level");
		try {
			QuestionSelection q = CeQuestionUtils.getQuestionSelection();
			assertEquals(1, q.getSelectionNew());
			// A score of 0 shows that the level-99 rating was not used.
			assertEquals(0, q.getScore());
		} finally {
			// The finally block removes the fake rows even when an assertion fails, so later tests
			// see the seeded data unchanged.
			SdkDBUtils.getInstance().getDatabase(SdkDBUtils.SDK_DB_3).execSQL("delete from ce_user_vocab_importance where level_id=99");
		}
	}

	/**
	 * Once today's new words reach topic_number, questions come back from today's training
	 * records and the preloaded new ones are reset; 0 means no limit.
	 */
	@Test
	public void dailyLimitOfNewWordsTurnsToTrainedWords() throws Exception {
		ConfigHelper config = ConfigHelper.getAppConfig(app);
		config.saveKey("topic_number", 0);
		QuestionSelection asked = CeQuestionUtils.getQuestionSelection();
		// The question is marked as answered correctly before it is saved as a training record.
		asked.setChooseAnswer(asked.getCorrectAnswer());
		asked.setAnswerCorrect(true);
		String today = "select count(*) from ce_user_train_record where is_new=1 and add_time>=?";
		String since = DateUtils.beforeTimeMillis();
		// The count expected after the save: with 2 new records since then, count is 3.
		int count = SplashTest.query(today, since) + 1;
		CeUserTrainRecordUtils.saveCeUserTrainRecord(asked);
		Wait.until("the answer saved", () -> SplashTest.query(today, since) == count);

		assertEquals(1, CeQuestionUtils.getQuestionSelection().getSelectionNew());
		config.saveKey("topic_number", count + 1);
		// A limit of count + 1 leaves one more new word, so the question is still new.
		assertEquals(1, CeQuestionUtils.getQuestionSelection().getSelectionNew());

		// Cleared so that the last broadcast checked below comes from this call.
		shadowOf(app).clearBroadcastIntents();
		// A limit equal to today's count is reached, so the question must come from today's
		// training records.
		config.saveKey("topic_number", count);
		QuestionSelection again = CeQuestionUtils.getQuestionSelection();
		assertEquals(0, again.getSelectionNew());
		assertTrue(SplashTest.query(today + " and meaning_id=?", since, again.getMeaning_id()) > 0);
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals("obbetia.question.reset", sent.get(sent.size() - 1).getAction());
	}
}
