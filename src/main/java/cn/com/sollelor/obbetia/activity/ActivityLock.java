/*
 * Question screen that swallows the back key, closes system dialogs on focus changes and lets the
 * user drag an answer row. onCreate binds the views, attaches one shared touch listener to the
 * four answer rows, fills an in-memory list of five questions and registers a receiver for three
 * app broadcasts. A random question is inflated into flDown when Next is pressed or a NEXT
 * broadcast arrives, while an OPEN broadcast closes the screen. Drag state lives in lastX, lastY,
 * dragView and mDragBitmap: a down event creates it, move events shift it and an up event clears
 * it.
 */
package cn.com.sollelor.obbetia.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.sollelor.obbetia.R;
import cn.com.sollelor.obbetia.WinnyUtils;
import cn.com.sollelor.obbetia.app.AppContext;
import cn.com.sollelor.obbetia.app.ConfigHelper;
import cn.com.sollelor.obbetia.question.QuestionBase;
import cn.com.sollelor.obbetia.question.QuestionSelection;
import cn.com.sollelor.obbetia.utils.LogUtils;
import cn.com.sollelor.obbetia.view.LayoutPracticeQstSelection;

import java.util.ArrayList;

public class ActivityLock extends Activity implements View.OnClickListener {
	
	public static final int OVER_STATE_NULL = 0;
	public static final int OVER_STATE_OPEN = 1;
	public static final int OVER_STATE_NEXT = 2;
	public static final int OVER_STATE_MAIN = 3;
	
	/**
	 * Extra width in pixels for the dragged copy: the bitmap is scaled by (w + 24) / w, so a 240
	 * px row gives 264 / 240 = 1.1 and becomes 264 px wide.
	 */
	private static final float DRAG_SCALE = 24.0F;
	
	/**
	 * Filled once by initQuestion in onCreate; getNewQuestion relies on it being non-empty.
	 */
	private ArrayList<QuestionBase> listQuestion = new ArrayList<QuestionBase>();
	
	private FrameLayout flDown = null;
	private LinearLayout llMain = null;
	private LayoutPracticeQstSelection lqs = null;
	private QuestionBase qbCurrent = null;
	private Button btnNext = null;
	
	private Rect rtDown = null;
	private Rect rtMain = null;
	private Bitmap mDragBitmap = null;
	private ImageView dragView = null;
	
	/**
	 * Raw screen coordinates of the last handled touch event; each move adds the difference to
	 * dragView and then stores the new point, so every step moves only by its own delta.
	 */
	private int lastX = 0;
	private int lastY = 0;	
	
	private ImageView ivOpen = null;
	private ImageView ivMain = null;
	private ImageView ivNext = null;
	private LinearLayout llBottom = null;
	
	
	private LinearLayout llQuestion = null;
	private LinearLayout llAnswerA = null;
	private LinearLayout llAnswerB = null;
	private LinearLayout llAnswerC = null;
	private LinearLayout llAnswerD = null;
	private TextView tvOrder1 = null;
	private TextView tvOrder2 = null;
	private TextView tvOrder3 = null;
	private TextView tvOrder4 = null;
	private TextView tvAnswer1 = null;
	private TextView tvAnswer2 = null;
	private TextView tvAnswer3 = null;
	private TextView tvAnswer4 = null;
	
	/**
	 * Created and registered in onCreate, then unregistered and cleared in onDestroy.
	 */
	private BroadcastReceiver mBroadcastReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.LogeTest("ScreenLock onCreate");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.screen_lock_new);
		
		btnNext = (Button)findViewById(R.id.btnNext);
		btnNext.setOnClickListener(this);
		
		flDown = (FrameLayout)findViewById(R.id.flDown);
		llMain = (LinearLayout)findViewById(R.id.llMain);
		llBottom = (LinearLayout)findViewById(R.id.ll_bottom);
		
		ivOpen = (ImageView)findViewById(R.id.iv_open);
		ivMain = (ImageView)findViewById(R.id.iv_main);
		ivNext = (ImageView)findViewById(R.id.iv_next);
		
		llQuestion = (LinearLayout)findViewById(R.id.ll_question);
		llAnswerA = (LinearLayout)findViewById(R.id.ll_answer_1);
		llAnswerB = (LinearLayout)findViewById(R.id.ll_answer_2);
		llAnswerC = (LinearLayout)findViewById(R.id.ll_answer_3);
		llAnswerD = (LinearLayout)findViewById(R.id.ll_answer_4);
		
		llAnswerA.setOnTouchListener(tl);
		llAnswerB.setOnTouchListener(tl);
		llAnswerC.setOnTouchListener(tl);
		llAnswerD.setOnTouchListener(tl);
		
		// Questions are loaded before the receiver is registered because a NEXT broadcast calls
		// loadQuestion, which picks from this list.
		initQuestion();
		initBroastcastReceiver();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		LogUtils.LogeTest("Activity onWindowFocusChanged");
		// Each focus change broadcasts ACTION_CLOSE_SYSTEM_DIALOGS, asking open system dialogs to
		// close, then schedules initWindowType 100 ms later on the decor view.
		this.sendBroadcast( new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		(getWindow().getDecorView()).postDelayed(new Runnable() {
			@Override
			public void run() {
				initWindowType();
			}
		}, 100);
	}
	
	private void initWindowType() {
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		LogUtils.LogeTest("ActivityLock onStart");
	}
	
	private void loadQuestion() {
		// Only selection-type questions get a view; for any other type flDown keeps its previous
		// content.
		qbCurrent = getNewQuestion();
		
		if(qbCurrent.getQuestionType() == WinnyUtils.QUESTOIN_TYPE_SELECTION) {
			// Inflated with a null parent and added after removeAllViews, so flDown holds just
			// this one question layout.
			lqs = (LayoutPracticeQstSelection) getLayoutInflater().inflate(R.layout.main_sub_selection, null);
			lqs.setQuestion(qbCurrent);
			lqs.setParentRect(rtDown);
			flDown.removeAllViews();
			flDown.addView(lqs);
		}
	}
	
	public QuestionBase getNewQuestion() {
		// Picks an index in [0, nLen): with five questions and Math.random() returning 0.73, 0.73
		// * 5 = 3.65 truncates to 3. An empty list would make get throw IndexOutOfBoundsException,
		// and the same question can come up twice in a row.
		int nLen = listQuestion.size();
		int nPos = (int) (Math.random() * nLen);
		return listQuestion.get(nPos);
	}
	
	@Override
	protected void onDestroy() {
		// Unregistering here pairs with the registration in onCreate so the receiver does not
		// outlive the activity.
		uninitBroadcastReceiver();
		LogUtils.LogeTest("ScreenLock onDestroy");
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// true means the key is consumed: the back case only breaks with res still true, so back
		// never closes this screen.
		boolean res = true;
		int nKeyCode = event.getKeyCode();
		
		LogUtils.LogeTest("Activity onKeyDown:"+nKeyCode);
		
		switch (nKeyCode) {
			case KeyEvent.KEYCODE_BACK:
				break;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
			case KeyEvent.KEYCODE_VOLUME_UP:
				// volume keys are swallowed unless enabled in settings
				if("false".equals(AppContext.getInstance().getProperty(ConfigHelper.IS_LOCK_ENABLE_VOLUME, "false"))) {
					break;
				}
			// Reached by every other key and, by fall-through, by volume keys whenever the stored
			// setting is not the exact string "false".
			default:
				res = super.onKeyDown(keyCode, event);
				break;
		}
		
		return res;
  	}
	
	/**
	 * One listener shared by all four answer rows. It returns true for down and up, and for moves
	 * while a drag view exists, so the row keeps getting the gesture; moves with no drag view and
	 * any other action return false.
	 */
	public View.OnTouchListener tl = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			boolean result = false;
			
            switch (action) {
	            case MotionEvent.ACTION_DOWN:
	            	result = handleOnTouchDown(v, event);
	                break;
	                
	            case MotionEvent.ACTION_MOVE:
	            	if(dragView != null) {
	            		result = handleOnTouchMove(v, event);
	            	}
	                break;
	                
	            case MotionEvent.ACTION_UP:
	            	result = handleOnTouchUp(v, event);
	            	break;
	        }

			return result;
		}
	};
	
	private boolean handleOnTouchDown(View v, MotionEvent event) {
		// The start point is recorded for every row, but only the row whose id matches llAnswerA
		// gets a drag copy.
		lastX = (int) event.getRawX();
		lastY = (int) event.getRawY();
		
		if(v.getId() == llAnswerA.getId()) {
			LogUtils.LogeTest("AnswerA down:" + v.getLeft() + " " + v.getTop() + " " + v.getRight() + " " + v.getBottom());
			
			v.clearFocus();
			v.setPressed(false);
	        
			v.willNotCacheDrawing();
			// The drawing cache must be enabled for buildDrawingCache and getDrawingCache to
			// produce the bitmap copied below.
			v.setWillNotCacheDrawing(false);
			
			// Reset the drawing cache background color to fully transparent
			// for the duration of this operation
			int color = v.getDrawingCacheBackgroundColor();
			v.setDrawingCacheBackgroundColor(0);
			
			// A cache built with a non-zero background colour is discarded so the rebuilt one uses
			// the transparent background set above.
			if (color != 0) {
				v.destroyDrawingCache();
			}
			v.buildDrawingCache();
			Bitmap cache = v.getDrawingCache();

			int width = cache.getWidth();
			int height = cache.getHeight();
			Matrix matrix = new Matrix();
			float w = v.getWidth();
			float s = (w + DRAG_SCALE) / w;
			matrix.setScale(s, s);
			
			// createBitmap with the matrix makes a new scaled bitmap, so the copy does not depend
			// on the view's cache afterwards.
			mDragBitmap = Bitmap.createBitmap(cache, 0, 0, width, height, matrix, true);

			// The real row is hidden while its copy moves and made visible again on up.
			llAnswerA.setVisibility(View.INVISIBLE);
			
			dragView = new ImageView(getApplicationContext());
			dragView.setImageBitmap(mDragBitmap);
			dragView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			flDown.addView(dragView);
			// The copy is placed at the row's bounds shifted one pixel right and one pixel up.
			dragView.layout(v.getLeft() + 1, v.getTop() - 1, v.getRight() + 1, v.getBottom() - 1);
			
			// Brought to the front so it draws above the question layout inside flDown.
			flDown.bringChildToFront(dragView);
			LogUtils.LogeTest("handleOnTouchDown Left:" + dragView.getLeft() + " Top:" + dragView.getTop());
		}
		
		return true;
	}
	
	private boolean handleOnTouchMove(View v, MotionEvent event) {
		if(v.getId() == llAnswerA.getId()) {
			LogUtils.LogeTest("handleOnTouchMove on AnswerA");
		}
		
		LogUtils.LogeTest("handleOnTouchMove Left:" + dragView.getLeft() + " Top:" + dragView.getTop());
		// Delta from the previous event: with lastX 100 and raw X 112, dx is 12, so left and right
		// both shift by 12 and the view keeps its size.
		int dx = (int)event.getRawX() - lastX;
        int dy = (int)event.getRawY() - lastY;
        
        if(dragView != null) {
        	int left = dragView.getLeft() + dx;
        	int bottom = dragView.getBottom() + dy;
        	int right = dragView.getRight() + dx;
        	int top = dragView.getTop() + dy;
        	dragView.layout(left, top, right, bottom);
        	
        	lastX = (int)event.getRawX();
        	lastY = (int)event.getRawY();
        }
        
		return true;
	}
	
	private boolean handleOnTouchUp(View v, MotionEvent event) {
		// Clears the drag whichever row is lifted, and re-shows llAnswerA even when no drag was
		// started.
		if(dragView != null) {
			flDown.removeView(dragView);
			dragView = null;
		}
		llAnswerA.setVisibility(View.VISIBLE);
		return true;
	}
	
	private boolean getTestResult(View v) {
		return false;
	}
	
	private int checkItemHitResult(View v, MotionEvent event) {
		return 0;
	}

	private void uninitBroadcastReceiver() {
		if(mBroadcastReceiver != null) {
			unregisterReceiver(mBroadcastReceiver);
			mBroadcastReceiver = null;
		}
	}
	
	private void initBroastcastReceiver() {
		mBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				
				if (WinnyUtils.ACTION_CRASHING_SL_OPEN.equals(action)) {
					// Expects extras holding result and qid, which are only logged before the
					// screen closes; a broadcast without extras would throw NullPointerException
					// here.
					boolean bCorrect = intent.getExtras().getBoolean("result");
					String strQid = intent.getExtras().getString("qid");
					Log.i("WINNY", "ACTION_CRASHING_SL_OPEN:" + bCorrect
							+ ", ID:" + strQid);
					ActivityLock.this.finish();
				} else if (WinnyUtils.ACTION_CRASHING_SL_NEXT.equals(action)) {
					boolean bCorrect = intent.getExtras().getBoolean("result");
					String strQid = intent.getExtras().getString("qid");
					Log.i("WINNY", "ACTION_CRASHING_SL_NEXT:" + bCorrect
							+ ", ID:" + strQid);
					// NEXT replaces the question the same way the Next button does.
					loadQuestion();
				} else if (WinnyUtils.ACTION_CRASHING_SL_MAIN.equals(action)) {
				}
			}
		};

		// MAIN is registered as well, but its branch above does nothing.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(WinnyUtils.ACTION_CRASHING_SL_OPEN);
		intentFilter.addAction(WinnyUtils.ACTION_CRASHING_SL_MAIN);
		intentFilter.addAction(WinnyUtils.ACTION_CRASHING_SL_NEXT);
		registerReceiver(mBroadcastReceiver, intentFilter);
	}
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
	
	private void initQuestion() {
		// Five fixed selection questions; each correct answer is given as text equal to one of its
		// four choices.
		QuestionSelection qc = new QuestionSelection();
		qc.setQuestion("Which is our capital?");
		qc.setAnswerA("Hangzhou");
		qc.setAnswerB("Fuzhou");
		qc.setAnswerC("Beijing");
		qc.setAnswerD("shanghai");
		qc.setCorrectAnswer("Beijing");
		listQuestion.add(qc);
		
		QuestionSelection qc1 = new QuestionSelection();
		qc1.setQuestion("What color is you favorite color?");
		qc1.setAnswerA("blue");
		qc1.setAnswerB("yellow");
		qc1.setAnswerC("white");
		qc1.setAnswerD("gray");
		qc1.setCorrectAnswer("gray");
		listQuestion.add(qc1);
		
		QuestionSelection qc2 = new QuestionSelection();
		qc2.setQuestion("in which country, your can get everything you want?");
		qc2.setAnswerA("china");
		qc2.setAnswerB("japan");
		qc2.setAnswerC("hongkong");
		qc2.setAnswerD("shanghai");
		qc2.setCorrectAnswer("japan");
		listQuestion.add(qc2);
		
		QuestionSelection qc3 = new QuestionSelection();
		qc3.setQuestion("when does RPC china build up?");
		qc3.setAnswerA("1949");
		qc3.setAnswerB("1939");
		qc3.setAnswerC("1951");
		qc3.setAnswerD("1950");
		qc3.setCorrectAnswer("1949");
		listQuestion.add(qc3);
		
		QuestionSelection qc4 = new QuestionSelection();
		qc4.setQuestion("what _____ you want to do ");
		qc4.setAnswerA("do");
		qc4.setAnswerB("does");
		qc4.setAnswerC("is");
		qc4.setAnswerD("are");
		qc4.setCorrectAnswer("do");
		listQuestion.add(qc4);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		// Draws a new random question, which may be the one already shown.
		case R.id.btnNext:
			loadQuestion();
			break;
		default:
			break;
		}
	}
	
}
