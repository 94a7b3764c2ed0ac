/*
 * Shows one selection question and lets the user drag one of its four answer rows onto a drop
 * zone, which sends a broadcast carrying the chosen answer, whether it is correct, and the
 * question's fields. After inflation a background thread waits REFRESH_MILISEC and then posts to
 * hGetMenuRect. On the UI thread, that handler records the drop-zone rectangles and each row's
 * home rectangle; drags are ignored until it has run once. During a drag, checkItemHitResult maps
 * the finger to an OVER_STATE_* value and setMenuState swaps that zone's icon between gray and
 * blue. On release, a hit sends a broadcast and a miss snaps the row back. A separate listener on
 * the switch zone turns short taps and swipes into explanation requests, importance changes or
 * question switches.
 */
package cn.com.sollelor.obbetia.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.sollelor.obbetia.R;
import cn.com.sollelor.obbetia.WinnyUtils;
import cn.com.sollelor.obbetia.app.ConfigHelper;
import cn.com.sollelor.obbetia.db.extend.utils.CeUserVocabImportanceUtils;
import cn.com.sollelor.obbetia.question.QuestionBase;
import cn.com.sollelor.obbetia.question.QuestionSelection;
import cn.com.sollelor.obbetia.utils.AppHelper;
import cn.com.sollelor.obbetia.utils.LogUtils;

import java.util.Date;

/**
 * Shows one multiple-choice question with four answers (A–D). The user drags an answer onto a menu
 * icon in llBottom to submit it. Taps and swipes on the switch zone ask for an explanation, change
 * the importance rating, or move between questions.
 * It serves the practice screen (practice_sub_selection) and the lock screens (main_sub_selection).
 * The lock layout also holds the message and phone parts; with them, the open icon is shown and the
 * open, message and phone icons are drop targets as well.
 */
public class LayoutPracticeQstSelection extends RelativeLayout
{

	public static String TAG = "LayoutPracticeQstSelection";
	/**
	 * Delay in milliseconds before each attempt to read view geometry. With the retry cap in
	 * hGetMenuRect, one round of polling lasts at most 10 runs, about 2 seconds.
	 */
	public static final int REFRESH_MILISEC = 200;

	/**
	 * Only used to reach the application context for the one-time rating flags; while it is null,
	 * a user rating change is still saved, but no ACTION_RATE_INFO broadcast is sent.
	 */
	private Activity mActivity = null;

	private ImageView ivExplain = null;
	private ImageView ivPronounce = null;

	private TextView tvTag = null;
	private RatingBar rbImportance = null;

	private FrameLayout flSwitchZone = null;
	/**
	 * Time in milliseconds of the last ACTION_DOWN on the switch zone; ACTION_UP compares against
	 * it so that only presses of 400 ms or less are classified.
	 */
	private long lSwitchPre = 0;

	RelativeLayout rlMoreInfo = null;
	RelativeLayout rlQuestion = null;
	RelativeLayout rlAnswer1 = null;
	RelativeLayout rlAnswer2 = null;
	RelativeLayout rlAnswer3 = null;
	RelativeLayout rlAnswer4 = null;
	RelativeLayout rlThis = null;
	LinearLayout llBottom = null;

	/**
	 * Both are null in the practice layout; only when both are found does onFinishInflate switch
	 * on the lock targets.
	 */
	LinearLayout llMsgPart = null;
	LinearLayout llPhonePart = null;

	LinearLayout llOpen = null;
	LinearLayout llMain = null;
	LinearLayout llNext = null;

	/**
	 * Drop zones for the whole open, main and next containers, shifted into this layout's
	 * coordinates; checkItemHitResult tests the drop point against these.
	 */
	Rect rtllOpen = null;
	Rect rtllMain = null;
	Rect rtllNext = null;

	/**
	 * Home position of each answer row in its parent's coordinates, used to snap a missed drop
	 * back. An all-zero first rectangle means layout has not sized the rows yet, and onLayout and
	 * hGetMenuRect retry while it stays that way.
	 */
	Rect rtAnswer1 = null;
	Rect rtAnswer2 = null;
	Rect rtAnswer3 = null;
	Rect rtAnswer4 = null;

	/**
	 * Icon-only rectangles, shifted into this layout's coordinates the same way as the container
	 * zones.
	 */
	Rect rtMenuOpen = null;
	Rect rtMenuNext = null;
	Rect rtMenuMain = null;
	Rect rtThis = null;

	/**
	 * Filled only when bLockTargets is set; checkItemHitResult reads them only under the same
	 * condition, so they may stay null otherwise.
	 */
	Rect rtMessage = null;
	Rect rtPhone = null;

	ImageView ivOpen = null;
	ImageView ivNext = null;
	ImageView ivMain = null;

	ImageView ivMessage = null;
	ImageView ivPhone = null;

	ImageView ivCamera = null;

	/**
	 * Cleared whenever setMenuState swaps an icon. The next onLayout consumes it and skips
	 * super.onLayout, so that pass does not place the children again, which would move a dragged
	 * row back to the spot layout computes for it.
	 */
	boolean bAllowRefresh = true;

	/**
	 * Set when the layout holds the message and phone parts, as the lock screen's does.
	 */
	boolean bLockTargets = false;

	/**
	 * Which drop zone the finger is over; NULL means none. checkItemHitResult returns these values
	 * and setMenuState keeps the current one in nOverState.
	 */
	public static final int OVER_STATE_NULL = 0;
	public static final int OVER_STATE_OPEN = 1;
	public static final int OVER_STATE_NEXT = 2;
	public static final int OVER_STATE_MAIN = 3;
	public static final int OVER_STATE_MESSAGE = 4;
	public static final int OVER_STATE_PHONE = 5;

	/**
	 * Zone currently highlighted, so setMenuState can gray the previous icon before lighting the
	 * new one.
	 */
	int nOverState = OVER_STATE_NULL;

	TextView tvQuestion, tvOrder1, tvOrder2, tvOrder3, tvOrder4, tvAnswer1,
			tvAnswer2, tvAnswer3, tvAnswer4;
	/**
	 * Raw screen coordinates of the previous touch event on the dragged row. Raw values are used
	 * because the row moves under the finger, so coordinates relative to the row would not give a
	 * stable delta.
	 */
	int lastX;
	int lastY;

	/**
	 * Each pair holds the gray icon, shown when nothing is over the zone, and the blue icon, shown
	 * while a row hovers over it; the message and phone pairs are loaded only for the lock layout.
	 */
	Drawable daOpenNormal = null;
	Drawable daOpenOver = null;
	Drawable daNextNormal = null;
	Drawable daNextOver = null;
	Drawable daMainNormal = null;
	Drawable daMainOver = null;
	Drawable daMsgNormal = null;
	Drawable daMsgOver = null;
	Drawable daPhoneNormal = null;
	Drawable daPhoneOver = null;

	/**
	 * Current question. It is null until setQuestion receives a selection-type question, and the
	 * touch, rating and explain handlers dereference it without checking.
	 */
	QuestionSelection qs = null;

	/**
	 * Gate for answer dragging. tl ignores every touch until hGetMenuRect has run once; it is set
	 * at the end of every run, including a run that schedules a retry.
	 */
	boolean bCalcFinish = false;

	/**
	 * A Handler built with no Looper argument binds to the constructing thread, the UI thread for
	 * a view, so handleMessage reads view geometry there; the helper threads only sleep and post.
	 */
	Handler hGetMenuRect = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			Log.i(TAG, "getMessage");
			// Counts runs since onLayout last reset it; it caps the retries below.
			nTryCalTimes++;
			// The icon and container rectangles from getHitRect are relative to their parent;
			// adding llBottom's left and top treats llBottom as that parent and moves them into
			// this layout's coordinates. Example: ivNext at (40,10)-(90,60) in an llBottom whose
			// left and top are (0,700) becomes (40,710)-(90,760).
			Rect rtBottom = new Rect();
			llBottom.getHitRect(rtBottom);

			rtMenuOpen = new Rect();
			ivOpen.getHitRect(rtMenuOpen);
			rtMenuOpen.left += rtBottom.left;
			rtMenuOpen.top += rtBottom.top;
			rtMenuOpen.right += rtBottom.left;
			rtMenuOpen.bottom += rtBottom.top;

			rtllOpen = new Rect();
			llOpen.getHitRect(rtllOpen);
			rtllOpen.left += rtBottom.left;
			rtllOpen.top += rtBottom.top;
			rtllOpen.right += rtBottom.left;
			rtllOpen.bottom += rtBottom.top;

			rtMenuNext = new Rect();
			ivNext.getHitRect(rtMenuNext);
			rtMenuNext.left += rtBottom.left;
			rtMenuNext.top += rtBottom.top;
			rtMenuNext.right += rtBottom.left;
			rtMenuNext.bottom += rtBottom.top;

			rtllNext = new Rect();
			llNext.getHitRect(rtllNext);
			rtllNext.left += rtBottom.left;
			rtllNext.top += rtBottom.top;
			rtllNext.right += rtBottom.left;
			rtllNext.bottom += rtBottom.top;

			rtMenuMain = new Rect();
			ivMain.getHitRect(rtMenuMain);
			rtMenuMain.left += rtBottom.left;
			rtMenuMain.top += rtBottom.top;
			rtMenuMain.right += rtBottom.left;
			rtMenuMain.bottom += rtBottom.top;

			rtllMain = new Rect();
			llMain.getHitRect(rtllMain);
			rtllMain.left += rtBottom.left;
			rtllMain.top += rtBottom.top;
			rtllMain.right += rtBottom.left;
			rtllMain.bottom += rtBottom.top;

			// The message and phone parts may sit deeper in the tree, so their drawing rectangles
			// are converted through every ancestor by offsetDescendantRectToMyCoords, not by a
			// single parent offset.
			if (bLockTargets)
			{
				rtMessage = new Rect();
				llMsgPart.getDrawingRect(rtMessage);
				offsetDescendantRectToMyCoords(llMsgPart, rtMessage);
				rtPhone = new Rect();
				llPhonePart.getDrawingRect(rtPhone);
				offsetDescendantRectToMyCoords(llPhonePart, rtPhone);
			}

			// Hit rectangles are in the rows' parent coordinates, the same coordinates View.layout
			// takes, so restoreAnswerPosition can pass them straight back.
			rtAnswer1 = new Rect();
			rlAnswer1.getHitRect(rtAnswer1);

			rtAnswer2 = new Rect();
			rlAnswer2.getHitRect(rtAnswer2);

			rtAnswer3 = new Rect();
			rlAnswer3.getHitRect(rtAnswer3);

			rtAnswer4 = new Rect();
			rlAnswer4.getHitRect(rtAnswer4);

			Log.i(TAG, "" + rtAnswer1.toString());

			// A first answer rectangle of all zeros means the rows are not laid out yet, so
			// another try is posted after REFRESH_MILISEC. Runs 1 to 9 may retry; run 10 does not,
			// which ends a round.
			if (rtAnswer1.left == 0 && rtAnswer1.right == 0
					&& rtAnswer1.top == 0 && rtAnswer1.bottom == 0
					&& nTryCalTimes <= 9)
			{
				Thread thread = new Thread()
				{
					@Override
					public void run()
					{
						try
						{
							sleep(REFRESH_MILISEC);
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
						}
						hGetMenuRect.sendEmptyMessage(0);
					}
				};
				thread.start();
			}

			bCalcFinish = true;
		}

	};

	private int nTryCalTimes = 0;

	public LayoutPracticeQstSelection(Context context)
	{
		super(context);
	}

	public LayoutPracticeQstSelection(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public LayoutPracticeQstSelection(Context context, AttributeSet attrs,
			int defStyle)
	{
		super(context, attrs, defStyle);
	}

	/**
	 * Null input or any type other than QUESTOIN_TYPE_SELECTION is ignored, and the question
	 * already shown stays; otherwise the question is stored and painted at once.
	 */
	public void setQuestion(QuestionBase q)
	{
		if (q != null
				&& q.getQuestionType() == WinnyUtils.QUESTOIN_TYPE_SELECTION)
		{
			qs = (QuestionSelection) q;
			renderInterface();
		}
	}

	/**
	 * Needed before user rating changes can broadcast ACTION_RATE_INFO; see mActivity.
	 */
	public void setMainActivity(Activity mAct)
	{
		mActivity = mAct;
	}

	public QuestionSelection getQuestion()
	{
		return qs;
	}

	public void setParentRect(Rect rt)
	{
		rtThis = rt;
	}

	/**
	 * Broadcasts ACTION_GET_ANSWER with the question's id, keyword, correct answer, type, vocab id
	 * and level, plus a new value from AppHelper.getGUID(). Requires qs to be set.
	 */
	private void clickToGetExplain(boolean isFromIcon)
	{
		String strGuid = AppHelper.getGUID();
		Intent in = new Intent(WinnyUtils.ACTION_GET_ANSWER);
		in.putExtra("guid", strGuid);
		in.putExtra("qid", qs.getID());
		in.putExtra("keyword", qs.getKeyWord());
		in.putExtra("correct_answer", qs.getCorrectAnswer());
		in.putExtra("qtype", qs.isSelectionWord());
		in.putExtra("vacab_id", qs.getVocab_id());
		in.putExtra("level_id", qs.getLevel_id());

		// True when the explain icon was clicked, false when the tap came from the switch zone
		// through checkForQuestionSwitch.
		in.putExtra("is_from_icon", isFromIcon);
		getContext().sendBroadcast(in);
	}

	/**
	 * The broadcast has no extras, so the receiver has to know which word is current.
	 */
	private void clickToPronounce()
	{
		Intent in = new Intent(WinnyUtils.ACTION_PRONOUNCE);
		getContext().sendBroadcast(in);
	}

	/**
	 * Looks up the child views, wires the listeners, loads the icon drawables, detects the lock
	 * layout and schedules the first geometry read. Every child except the message and phone parts
	 * is dereferenced right away, so each must exist in the inflated layout.
	 */
	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		LogUtils.LogdTest("onFinishInflate 1");
		rbImportance = (RatingBar) findViewById(R.id.rbar);
		flSwitchZone = (FrameLayout) findViewById(R.id.fl_switch_zone);
		flSwitchZone.setOnTouchListener(tlMain);
		ivExplain = (ImageView) findViewById(R.id.iv_explain);
		ivExplain.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				clickToGetExplain(true);
			}
		});
		ivPronounce = (ImageView) findViewById(R.id.iv_pronounce);
		ivPronounce.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				clickToPronounce();
			}
		});

		tvTag = (TextView) findViewById(R.id.tv_tag);
		// Acts only when fromUser is true. setRating calls from renderInterface, setRate,
		// checkForQuestionSwitch and the clamp below therefore neither save nor broadcast, and the
		// clamp does not re-enter this branch.
		rbImportance
				.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener()
				{

					@Override
					public void onRatingChanged(RatingBar ratingBar, float rating,
							boolean fromUser)
					{
						if (fromUser)
						{
							// A rating under 1 is raised to 1 before saving, so the stored score
							// is never below 1; (int) truncates, so a rating of 2.5 is saved as 2.
							if (rating < 1)
							{
								rbImportance.setRating(1);
								qs.setScore(1);
								CeUserVocabImportanceUtils
										.updateQuestionScore(qs);
							}
							else
							{
								qs.setScore((int) rating);
								CeUserVocabImportanceUtils
										.updateQuestionScore(qs);
							}

							// The switch uses the rating as the user set it, so dragging to 0
							// saves a score of 1 but checks LEVEL_START_0. For each level 0 to 3,
							// the first time it is chosen the flag is stored and the broadcast
							// goes out; later the return skips it. Ratings above 3 have no case
							// and always broadcast.
							if (mActivity != null)
							{
								switch ((int) rating)
								{
								case 0:
									if (!ConfigHelper
											.getAppConfig(
													mActivity
															.getApplicationContext())
											.getBoolean(
													"LEVEL_START_0",
													false))
									{
										ConfigHelper
												.getAppConfig(
														mActivity
																.getApplicationContext())
												.putObject(
														"LEVEL_START_0",
														true, true);
									}
									else
									{
										return;
									}
									break;
								case 1:
									if (!ConfigHelper
											.getAppConfig(
													mActivity
															.getApplicationContext())
											.getBoolean(
													"LEVEL_START_1",
													false))
									{
										ConfigHelper
												.getAppConfig(
														mActivity
																.getApplicationContext())
												.putObject(
														"LEVEL_START_1",
														true, true);
									}
									else
									{
										return;
									}
									break;
								case 2:
									if (!ConfigHelper
											.getAppConfig(
													mActivity
															.getApplicationContext())
											.getBoolean(
													"LEVEL_START_2",
													false))
									{
										ConfigHelper
												.getAppConfig(
														mActivity
																.getApplicationContext())
												.putObject(
														"LEVEL_START_2",
														true, true);
									}
									else
									{
										return;
									}
									break;
								case 3:
									if (!ConfigHelper
											.getAppConfig(
													mActivity
															.getApplicationContext())
											.getBoolean(
													"LEVEL_START_3",
													false))
									{
										ConfigHelper
												.getAppConfig(
														mActivity
																.getApplicationContext())
												.putObject(
														"LEVEL_START_3",
														true, true);
									}
									else
									{
										return;
									}
									break;
								}

								// The broadcast carries the truncated rating, not the clamped
								// score.
								String strGuid = AppHelper.getGUID();
								Intent in = new Intent(
										WinnyUtils.ACTION_RATE_INFO);
								in.putExtra("rate", (int) rating);
								in.putExtra("guid", strGuid);
								getContext().sendBroadcast(in);
							}

						}

					}
				});
		rlQuestion = (RelativeLayout) findViewById(R.id.rlQuestion);
		rlAnswer1 = (RelativeLayout) findViewById(R.id.rlAnswer1);
		rlAnswer2 = (RelativeLayout) findViewById(R.id.rlAnswer2);
		rlAnswer3 = (RelativeLayout) findViewById(R.id.rlAnswer3);
		rlAnswer4 = (RelativeLayout) findViewById(R.id.rlAnswer4);
		llBottom = (LinearLayout) findViewById(R.id.llBottom);

		rlAnswer1.setOnTouchListener(tl);
		rlAnswer2.setOnTouchListener(tl);
		rlAnswer3.setOnTouchListener(tl);
		rlAnswer4.setOnTouchListener(tl);

		tvQuestion = (TextView) findViewById(R.id.tvQuestion);
		tvOrder1 = (TextView) findViewById(R.id.tvOrder1);
		tvOrder2 = (TextView) findViewById(R.id.tvOrder2);
		tvOrder3 = (TextView) findViewById(R.id.tvOrder3);
		tvOrder4 = (TextView) findViewById(R.id.tvOrder4);

		tvAnswer1 = (TextView) findViewById(R.id.tvAnswer1);
		tvAnswer2 = (TextView) findViewById(R.id.tvAnswer2);
		tvAnswer3 = (TextView) findViewById(R.id.tvAnswer3);
		tvAnswer4 = (TextView) findViewById(R.id.tvAnswer4);

		rtAnswer1 = new Rect();
		rtAnswer2 = new Rect();
		rtAnswer3 = new Rect();
		rtAnswer4 = new Rect();

		Resources res = getResources();
		if (res != null)
		{
			daOpenNormal = res.getDrawable(R.drawable.menu_icon_open_gray);
			daOpenOver = res.getDrawable(R.drawable.menu_icon_open_blue);

			daNextNormal = res.getDrawable(R.drawable.menu_icon_next_gray);
			daNextOver = res.getDrawable(R.drawable.menu_icon_next_blue);

			daMainNormal = res.getDrawable(R.drawable.menu_icon_enter_gray);
			daMainOver = res.getDrawable(R.drawable.menu_icon_enter_blue);
		}

		ivOpen = (ImageView) findViewById(R.id.ivOpen);
		ivNext = (ImageView) findViewById(R.id.ivNext);
		ivMain = (ImageView) findViewById(R.id.ivMain);

		llOpen = (LinearLayout) findViewById(R.id.ll_open);
		llMain = (LinearLayout) findViewById(R.id.ll_main);
		llNext = (LinearLayout) findViewById(R.id.ll_next);

		// The open icon is hidden unless the lock parts are found just below; its container still
		// keeps a rectangle that checkItemHitResult tests.
		ivOpen.setVisibility(View.GONE);

		llMsgPart = (LinearLayout) findViewById(R.id.ll_message_part);
		llPhonePart = (LinearLayout) findViewById(R.id.ll_phone_part);
		if (llMsgPart != null && llPhonePart != null)
		{
			bLockTargets = true;
			ivOpen.setVisibility(View.VISIBLE);
			ivMessage = (ImageView) findViewById(R.id.iv_message);
			ivPhone = (ImageView) findViewById(R.id.iv_phone);
			daMsgNormal = res.getDrawable(R.drawable.menu_icon_message_gray);
			daMsgOver = res.getDrawable(R.drawable.menu_icon_message_blue);
			daPhoneNormal = res.getDrawable(R.drawable.menu_icon_phone_gray);
			daPhoneOver = res.getDrawable(R.drawable.menu_icon_phone_blue);
		}

		// At inflation the children have no size yet, so the first read of the rectangles waits
		// REFRESH_MILISEC on another thread and is then posted back to the UI thread.
		Thread thread = new Thread()
		{

			@Override
			public void run()
			{
				try
				{
					sleep(REFRESH_MILISEC);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				hGetMenuRect.sendEmptyMessage(0);
			}
		};
		thread.start();
	}

	/**
	 * Does nothing when qs is null. It uses views found in onFinishInflate, so it must run after
	 * inflation. Both branches set the same texts, fonts and rating; only the answered branch also
	 * colors the rows.
	 */
	public void renderInterface()
	{
		if (qs != null)
		{
			LogUtils.LogeTest("practice renderInterface");
			LogUtils.LogeTest("keyword:" + qs.getKeyWord() + " type:"
					+ qs.getType());

			ivExplain.setVisibility(View.VISIBLE);
			// The pronounce icon is shown only for a w_type of 2.
			if (qs.getW_type() == 2)
				ivPronounce.setVisibility(View.VISIBLE);
			else
				ivPronounce.setVisibility(View.GONE);

			tvTag.setVisibility(View.GONE);

			if (!qs.getAnsweredStatus())
			{
				tvQuestion.setTypeface(Typeface.createFromAsset(getContext()
						.getAssets(), "font/CrashingEnglishs.ttf"));
				tvQuestion.setText(qs.getQuestion());

				tvOrder1.setText("A");
				tvAnswer1.setTypeface(Typeface.createFromAsset(getContext()
						.getAssets(), "font/CrashingEnglishs.ttf"));
				tvAnswer1.setText(qs.getAnswerA());

				tvOrder2.setText("B");
				tvAnswer2.setTypeface(Typeface.createFromAsset(getContext()
						.getAssets(), "font/CrashingEnglishs.ttf"));
				tvAnswer2.setText(qs.getAnswerB());

				tvOrder3.setText("C");
				tvAnswer3.setTypeface(Typeface.createFromAsset(getContext()
						.getAssets(), "font/CrashingEnglishs.ttf"));
				tvAnswer3.setText(qs.getAnswerC());

				tvOrder4.setText("D");
				tvAnswer4.setTypeface(Typeface.createFromAsset(getContext()
						.getAssets(), "font/CrashingEnglishs.ttf"));
				tvAnswer4.setText(qs.getAnswerD());

				rbImportance.setRating(qs.getScore());

			}
			else
			{
				tvQuestion.setTypeface(Typeface.createFromAsset(getContext()
						.getAssets(), "font/CrashingEnglishs.ttf"));
				tvQuestion.setText(qs.getQuestion());

				tvOrder1.setText("A");
				tvAnswer1.setTypeface(Typeface.createFromAsset(getContext()
						.getAssets(), "font/CrashingEnglishs.ttf"));
				tvAnswer1.setText(qs.getAnswerA());

				tvOrder2.setText("B");
				tvAnswer2.setTypeface(Typeface.createFromAsset(getContext()
						.getAssets(), "font/CrashingEnglishs.ttf"));
				tvAnswer2.setText(qs.getAnswerB());

				tvOrder3.setText("C");
				tvAnswer3.setTypeface(Typeface.createFromAsset(getContext()
						.getAssets(), "font/CrashingEnglishs.ttf"));
				tvAnswer3.setText(qs.getAnswerC());

				tvOrder4.setText("D");
				tvAnswer4.setTypeface(Typeface.createFromAsset(getContext()
						.getAssets(), "font/CrashingEnglishs.ttf"));
				tvAnswer4.setText(qs.getAnswerD());

				rbImportance.setRating(qs.getScore());

				// Answers are matched by text, not by letter. When the choice is correct, only the
				// first row whose text matches turns green. Otherwise the chosen row turns red and
				// the correct row green; for example, choosing B when C is correct gives B red and
				// C green.
				if (qs.getChooseAnswer().equals(qs.getCorrectAnswer()))
				{
					if (qs.getAnswerA().equals(qs.getChooseAnswer()))
					{
						tvOrder1.setTextColor(Color.GREEN);
						tvAnswer1.setTextColor(Color.GREEN);
					}
					else if (qs.getAnswerB().equals(qs.getChooseAnswer()))
					{
						tvOrder2.setTextColor(Color.GREEN);
						tvAnswer2.setTextColor(Color.GREEN);
					}
					else if (qs.getAnswerC().equals(qs.getChooseAnswer()))
					{
						tvOrder3.setTextColor(Color.GREEN);
						tvAnswer3.setTextColor(Color.GREEN);
					}
					else if (qs.getAnswerD().equals(qs.getChooseAnswer()))
					{
						tvOrder4.setTextColor(Color.GREEN);
						tvAnswer4.setTextColor(Color.GREEN);
					}
				}
				else
				{
					if (qs.getAnswerA().equals(qs.getChooseAnswer()))
					{
						tvOrder1.setTextColor(Color.RED);
						tvAnswer1.setTextColor(Color.RED);
					}

					// Each correct-answer check runs after the chosen-answer check for the same
					// row, so green wins if both texts match.
					if (qs.getAnswerA().equals(qs.getCorrectAnswer()))
					{
						tvOrder1.setTextColor(Color.GREEN);
						tvAnswer1.setTextColor(Color.GREEN);
					}

					if (qs.getAnswerB().equals(qs.getChooseAnswer()))
					{
						tvOrder2.setTextColor(Color.RED);
						tvAnswer2.setTextColor(Color.RED);
					}

					if (qs.getAnswerB().equals(qs.getCorrectAnswer()))
					{
						tvOrder2.setTextColor(Color.GREEN);
						tvAnswer2.setTextColor(Color.GREEN);
					}

					if (qs.getAnswerC().equals(qs.getChooseAnswer()))
					{
						tvOrder3.setTextColor(Color.RED);
						tvAnswer3.setTextColor(Color.RED);
					}

					if (qs.getAnswerC().equals(qs.getCorrectAnswer()))
					{
						tvOrder3.setTextColor(Color.GREEN);
						tvAnswer3.setTextColor(Color.GREEN);
					}

					if (qs.getAnswerD().equals(qs.getChooseAnswer()))
					{
						tvOrder4.setTextColor(Color.RED);
						tvAnswer4.setTextColor(Color.RED);
					}

					if (qs.getAnswerD().equals(qs.getCorrectAnswer()))
					{
						tvOrder4.setTextColor(Color.GREEN);
						tvAnswer4.setTextColor(Color.GREEN);
					}
				}
			}

			// Leads to onLayout, which starts a new geometry read if the rows still have no size.
			requestLayout();
		}
	}

	/**
	 * While the first answer rectangle is all zeros, each layout pass resets the try counter and
	 * starts another round of geometry reads. Then the pass either consumes bAllowRefresh,
	 * skipping child placement once, or lays out normally.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		if (rtAnswer1.left == 0 && rtAnswer1.right == 0 && rtAnswer1.top == 0
				&& rtAnswer1.bottom == 0)
		{
			nTryCalTimes = 0;
			Thread thread = new Thread()
			{

				@Override
				public void run()
				{
					try
					{
						sleep(REFRESH_MILISEC);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
					hGetMenuRect.sendEmptyMessage(0);
				}
			};
			thread.start();
		}

		if (bAllowRefresh == false)
		{
			bAllowRefresh = true;
		}
		else
		{
			super.onLayout(changed, l, t, r, b);
		}
	}

	/**
	 * Sets the bar from code, so the rating listener sees fromUser false; nothing is saved or
	 * broadcast.
	 */
	public void setRate(int nRate)
	{
		if (rbImportance != null)
		{
			rbImportance.setRating(nRate);
		}
	}

	/**
	 * Raw screen positions of the down and up events on the switch zone, compared by
	 * checkForQuestionSwitch.
	 */
	private Point ptSwitchPre = new Point();
	private Point ptSwitchNext = new Point();
	/**
	 * Returning true on ACTION_DOWN is what makes the zone receive the rest of the gesture. A
	 * press held longer than 400 ms is dropped without any action.
	 */
	public OnTouchListener tlMain = new OnTouchListener()
	{

		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			boolean ret = false;
			int ea = event.getAction();

			switch (ea)
			{
			case MotionEvent.ACTION_DOWN:
				lSwitchPre = new Date().getTime();
				ptSwitchPre.x = (int) event.getRawX();
				ptSwitchPre.y = (int) event.getRawY();
				ret = true;
				break;
			case MotionEvent.ACTION_UP:
				ptSwitchNext.x = (int) event.getRawX();
				ptSwitchNext.y = (int) event.getRawY();
				long lSwitchCur = new Date().getTime();
				if (lSwitchCur - lSwitchPre <= 400)
				{
					checkForQuestionSwitch();
				}
				break;
			}
			return ret;
		}
	};

	/**
	 * Uses the down and up points stored by tlMain, so it must run only after a full down–up pair.
	 */
	private void checkForQuestionSwitch()
	{
		// a short movement counts as a tap, otherwise as a swipe
		int xBias = ptSwitchNext.x - ptSwitchPre.x;
		int yBias = ptSwitchNext.y - ptSwitchPre.y;
		// The 100-pixel limit is in raw screen pixels and applies to each axis separately.
		if (Math.abs(xBias) <= 100 && Math.abs(yBias) <= 100)
		{
			clickToGetExplain(false);
		}
		else
		{
			// Ties count as vertical. Example: dx 30, dy 120 is a downward swipe that raises a
			// rating of 2 to 3; dx -150, dy 40 is a leftward swipe that sends
			// ACTION_SWITCH_QUESTION_NEXT.
			if (Math.abs(yBias) >= Math.abs(xBias))
			{
				if (yBias > 0)
				{
					float f = rbImportance.getRating();
					// Swipes move the rating by one within 1 to 3 and save it directly, with no
					// ACTION_RATE_INFO broadcast, because setRating from code does not reach the
					// listener's user branch.
					if (f < 3)
					{
						int rate = (int) f + 1;
						rbImportance.setRating(rate);
						qs.setScore(rate);
						CeUserVocabImportanceUtils.updateQuestionScore(qs);
					}
				}
				else
				{
					float f = rbImportance.getRating();
					if (f > 1)
					{
						int rate = (int) f - 1;
						rbImportance.setRating(rate);
						qs.setScore(rate);
						CeUserVocabImportanceUtils.updateQuestionScore(qs);
					}
				}
			}
			else
			{
				LogUtils.LogdTest("左右滑动");
				// A leftward swipe (negative x movement) asks for the next question; a rightward
				// one asks for the previous question.
				if (xBias < 0)
				{
					String strGuid = AppHelper.getGUID();
					Intent in = new Intent(
							WinnyUtils.ACTION_SWITCH_QUESTION_NEXT);
					in.putExtra("guid", strGuid);
					getContext().sendBroadcast(in);
				}
				else
				{
					String strGuid = AppHelper.getGUID();
					Intent in = new Intent(
							WinnyUtils.ACTION_SWITCH_QUESTION_LAST);
					in.putExtra("guid", strGuid);
					getContext().sendBroadcast(in);
				}
			}
		}
	}

	/**
	 * Shared by all four answer rows. It returns true only for ACTION_DOWN, which is enough to
	 * keep receiving the move and up events of that gesture.
	 */
	public OnTouchListener tl = new OnTouchListener()
	{

		@Override
		public boolean onTouch(View v, MotionEvent event)
		{

			boolean ret = false;

			int ea = event.getAction();

			// Before hGetMenuRect has run, the rows have no home rectangles to snap back to, so
			// every touch is ignored.
			if (bCalcFinish)
			{
				switch (ea)
				{
				case MotionEvent.ACTION_DOWN:
					handleOnTouchDown(v, event);
					ret = true;
					break;
				case MotionEvent.ACTION_MOVE:
					handleOnTouchMove(v, event);
					break;
				case MotionEvent.ACTION_UP:
					handleOnTouchUp(v, event);
					break;
				}
			}

			return ret;
		}
	};

	/**
	 * Records the start point, nudges the row one pixel right and up, and brings it to the front
	 * of its parent so it draws above the other rows while dragged.
	 */
	private boolean handleOnTouchDown(View v, MotionEvent event)
	{
		lastX = (int) event.getRawX();// 获取触摸事件触摸位置的原始X坐标
		lastY = (int) event.getRawY();

		v.layout(1 + v.getLeft(), -1 + v.getTop(), 1 + v.getRight(),
				-1 + v.getBottom());
		v.getParent().bringChildToFront(v);

		return true;
	};

	/**
	 * Moves the row by the finger's movement since the previous event, keeping its size. Example:
	 * lastX 300 and raw x 320 give dx 20, so a row spanning 10 to 400 moves to 30 to 420. It then
	 * updates the highlighted zone.
	 */
	private boolean handleOnTouchMove(View v, MotionEvent event)
	{

		int dx = (int) event.getRawX() - lastX;
		int dy = (int) event.getRawY() - lastY;

		int l = v.getLeft() + dx;
		int b = v.getBottom() + dy;
		int r = v.getRight() + dx;
		int t = v.getTop() + dy;

		v.layout(l, t, r, b);

		lastX = (int) event.getRawX();// 获取触摸事件触摸位置的原始X坐标
		lastY = (int) event.getRawY();

		v.postInvalidate();

		int nState = checkItemHitResult(v, event);
		setMenuState(nState);

		return true;
	}

	private boolean handleOnTouchUp(View v, MotionEvent event)
	{

		// The zone is decided from the release point alone, so it can differ from the last
		// highlighted icon if the finger moved between events.
		int nState = checkItemHitResult(v, event);
		boolean bCorrect = getTestResult(v);
		String strSelectAnswer = getSelectAnswer(v);
		String strGuid = AppHelper.getGUID();
		
		// Every zone sends the same set of extras under its own action; qtype and selection_type
		// both carry isSelectionWord. On a hit the row stays where it was dropped and its icon
		// stays highlighted.
		switch (nState)
		{
		case OVER_STATE_OPEN:
			Intent inOpen = new Intent(WinnyUtils.ACTION_CRASHING_SL_OPEN);
			inOpen.putExtra("result", bCorrect);
			inOpen.putExtra("sel_answer", strSelectAnswer);
			inOpen.putExtra("qid", qs.getID());
			inOpen.putExtra("selection_type", qs.isSelectionWord());
			inOpen.putExtra("is_new", qs.getSelectionNew());
			inOpen.putExtra("level", qs.getLevel());
			inOpen.putExtra("qtype", qs.isSelectionWord());
			inOpen.putExtra("score", qs.getScore());
			inOpen.putExtra("q_tag", qs.getTag());
			inOpen.putExtra("q_keyword", qs.getKeyWord());
			inOpen.putExtra("question", qs.getQuestion());
			inOpen.putExtra("answera", qs.getAnswerA());
			inOpen.putExtra("answerb", qs.getAnswerB());
			inOpen.putExtra("answerc", qs.getAnswerC());
			inOpen.putExtra("answerd", qs.getAnswerD());
			inOpen.putExtra("correct_answer", qs.getCorrectAnswer());
			inOpen.putExtra("guid", strGuid);
			inOpen.putExtra("answered", qs.getAnsweredStatus());

			getContext().sendBroadcast(inOpen);

			break;
		case OVER_STATE_NEXT:
			Intent inNext = new Intent(WinnyUtils.ACTION_CRASHING_SL_NEXT);
			inNext.putExtra("result", bCorrect);
			inNext.putExtra("sel_answer", strSelectAnswer);
			inNext.putExtra("qid", qs.getID());
			inNext.putExtra("selection_type", qs.isSelectionWord());
			inNext.putExtra("is_new", qs.getSelectionNew());
			inNext.putExtra("level", qs.getLevel());
			inNext.putExtra("qtype", qs.isSelectionWord());
			inNext.putExtra("score", qs.getScore());
			inNext.putExtra("q_tag", qs.getTag());
			inNext.putExtra("q_keyword", qs.getKeyWord());
			inNext.putExtra("question", qs.getQuestion());
			inNext.putExtra("answera", qs.getAnswerA());
			inNext.putExtra("answerb", qs.getAnswerB());
			inNext.putExtra("answerc", qs.getAnswerC());
			inNext.putExtra("answerd", qs.getAnswerD());
			inNext.putExtra("correct_answer", qs.getCorrectAnswer());
			inNext.putExtra("guid", strGuid);
			inNext.putExtra("answered", qs.getAnsweredStatus());

			// The correctness is written into the question only for its first answer, and before
			// the broadcast, so receivers of ACTION_CRASHING_SL_NEXT can see it.
			if (qs.getAnsweredStatus() == false)
			{
				LogUtils.LogeTest("un answer Question. set Answer Correct:"
						+ bCorrect);
				qs.setAnswerCorrect(bCorrect);
			}
			getContext().sendBroadcast(inNext);

			break;
		case OVER_STATE_MAIN:
			Intent inMain = new Intent(WinnyUtils.ACTION_CRASHING_SL_MAIN);
			inMain.putExtra("result", bCorrect);
			inMain.putExtra("sel_answer", strSelectAnswer);
			inMain.putExtra("qid", qs.getID());
			inMain.putExtra("selection_type", qs.isSelectionWord());
			inMain.putExtra("is_new", qs.getSelectionNew());
			inMain.putExtra("level", qs.getLevel());
			inMain.putExtra("qtype", qs.isSelectionWord());
			inMain.putExtra("score", qs.getScore());
			inMain.putExtra("q_tag", qs.getTag());
			inMain.putExtra("q_keyword", qs.getKeyWord());
			inMain.putExtra("question", qs.getQuestion());
			inMain.putExtra("answera", qs.getAnswerA());
			inMain.putExtra("answerb", qs.getAnswerB());
			inMain.putExtra("answerc", qs.getAnswerC());
			inMain.putExtra("answerd", qs.getAnswerD());
			inMain.putExtra("correct_answer", qs.getCorrectAnswer());
			inMain.putExtra("guid", strGuid);
			inMain.putExtra("answered", qs.getAnsweredStatus());

			getContext().sendBroadcast(inMain);

			break;
		case OVER_STATE_MESSAGE:
			Intent inMessage = new Intent(WinnyUtils.ACTION_CRASHING_SL_MESSAGE);
			inMessage.putExtra("result", bCorrect);
			inMessage.putExtra("sel_answer", strSelectAnswer);
			inMessage.putExtra("qid", qs.getID());
			inMessage.putExtra("selection_type", qs.isSelectionWord());
			inMessage.putExtra("is_new", qs.getSelectionNew());
			inMessage.putExtra("level", qs.getLevel());
			inMessage.putExtra("qtype", qs.isSelectionWord());
			inMessage.putExtra("score", qs.getScore());
			inMessage.putExtra("q_tag", qs.getTag());
			inMessage.putExtra("q_keyword", qs.getKeyWord());
			inMessage.putExtra("question", qs.getQuestion());
			inMessage.putExtra("answera", qs.getAnswerA());
			inMessage.putExtra("answerb", qs.getAnswerB());
			inMessage.putExtra("answerc", qs.getAnswerC());
			inMessage.putExtra("answerd", qs.getAnswerD());
			inMessage.putExtra("correct_answer", qs.getCorrectAnswer());
			inMessage.putExtra("guid", strGuid);
			inMessage.putExtra("answered", qs.getAnsweredStatus());

			getContext().sendBroadcast(inMessage);

			break;
		case OVER_STATE_PHONE:
			Intent inPhone = new Intent(WinnyUtils.ACTION_CRASHING_SL_PHONE);
			inPhone.putExtra("result", bCorrect);
			inPhone.putExtra("sel_answer", strSelectAnswer);
			inPhone.putExtra("qid", qs.getID());
			inPhone.putExtra("selection_type", qs.isSelectionWord());
			inPhone.putExtra("is_new", qs.getSelectionNew());
			inPhone.putExtra("level", qs.getLevel());
			inPhone.putExtra("qtype", qs.isSelectionWord());
			inPhone.putExtra("score", qs.getScore());
			inPhone.putExtra("q_tag", qs.getTag());
			inPhone.putExtra("q_keyword", qs.getKeyWord());
			inPhone.putExtra("question", qs.getQuestion());
			inPhone.putExtra("answera", qs.getAnswerA());
			inPhone.putExtra("answerb", qs.getAnswerB());
			inPhone.putExtra("answerc", qs.getAnswerC());
			inPhone.putExtra("answerd", qs.getAnswerD());
			inPhone.putExtra("correct_answer", qs.getCorrectAnswer());
			inPhone.putExtra("guid", strGuid);
			inPhone.putExtra("answered", qs.getAnsweredStatus());

			getContext().sendBroadcast(inPhone);

			break;
		// A miss clears the highlight and puts the row back at its recorded home rectangle.
		case OVER_STATE_NULL:
			setMenuState(OVER_STATE_NULL);
			restoreAnswerPosition(v);
			break;
		}

		return true;
	}

	/**
	 * Compares the correct answer's text with the text behind the dragged row, which is identified
	 * by view id; any other id gives false.
	 */
	private boolean getTestResult(View v)
	{
		switch (v.getId())
		{
		case R.id.rlAnswer1:
			if (qs.getCorrectAnswer().equals(qs.getAnswerA()))
				return true;
			break;
		case R.id.rlAnswer2:
			if (qs.getCorrectAnswer().equals(qs.getAnswerB()))
				return true;
			break;
		case R.id.rlAnswer3:
			if (qs.getCorrectAnswer().equals(qs.getAnswerC()))
				return true;
			break;
		case R.id.rlAnswer4:
			if (qs.getCorrectAnswer().equals(qs.getAnswerD()))
				return true;
			break;
		}

		return false;
	}

	/**
	 * Maps the dragged row's view id to answer A, B, C or D and returns that answer's text.
	 */
	private String getSelectAnswer(View v)
	{
		String answer = "";
		switch (v.getId())
		{
		case R.id.rlAnswer1:
			answer = qs.getAnswerA();
			break;
		case R.id.rlAnswer2:
			answer = qs.getAnswerB();
			break;
		case R.id.rlAnswer3:
			answer = qs.getAnswerC();
			break;
		case R.id.rlAnswer4:
			answer = qs.getAnswerD();
			break;
		}

		return answer;
	}

	/**
	 * Returns the first zone that contains the touch point, checked in the order open, message,
	 * phone, next, main.
	 */
	private int checkItemHitResult(View v, MotionEvent event)
	{
		int ret = OVER_STATE_NULL;

		// getX and getY are relative to the dragged row. Adding its left and top gives the point
		// in the row's parent coordinates. Example: a touch at (50,20) in a row at (30,690) gives
		// (80,710), inside the next zone (40,700)-(90,760).
		int nX = (int) event.getX();
		int nY = (int) event.getY();

		nX += v.getLeft();
		nY += v.getTop();

		// These stay null until hGetMenuRect has run, and until then every point counts as a miss.
		if (rtllMain != null && rtllNext != null && rtllOpen != null)
		{
			// Without the lock targets a drop over the open zone is treated as no target, and it is
			// checked first.
			if (rtllOpen.contains(nX, nY))
			{
				ret = OVER_STATE_NULL;
				if (bLockTargets)
					ret = OVER_STATE_OPEN;
			}
			else if (bLockTargets && rtMessage.contains(nX, nY))
			{
				ret = OVER_STATE_MESSAGE;
			}
			else if (bLockTargets && rtPhone.contains(nX, nY))
			{
				ret = OVER_STATE_PHONE;
			}
			else if (rtllNext.contains(nX, nY))
			{
				ret = OVER_STATE_NEXT;
			}
			else if (rtllMain.contains(nX, nY))
			{
				ret = OVER_STATE_MAIN;
			}
		}

		return ret;
	}

	/**
	 * Repaints the stored question each time the view is attached; with no question set, nothing
	 * changes.
	 */
	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();

		Log.i(TAG, "onAttachedToWindow");

		rlThis = this;
		renderInterface();

	}

	/**
	 * Grays the icon of the zone left and turns the icon of the zone entered blue. Example: moving
	 * from NEXT to MAIN sets ivNext gray and ivMain blue, then stores MAIN.
	 */
	private void setMenuState(int nCurState)
	{
		// Returning early keeps repeated move events over the same zone from redrawing the icon or
		// blocking a layout pass.
		if (nCurState == nOverState)
		{
			return;
		}

		switch (nOverState)
		{
		case OVER_STATE_NULL:
			break;
		case OVER_STATE_OPEN:
			ivOpen.setImageDrawable(daOpenNormal);
			ivOpen.postInvalidate();
			bAllowRefresh = false;
			break;
		case OVER_STATE_NEXT:
			ivNext.setImageDrawable(daNextNormal);
			ivNext.postInvalidate();
			bAllowRefresh = false;
			break;
		case OVER_STATE_MAIN:
			ivMain.setImageDrawable(daMainNormal);
			ivMain.postInvalidate();
			bAllowRefresh = false;
			break;
		case OVER_STATE_MESSAGE:
			ivMessage.setImageDrawable(daMsgNormal);
			ivMessage.postInvalidate();
			bAllowRefresh = false;
			break;
		case OVER_STATE_PHONE:
			ivPhone.setImageDrawable(daPhoneNormal);
			ivPhone.postInvalidate();
			bAllowRefresh = false;
			break;
		}

		// Stored between the two switches so the second one lights up the new zone.
		nOverState = nCurState;

		switch (nOverState)
		{
		case OVER_STATE_NULL:
			break;
		case OVER_STATE_OPEN:
			ivOpen.setImageDrawable(daOpenOver);
			ivOpen.postInvalidate();
			bAllowRefresh = false;
			break;
		case OVER_STATE_NEXT:
			ivNext.setImageDrawable(daNextOver);
			ivNext.postInvalidate();
			bAllowRefresh = false;
			break;
		case OVER_STATE_MAIN:
			ivMain.setImageDrawable(daMainOver);
			ivMain.postInvalidate();
			bAllowRefresh = false;
			break;
		case OVER_STATE_MESSAGE:
			ivMessage.setImageDrawable(daMsgOver);
			ivMessage.postInvalidate();
			bAllowRefresh = false;
			break;
		case OVER_STATE_PHONE:
			ivPhone.setImageDrawable(daPhoneOver);
			ivPhone.postInvalidate();
			bAllowRefresh = false;
			break;
		}
	}

	/**
	 * Puts the dragged row back at the rectangle recorded by hGetMenuRect; a null view is logged
	 * and ignored, and an unknown id leaves the view where it is.
	 */
	private void restoreAnswerPosition(View v)
	{
		if (v == null)
		{
			Log.i(TAG, "v is null");
			return;
		}
		switch (v.getId())
		{
		case R.id.rlAnswer1:
			Log.i(TAG, rtAnswer1.toString());
			v.layout(rtAnswer1.left, rtAnswer1.top, rtAnswer1.right,
					rtAnswer1.bottom);
			break;
		case R.id.rlAnswer2:
			Log.i(TAG, rtAnswer1.toString());
			v.layout(rtAnswer2.left, rtAnswer2.top, rtAnswer2.right,
					rtAnswer2.bottom);
			break;
		case R.id.rlAnswer3:
			Log.i(TAG, rtAnswer1.toString());
			v.layout(rtAnswer3.left, rtAnswer3.top, rtAnswer3.right,
					rtAnswer3.bottom);
			break;
		case R.id.rlAnswer4:
			Log.i(TAG, rtAnswer1.toString());
			v.layout(rtAnswer4.left, rtAnswer4.top, rtAnswer4.right,
					rtAnswer4.bottom);
			break;
		default:
			Log.i(TAG, "unknown v id");
			break;
		}
	}
}
