/*
 * Shows a practice question over the keyguard and drives it almost entirely through broadcasts
 * handled by one receiver, which initView registers and onDestroy unregisters. Most actions carry
 * a "guid" extra that is compared with strGUID, and a broadcast whose guid equals strGUID is
 * ignored. Answer broadcasts record the result in the counters, mArrAnswer, the saved train record
 * and updateTrainScore, and then either load the next question into flDown or finish and open
 * another screen. Up to ten answered questions are kept in lstAnsweredQuestion and can be browsed
 * through nCurQPos, where -1 means the live question. New questions come from the preload first
 * and then from the database, and the first preload runs on a worker thread 2 s after initView.
 */
package cn.com.sollelor.obbetia;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.sollelor.obbetia.activity.ObbeTiaActivity;
import cn.com.sollelor.obbetia.api.QQWeiboHelper;
import cn.com.sollelor.obbetia.api.WeiboSendHelper;
import cn.com.sollelor.obbetia.bean.AppConstants;
import cn.com.sollelor.obbetia.bean.RecordStat;
import cn.com.sollelor.obbetia.db.extend.utils.CeUserTrainRecordUtils;
import cn.com.sollelor.obbetia.question.QuestionBase;
import cn.com.sollelor.obbetia.question.QuestionSelection;
import cn.com.sollelor.obbetia.utils.AppHelper;
import cn.com.sollelor.obbetia.utils.LogUtils;
import cn.com.sollelor.obbetia.utils.MemeryUtil;
import cn.com.sollelor.obbetia.view.LayoutPracticeQstSelection;
import cn.com.sollelor.obbetia.view.SpinnerQuickAction;

import com.umeng.analytics.MobclickAgent;

import java.util.Date;

public class ScreenLock extends ScreenLockBase{
	private static String TAG = "ScreenLock";
	
	public final static int SIZE_PRELOAD = 5;
	
	private BroadcastReceiver mBroadcastReceiver;	
	private LayoutPracticeQstSelection lqs = null;
	
	private Button btnNext = null;
	
	/**
	 * Set only when a NEXT broadcast carries a result that has not yet been recorded; it holds the
	 * correctness of the question that is then moved into qbPre.
	 */
	private boolean bPreCorrect = false;
	/**
	 * Selected answer copied onto qbPre in the same NEXT branch that sets bPreCorrect.
	 */
	private String strPreChoose = "";

	/**
	 * Guards the pre-draw listener so hGetRect gets its message once per activity instance, even
	 * though onPreDraw runs before every frame.
	 */
	private boolean mCalc = false;

	/**
	 * super.onClick runs first, so base-class handling happens for every view; the switch only
	 * adds one MobclickAgent event per share or challenge button id, and any other id gets no
	 * event.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
		case R.id.btn_showoff:
			MobclickAgent.onEvent(this, "show_current_model_to_sina");
			break;
		case R.id.btn_challenge:
			MobclickAgent.onEvent(this, "challenge_friend_use_model");
			break;
		case R.id.btn_showoff_single:
			MobclickAgent.onEvent(this, "show_topic_to_sina");
			break;
		case R.id.btn_challenge_single:
			MobclickAgent.onEvent(this, "challenge_friend_use_topic");
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This window flag lets the activity's window appear above the keyguard without unlocking
		// the device.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		LogUtils.LogeTest("ScreenLock onCreate");
	}

	/**
	 * requestWindowFeature must come before setContentView or Android throws; super.initView is
	 * then called with screen_lock already set as content, and only after that are the receiver
	 * and listener attached.
	 */
	protected void initView() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.screen_lock);
		super.initView();
		initBroastcastReceiver();
		
    	// View sizes are only final once layout has run, so the pre-draw callback is the first
    	// point where measuring is possible; it triggers hGetRect exactly once through mCalc.
    	ViewTreeObserver vto = linear_locker_background.getViewTreeObserver();
    	vto.addOnPreDrawListener(
    		    new ViewTreeObserver.OnPreDrawListener() {
    		        public boolean onPreDraw() {
    		        	if(!mCalc){
    		        		mCalc = true;
    		        		hGetRect.sendEmptyMessage(0);
    		        	}
    		            // Returning true lets the frame draw; returning false would cancel
    		            // drawing.
    		            return true;
    		        }
    		    });
		
		// Preloading runs off the UI thread after a 2000 ms sleep; if the thread is interrupted
		// during the sleep, preloadQuestion is skipped and only a stack trace is printed.
		new Thread(new Runnable(){
			public void run(){
				try {
					Thread.sleep(2000);
					preloadQuestion();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Runs on both gaining and losing focus, each time broadcasting ACTION_CLOSE_SYSTEM_DIALOGS,
	 * so a system dialog that takes focus is closed and the lock screen stays usable.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		Log.i(TAG, "onWindowFocusChanged");
		/**
		 * 当系统dialog出现的时候，让锁屏的系统dialog消失，我们的锁屏程序还能正常使用
		 */
		sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		/**
		 * 延时100ms执行一次获取window的类型
		 */
	    getWindow().getDecorView().postDelayed(new Runnable() {
			public void run() {
				initWindowType();
			}
		}, 100);
	}

	private void initWindowType() {
	}

	protected void onStart() {
		super.onStart();
		Log.i(TAG, "onStart");
				
	}
	
	/**
	 * Picks the next live question in this order: preloaded question, then one from the database,
	 * then the previous qbCurrent if both give null. Only selection-type questions get a freshly
	 * inflated LayoutPracticeQstSelection that replaces everything in flDown; other types leave
	 * the old view in place.
	 */
	protected void loadQuestion(){
		LogUtils.LogBind("loadQuestion");
		QuestionBase qPre = qbCurrent;
		QuestionBase qbLoaded = getPreloadQuestion();
		if(qbLoaded != null)
			qbCurrent = qbLoaded;
		else{
			qbCurrent = getNewQuestionFromDB();
			if(qbCurrent == null)
				LogUtils.LogdTest("loadQuestion:null");
			else
				LogUtils.LogdTest("loadQuestion:"+qbCurrent.getQuestion());
		}
		// Falling back to qPre keeps qbCurrent non-null whenever it was non-null before the call,
		// so the same question stays on screen.
		if(qbCurrent == null)
			qbCurrent = qPre;
		
		LogUtils.LogBind("loadQuestion 1:"+qbCurrent.getQuestion()+" level_id:"+qbCurrent.getLevel_id()+" vocab_id:"+qbCurrent.getVocab_id());
		
		if(qbCurrent.getQuestionType() == WinnyUtils.QUESTOIN_TYPE_SELECTION){
			LogUtils.LogBind("Mem Unused:"+MemeryUtil.getmem_UNUSED(getApplicationContext())+" Total:"+MemeryUtil.getmem_TOLAL());
			// A new view is inflated for every question instead of reusing lqs, so any state kept
			// inside the old view is dropped.
			lqs = (LayoutPracticeQstSelection)getLayoutInflater().inflate(R.layout.main_sub_selection, null);

			LogUtils.LogBind("show new Question");
			lqs.setQuestion(qbCurrent);
			lqs.setMainActivity(this);
			lqs.setParentRect(rtDown);
			flDown.removeAllViews();
			flDown.addView(lqs);
            // With the screen off, the method returns before the voice is queued and before
            // bDelayVoice is cleared, so a pending delay flag carries over to the next call.
            if(!isScreenOn()){
            	return;
            }
            if(qbCurrent != null && qbCurrent.getQuestion_type() == 1){
                // bDelayVoice is set by the NEXT and SWITCH_NEXT handlers after they queue a voice
                // for a type-0 question; in that case this question's voice is posted DELAY_LEN
                // later instead of at once. Both branches send the same message and differ only in
                // timing.
                if(bDelayVoice){
                	Message msg = new Message();
                	msg.what = MSG_PLAY_VOICE_DELAY_EN;
                	msg.obj = qbCurrent;
	    	  		sendActivityMessageDelayed(msg, DELAY_LEN);
	    	  	}else{
	    	  		Message msg = new Message();
                	msg.what = MSG_PLAY_VOICE_DELAY_EN;
                	msg.obj = qbCurrent;
	    	  		sendActivityMessage(msg);
	    	  	}
             }
        }
		// Cleared after each completed load, so the delay applies to at most one following
		// question.
		bDelayVoice = false;
	}
	
	/**
	 * BACK is consumed by returning true without calling super, so the back key cannot close the
	 * lock screen; every other key goes to the base class.
	 */
	public boolean onKeyDown(int keyCode,KeyEvent event){
		int nKeyCode = event.getKeyCode();
		boolean bRet;
		switch(nKeyCode){
		case KeyEvent.KEYCODE_BACK:
			bRet = true;
			break;
		default:
			 bRet = super.onKeyDown(keyCode, event);
			 break;
		}
		return bRet;
	}
	
	/**
	 * The receiver is unregistered before super.onDestroy so no broadcast reaches a destroyed
	 * activity.
	 */
	protected void onDestroy() {
		uninitBroadcastReceiver();
		LogUtils.LogeTest("ScreenLock onDestroy");
		super.onDestroy();
	}
	
	/**
	 * Nulling the field makes a second call a no-op; unregisterReceiver on a receiver that is not
	 * registered throws IllegalArgumentException.
	 */
	private void uninitBroadcastReceiver(){
		if(mBroadcastReceiver != null){
			unregisterReceiver(mBroadcastReceiver);
			mBroadcastReceiver = null;
		}
	}

	/**
	 * One receiver serves every action in the filter and runs on the main thread, so its handlers
	 * can touch the views directly.
	 */
	private void initBroastcastReceiver(){
		mBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// The day check compares Date.getDate(), the day of the month; for example, dtPre
				// on the 31st and a screen-on on the 1st differ, so rsToday is reloaded. A first
				// screen-on sets dtPre to now, so nothing is reloaded then.
				if (action.equals(Intent.ACTION_SCREEN_ON)) {					
					Date dtCur = new Date();
					if(dtPre == null){
						dtPre = dtCur;					
					}
					if(dtCur.getDate() != dtPre.getDate()){
						dtPre = dtCur;
						rsToday = CeUserTrainRecordUtils.getTodayTrainInfo();
					}
					updateStatInfo();
				}else if(action.equals("action.broadcast.footmark")){
					LogUtils.LogdTest(action+" Received");
					if(ivSign.getVisibility() != View.VISIBLE)
						ivSign.setVisibility(View.VISIBLE);
					int nType = intent.getIntExtra("fm_type", AppConstants.FMTYPE_FOOT);
					switch(nType){
					case AppConstants.FMTYPE_FOOT:
						ivSign.setImageResource(R.drawable.item_mark_foot);
						break;
					case AppConstants.FMTYPE_LIKE:
						ivSign.setImageResource(R.drawable.item_mark_like);
						break;
					case AppConstants.FMTYPE_MSG:
						ivSign.setImageResource(R.drawable.item_mark_comment);
						break;
					}
				}else if(WinnyUtils.ACTION_CRASHING_SL_OPEN.equals(action)){
					String strRecvGUID = intent.getStringExtra("guid");
					if(!strGUID.equals(strRecvGUID)){
						boolean bAnswered = intent.getExtras().getBoolean("answered");
						boolean bCorrect = intent.getExtras().getBoolean("result");
						String strSelAnswer = intent.getExtras().getString("sel_answer");
						intent.getExtras().getString("qid");
						int nQtype = intent.getExtras().getInt("qtype");
						intent.getExtras().getInt("selection_type");
						intent.getExtras().getInt("is_new");
						intent.getExtras().getInt("level");
						intent.getExtras().getInt("score");
						intent.getExtras().getString("q_tag");
						intent.getExtras().getString("q_keyword");
						intent.getExtras().getString("question");
						intent.getExtras().getString("answera");
						intent.getExtras().getString("answerb");
						intent.getExtras().getString("answerc");
						intent.getExtras().getString("answerd");
						String strCorrectAnswer = intent.getExtras().getString("correct_answer");
						// "answered" true means the result was already stored elsewhere, so only
						// the toast, finish and broadcasts follow.
						if(!bAnswered){
							rsToday.nTotal++;
				            mArrAnswer.add(bCorrect);
				            LogUtils.LogBind("IsCorrect:"+bCorrect+" Choose:"+strSelAnswer);
				            qbCurrent.setChooseAnswer(strSelAnswer);
				            qbCurrent.setAnswerCorrect(bCorrect);
                            CeUserTrainRecordUtils.saveCeUserTrainRecord((QuestionSelection)qbCurrent);
				            LogUtils.LogBind("Qtype:"+nQtype);
				            updateTrainScore(nQtype,bCorrect);
						}
						// strGUID is updated before finish so a repeat of this broadcast with the
						// same guid is skipped.
						strGUID = strRecvGUID;
						finish();
						
						if(bCorrect)
							Toast.makeText(getApplicationContext(), "恭喜你，答对了", Toast.LENGTH_SHORT).show();
						else
							Toast.makeText(getApplicationContext(), "答错了，真可惜。正确答案:"+strCorrectAnswer, Toast.LENGTH_LONG).show();
					}

					// These refresh and sync broadcasts are sent for every OPEN intent, including
					// one whose guid matched and was skipped above.
					Intent inOpen = new Intent("action.statlist.refresh");
					inOpen.putExtra("guid", AppHelper.getGUID());
					sendBroadcast(inOpen);
					
					Intent in = new Intent("obbetia.record.sync");
					sendBroadcast(in);
				}else if(WinnyUtils.ACTION_CRASHING_SL_PHONE.equals(action)){
					String strRecvGUID = intent.getStringExtra("guid");
					if(!strGUID.equals(strRecvGUID)){
						boolean bAnswered = intent.getExtras().getBoolean("answered");
						boolean bCorrect = intent.getExtras().getBoolean("result");
						String strSelAnswer = intent.getExtras().getString("sel_answer");
						intent.getExtras().getString("qid");
						int nQtype = intent.getExtras().getInt("qtype");
						intent.getExtras().getInt("selection_type");
						intent.getExtras().getInt("is_new");
						intent.getExtras().getInt("level");
						intent.getExtras().getInt("score");
						intent.getExtras().getString("q_tag");
						intent.getExtras().getString("q_keyword");
						intent.getExtras().getString("question");
						intent.getExtras().getString("answera");
						intent.getExtras().getString("answerb");
						intent.getExtras().getString("answerc");
						intent.getExtras().getString("answerd");
						String strCorrectAnswer = intent.getExtras().getString("correct_answer");
						if(!bAnswered){
				            mArrAnswer.add(bCorrect);
				            LogUtils.LogBind("1 IsCorrect:"+bCorrect+" Choose:"+strSelAnswer);
				            qbCurrent.setChooseAnswer(strSelAnswer);
				            qbCurrent.setAnswerCorrect(bCorrect);
                            CeUserTrainRecordUtils.saveCeUserTrainRecord((QuestionSelection)qbCurrent);
                            updateTrainScore(nQtype,bCorrect);

						}
						if(bCorrect)
							Toast.makeText(getApplicationContext(), "恭喜你，答对了", Toast.LENGTH_SHORT).show();
						else{
							Toast.makeText(getApplicationContext(), "答错了，真可惜。正确答案:"+strCorrectAnswer, Toast.LENGTH_LONG).show();
						}
						
						Intent in = new Intent();
						// ACTION_CALL_BUTTON opens the dial screen; FLAG_ACTIVITY_NEW_TASK starts
						// it in its own task apart from the lock screen's.
						in.setAction(Intent.ACTION_CALL_BUTTON);
						in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						ScreenLock.this.startActivity(in);
				
						strGUID = strRecvGUID;
						ScreenLock.this.finish();
						Intent in1 = new Intent("obbetia.record.sync");
						sendBroadcast(in1);
					}
				}else if(WinnyUtils.ACTION_CRASHING_SL_MESSAGE.equals(action)){
					String strRecvGUID = intent.getStringExtra("guid");
					if(!strGUID.equals(strRecvGUID)){
						boolean bAnswered = intent.getExtras().getBoolean("answered");
						boolean bCorrect = intent.getExtras().getBoolean("result");
						String strSelAnswer = intent.getExtras().getString("sel_answer");
						intent.getExtras().getString("qid");
						int nQtype = intent.getExtras().getInt("qtype");
						intent.getExtras().getInt("selection_type");
						intent.getExtras().getInt("is_new");
						intent.getExtras().getInt("level");
						intent.getExtras().getInt("score");
						intent.getExtras().getString("q_tag");
						intent.getExtras().getString("q_keyword");
						intent.getExtras().getString("question");
						intent.getExtras().getString("answera");
						intent.getExtras().getString("answerb");
						intent.getExtras().getString("answerc");
						intent.getExtras().getString("answerd");
						String strCorrectAnswer = intent.getExtras().getString("correct_answer");
						if(!bAnswered){
				            mArrAnswer.add(bCorrect);
				            LogUtils.LogBind("2 IsCorrect:"+bCorrect+" Choose:"+strSelAnswer);
				            qbCurrent.setChooseAnswer(strSelAnswer);
				            qbCurrent.setAnswerCorrect(bCorrect);
                            CeUserTrainRecordUtils.saveCeUserTrainRecord((QuestionSelection)qbCurrent);
                            updateTrainScore(nQtype,bCorrect);
				            
						}
						if(bCorrect)
							Toast.makeText(getApplicationContext(), "恭喜你，答对了", Toast.LENGTH_SHORT).show();
						else{
							Toast.makeText(getApplicationContext(), "答错了，真可惜。正确答案:"+strCorrectAnswer, Toast.LENGTH_LONG).show();
						}
						LogUtils.LogeTest("open message box");
						Intent in=new Intent(Intent.ACTION_MAIN);
					    in.addCategory(Intent.CATEGORY_DEFAULT);
					    in.setType("vnd.android-dir/mms-sms");
					    in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK );
					    startActivity(in);
		
		
						strGUID = strRecvGUID;
						finish();
						
						Intent in1 = new Intent("obbetia.record.sync");
						sendBroadcast(in1);
					}
				}else if(WinnyUtils.ACTION_CRASHING_SL_NEXT.equals(action)){
					String strRecvGUID = intent.getStringExtra("guid");
					
					if(!strGUID.equals(strRecvGUID)){
						boolean bAnswered = intent.getExtras().getBoolean("answered");
						boolean bCorrect = intent.getExtras().getBoolean("result");
						String strSelAnswer = intent.getExtras().getString("sel_answer");
						intent.getExtras().getString("qid");
						int nQtype = intent.getExtras().getInt("qtype");
						intent.getExtras().getInt("selection_type");
						intent.getExtras().getInt("is_new");
						intent.getExtras().getInt("level");
						intent.getExtras().getInt("score");
						intent.getExtras().getString("q_tag");
						intent.getExtras().getString("q_keyword");
						intent.getExtras().getString("question");
						intent.getExtras().getString("answera");
						intent.getExtras().getString("answerb");
						intent.getExtras().getString("answerc");
						intent.getExtras().getString("answerd");
						String strCorrectAnswer = intent.getExtras().getString("correct_answer");
						if(bAnswered){
							strGUID = strRecvGUID;
							// Leaving from anywhere but the newest history entry also points qbPre
							// at that newest entry; in both cases nCurQPos returns to -1, the live
							// position.
							if(nCurQPos != lstAnsweredQuestion.size()-1){
								nCurQPos = -1;
								loadQuestion();
								QuestionBase qb = lstAnsweredQuestion.get(lstAnsweredQuestion.size()-1);
								if(qb != null)
									qbPre = qb;									
							}else{
								nCurQPos = -1;
								loadQuestion();
							}
						}else{
							bPreCorrect = bCorrect;
							qbPre = qbCurrent;
							strPreChoose = strSelAnswer;
							qbPre.setChooseAnswer(strPreChoose);
							qbPre.setAnsweredStatus(true);
							// History is capped at ten: with ten entries the oldest (index 0) is
							// removed before the add, so the size stays 10; with 3 entries the
							// list just grows to 4.
							if(lstAnsweredQuestion.size() >= 10){
								lstAnsweredQuestion.remove(0);
								lstAnsweredQuestion.add(qbPre);
							}
							else
								lstAnsweredQuestion.add(qbPre);
							if(bCorrect){
								nCorrectCount++;
								rsToday.nRight++;
							}else{
								nWrongCount++;
								rsToday.nWrong++;
								
								// tNotice is created once and reused, so each new text replaces
								// the previous toast's content; it is shown 200 px below the top.
								if(tNotice == null){
									tNotice = Toast.makeText(getApplicationContext(), "答案", Toast.LENGTH_SHORT);
								}
								tNotice.setGravity(Gravity.TOP, 0, 200);
								tNotice.setText("正确答案:\n"+strCorrectAnswer);
								tNotice.setDuration(Toast.LENGTH_LONG);
								tNotice.show();		
							}
							nCount++;
							rsToday.nTotal++;
							// A type-0 question's voice is queued now and bDelayVoice is set, so
							// loadQuestion below posts the next question's voice DELAY_LEN later.
							if(qbCurrent.getQuestion_type() == 0){
								Message msg = new Message();
			                	msg.what = MSG_PLAY_VOICE_DELAY_EN;
			                	msg.obj = qbCurrent;
			    	  			sendActivityMessage(msg);
			    	  			bDelayVoice = true;
							}
							
				            // The result is saved here, before loadQuestion, because loadQuestion
				            // replaces qbCurrent with the next question.
				            mArrAnswer.add(bCorrect);
				            LogUtils.LogBind("3 IsCorrect:"+bCorrect+" Choose:"+strSelAnswer);
				            qbCurrent.setChooseAnswer(strSelAnswer);
				            qbCurrent.setAnswerCorrect(bCorrect);
                            CeUserTrainRecordUtils.saveCeUserTrainRecord((QuestionSelection)qbCurrent);
                            updateTrainScore(nQtype,bCorrect);
				            
							playRewardAnimation(bCorrect);
							
							updateStatInfo();
							loadQuestion();
				
							// strGUID is set only after the whole sequence, so the duplicate check
							// covers the unanswered branch as well.
							strGUID = strRecvGUID;
						}
					}
				}else if(WinnyUtils.ACTION_CRASHING_SL_MAIN.equals(action)){
					String strRecvGUID = intent.getStringExtra("guid");
					if(!strGUID.equals(strRecvGUID)){
						boolean bAnswered = intent.getExtras().getBoolean("answered");
						boolean bCorrect = intent.getExtras().getBoolean("result");
						String strSelAnswer = intent.getExtras().getString("sel_answer");
						intent.getExtras().getString("qid");
						int nQtype = intent.getExtras().getInt("qtype");
						intent.getExtras().getInt("selection_type");
						intent.getExtras().getInt("is_new");
						intent.getExtras().getInt("level");
						intent.getExtras().getInt("score");
						intent.getExtras().getString("q_tag");
						intent.getExtras().getString("q_keyword");
						intent.getExtras().getString("question");
						intent.getExtras().getString("answera");
						intent.getExtras().getString("answerb");
						intent.getExtras().getString("answerc");
						intent.getExtras().getString("answerd");
						String strCorrectAnswer = intent.getExtras().getString("correct_answer");
						if(!bAnswered){
							rsToday.nTotal++;
				            mArrAnswer.add(bCorrect);
				            LogUtils.LogBind("4 IsCorrect:"+bCorrect+" Choose:"+strSelAnswer);
				            qbCurrent.setChooseAnswer(strSelAnswer);
				            qbCurrent.setAnswerCorrect(bCorrect);
                            CeUserTrainRecordUtils.saveCeUserTrainRecord((QuestionSelection)qbCurrent);
                            updateTrainScore(nQtype,bCorrect);

						}
						strGUID = strRecvGUID;
						finish();
						if(bCorrect)
							Toast.makeText(getApplicationContext(), "恭喜你，答对了", Toast.LENGTH_SHORT).show();
						else{
							Toast.makeText(getApplicationContext(), "答错了，真可惜。正确答案:"+strCorrectAnswer, Toast.LENGTH_SHORT).show();
						}
						
						Intent in = new Intent(getApplicationContext(), ObbeTiaActivity.class);
						startActivity(in);
					}
					Intent inOpen = new Intent("action.statlist.refresh");
					inOpen.putExtra("guid", AppHelper.getGUID());
					sendBroadcast(inOpen);
					
					Intent in = new Intent("obbetia.record.sync");
					sendBroadcast(in);
				}else if(WinnyUtils.ACTION_RATE_CHANGE_INDLG.equals(action)){
					String strRecvGUID = intent.getStringExtra("guid");
					if(!strGUID.equals(strRecvGUID)){
						int nRate = intent.getIntExtra("rate", 2);
						lqs.setRate(nRate);
					}
				}else if(WinnyUtils.ACTION_RATE_INFO.equals(action)){
					String strRecvGUID = intent.getStringExtra("guid");
					if(!strGUID.equals(strRecvGUID)){
						int nRate = intent.getExtras().getInt("rate");
						if(tNotice == null){
							tNotice = Toast.makeText(getApplicationContext(), "难度等级", Toast.LENGTH_SHORT);
						}
						tNotice.setGravity(Gravity.TOP, 0, 200);
						switch(nRate){
						case 0:
							tNotice.setText("这道题的难度系数被设为0星，此题再也不会出现");
							break;
						case 1:
							tNotice.setText("这道题的难度系数被设为1星，此题出现概率相对较低");
							break;
						case 2:
							tNotice.setText("这道题的难度系数被设为2星，此题出现概率中等");
							break;
						case 3:
							tNotice.setText("这道题的难度系数被设为3星，此题出现概率相对较高");
							break;
						default:
							return;
						}
						tNotice.setDuration(Toast.LENGTH_LONG);
						tNotice.show();						
						strGUID = strRecvGUID;
					}
				}else if(WinnyUtils.ACTION_GET_ANSWER.equals(action)){
					String strRecvGUID = intent.getStringExtra("guid");
					if(!strGUID.equals(strRecvGUID)){
						boolean isFromIcon = intent.getBooleanExtra("is_from_icon", false);
						showExplainDlg(isFromIcon);
					}
				}else if(WinnyUtils.ACTION_SWITCH_QUESTION_LAST.equals(action)){
					String strRecvGUID = intent.getStringExtra("guid");
					if(!strGUID.equals(strRecvGUID)){
						if(nCurQPos == -1){
							nCurQPos = lstAnsweredQuestion.size()-1;
							loadAnsweredQuestion(nCurQPos);
						}else{
							if(nCurQPos > 0){
								nCurQPos--;
								loadAnsweredQuestion(nCurQPos);
							}else{
								Toast.makeText(getApplicationContext(), "我们只保存最近十条的训练纪录,你已到第一条", Toast.LENGTH_LONG).show();
							}
						}
					}
				}else if(WinnyUtils.ACTION_SWITCH_QUESTION_NEXT.equals(action)){
					String strRecvGUID = intent.getStringExtra("guid");
					if(!strGUID.equals(strRecvGUID)){
						if(nCurQPos != -1 && nCurQPos < lstAnsweredQuestion.size()-1){	
							nCurQPos++;
							loadAnsweredQuestion(nCurQPos);
						}else{
							nCurQPos = -1;
							// qbCurrent here is the question on screen, either a history entry or
							// the live one, and its voice is queued before loadQuestion replaces
							// it.
							if(qbCurrent.getQuestion_type() == 0){
								Message msg = new Message();
			                	msg.what = MSG_PLAY_VOICE_DELAY_EN;
			                	msg.obj = qbCurrent;
			    	  			sendActivityMessage(msg);
			    	  			bDelayVoice = true;
							}
							loadQuestion();
						}
					}					
				}else if(WinnyUtils.ACTION_PRONOUNCE.equals(action)){
					playVoice();
				}
			}
		};
				
		// The filter lists every action handled above plus ACTION_SCREEN_OFF.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(WinnyUtils.ACTION_CRASHING_SL_OPEN);
		intentFilter.addAction(WinnyUtils.ACTION_CRASHING_SL_MAIN);
		intentFilter.addAction(WinnyUtils.ACTION_CRASHING_SL_NEXT);
		intentFilter.addAction(WinnyUtils.ACTION_CRASHING_SL_MESSAGE);
		intentFilter.addAction(WinnyUtils.ACTION_CRASHING_SL_PHONE);
		
		intentFilter.addAction(WinnyUtils.ACTION_RATE_INFO);
		intentFilter.addAction(WinnyUtils.ACTION_RATE_CHANGE_INDLG);
		intentFilter.addAction(WinnyUtils.ACTION_SWITCH_QUESTION_LAST);
		intentFilter.addAction(WinnyUtils.ACTION_SWITCH_QUESTION_NEXT);
		intentFilter.addAction(WinnyUtils.ACTION_GET_ANSWER);
		
		intentFilter.addAction(WinnyUtils.ACTION_PRONOUNCE);
		intentFilter.addAction(Intent.ACTION_SCREEN_ON);
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		intentFilter.addAction("action.broadcast.footmark");
		// From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED, so broadcasts from
		// other apps are not delivered while system broadcasts such as SCREEN_ON still are; older
		// versions register without flags.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mBroadcastReceiver, intentFilter);
		}
	}

	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	protected void onResume() {
		super.onResume();
		// MobclickAgent.onResume here and onPause in onPause bracket the session that the
		// analytics library measures for this activity.
		MobclickAgent.onResume(this);
		LogUtils.LogeTest("ScreenLock OnResume");
	}

	protected void onStop() {
		super.onStop();
		LogUtils.LogeTest("ScreenLock onStop");
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

	}
	
	/**
	 * Shows a history entry. An index outside the list is a no-op. Only selection-type entries are
	 * shown, and they also become qbCurrent, so later answer and rate broadcasts act on that
	 * entry; other types leave both the view and qbCurrent unchanged.
	 */
	protected void loadAnsweredQuestion(int nIndex){
		LogUtils.LogTempTest("loadAnsweredQuestion");
		if(nIndex < 0 || nIndex >= lstAnsweredQuestion.size())
			return;
		QuestionBase qb = lstAnsweredQuestion.get(nIndex);
		if(qb.getQuestionType() == WinnyUtils.QUESTOIN_TYPE_SELECTION){			
			lqs = (LayoutPracticeQstSelection)getLayoutInflater().inflate(R.layout.main_sub_selection, null);
			qbCurrent = qb;
			lqs.setQuestion(qb);
			lqs.setMainActivity(this);
			lqs.setParentRect(rtDown);
			flDown.removeAllViews();
			flDown.addView(lqs);
        }
	}

      /**
       * 调用微博客户端进行最少需要文字的微博发送
       */
      private void sendWeibo(int type, String theme, String title,String content) {
          // A new helper is made for each send; text-only sending needs this activity as the
          // Context.
          WeiboSendHelper mHelper = new WeiboSendHelper();
          mHelper.sendWeiboOnlyText(type, this, theme, title, content);
      }

      /**
       * When the helper reports the app installed, a list dialog offers the targets from
       * share_type_array: position 0 calls sendWeibo, position 1 shares only content, and every
       * click, including other positions, closes the dialog. Without the app, sendWeibo is called
       * straight away with no dialog.
       */
      private void showShareListDialog(final int type, final String theme,final String title,final String content)
      {
            boolean isWeixinInstall = QQWeiboHelper.isWeixinInstalled(this);
            if(isWeixinInstall)
            {
                final Dialog dialog = new Dialog(this, R.style.Topic_Updated_Dialog);
                View view = mInflater.inflate(R.layout.dialog_share_list, null);

                ListView lv_share_type = (ListView) view.findViewById(R.id.lv_share_type);
                String[] shareArray = getResources().getStringArray(R.array.share_type_array);
                lv_share_type.setAdapter(new ShareListAdapter(shareArray));

                lv_share_type.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                    {
                        switch(position)
                        {
                            case 0: //微博
                                sendWeibo(type, theme, title, content);
                                break;
                            case 1: //微信朋友圈
                                QQWeiboHelper.sendShareMessage(getApplicationContext(), content);
                                break;
                            default:
                                break;
                        }
                        dialog.cancel();
                    }
                });
                dialog.setContentView(view);
                dialog.show();
            }
            else
            {
                sendWeibo(type, theme, title, content);
            }
      }

      /**
       * Shows text in a SpinnerQuickAction popup anchored below the given view.
       */
      private void showTopicSolution(View anchor, String text)
      {

          SpinnerQuickAction mSpinnerAction = new SpinnerQuickAction(anchor, R.layout.spinner_action_root);
          mSpinnerAction.setText(text);
          mSpinnerAction.show(SpinnerQuickAction.ShowDirection.BOTTOM);
      }

      /**
       * View holder stored in each row's tag so a recycled row skips findViewById.
       */
      private class ShareHolder
      {
            TextView tv_share_type;
      }

      /**
       * Adapter over the share labels; a null array gives a count of 0, so the list is empty
       * instead of failing.
       */
      private class ShareListAdapter extends BaseAdapter
      {
            public String[] mShareArray;

            public ShareListAdapter(String[] array)
            {
                super();
                mShareArray = array;
            }

            @Override
            public int getCount()
            {
                return (mShareArray == null ? 0 : mShareArray.length);
            }

            @Override
            public Object getItem(int position)
            {
                return mShareArray[position];
            }

            @Override
            public long getItemId(int position)
            {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                ShareHolder holder;
                // A null convertView means a new row must be inflated and given a holder;
                // otherwise the recycled row's tag already holds its holder.
                if(convertView == null)
                {
                    holder = new ShareHolder();
                    convertView = mInflater.inflate(R.layout.layout_share_item, null);
                    holder.tv_share_type = (TextView) convertView.findViewById(R.id.tv_share_type);
                    convertView.setTag(holder);
                }
                else
                {
                    holder = (ShareHolder) convertView.getTag();
                }

                holder.tv_share_type.setText(mShareArray[position]);

                return convertView;
            }
      }
}
