/*
 * Runs a practice screen on top of ScreenLockBase that shows one multiple-choice question at a
 * time and reacts to answers sent to it as broadcasts. After the first layout pass it measures the
 * question area, and only then loads the first question into flDown through
 * LayoutPracticeQstSelection. The receiver handles answer results, history browsing over the last
 * ten answered questions, difficulty ratings, the explanation and pronunciation, and uses strGUID
 * to skip a repeated intent for most of these actions. Standard and review modes end after a
 * single answer, while the three challenge modes count answers toward targets of 30, 60 or 100 and
 * show a quit prompt that can trigger a penalty broadcast.
 */
package cn.com.sollelor.obbetia;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.sollelor.obbetia.activity.FlauntCommonTabActivity;
import cn.com.sollelor.obbetia.api.QQWeiboHelper;
import cn.com.sollelor.obbetia.api.WeiboSendHelper;
import cn.com.sollelor.obbetia.bean.AppConstants;
import cn.com.sollelor.obbetia.db.extend.utils.CeUserTrainRecordUtils;
import cn.com.sollelor.obbetia.question.QuestionBase;
import cn.com.sollelor.obbetia.question.QuestionSelection;
import cn.com.sollelor.obbetia.utils.AppHelper;
import cn.com.sollelor.obbetia.utils.LogUtils;
import cn.com.sollelor.obbetia.view.LayoutPracticeQstSelection;
import cn.com.sollelor.obbetia.view.SpinnerQuickAction;
import cn.com.sollelor.obbetia.view.XuebaQuitNoticeDialog;

import com.umeng.analytics.MobclickAgent;

import java.util.Date;

public class ScreenPractice extends ScreenLockBase implements View.OnClickListener
{
    /**
     * Two back presses must fall within this many milliseconds for the second one to act;
     * onBackPressed compares it against exitTime.
     */
    private static final long PRESS_BACK_INTERVAL = 2000L;
    public static final int SIZE_PRELOAD = 5;
    private static String TAG = "ScreenPractice";

    /**
     * Created and registered in initBroastcastReceiver from initView, and unregistered and cleared
     * in uninitBroadcastReceiver during onDestroy.
     */
    private BroadcastReceiver       mBroadcastReceiver;

    /**
     * The selection view now shown in flDown; each load inflates a new one and replaces it, and a
     * rate change from the dialog is passed to whichever view is current.
     */
    private LayoutPracticeQstSelection lqs                 = null;
    /**
     * Filled only by the SL_NEXT path for an unanswered question: the result and the chosen answer
     * of the question that was just answered, with the answer also copied onto qbPre.
     */
    private boolean                 bPreCorrect            = false;
    private String                  strPreChoose           = "";
    /**
     * Becomes true on the first pre-draw callback, so the measuring message is sent once even
     * though the listener runs on every frame.
     */
    private boolean                 mCalc = false;

    /**
     * The no-argument Handler is bound to the looper of the thread that builds the activity, so
     * handleMessage runs there, after the pre-draw listener in initView posts message 0.
     */
    Handler hGetRect = new Handler()
    {
        // rtMain is the hit rect of the background view, and rtDown is flDown's hit rect moved
        // down by rtMain.top, which puts both in the same coordinates. For example, with the
        // background top at 50 and flDown spanning 300 to 900, rtDown spans 350 to 950. The first
        // question is loaded only after this, so setParentRect gets a measured rect.
        @Override
        public void handleMessage(Message msg)
        {
            // If flDown is null, neither rect is set and no question is loaded from this path.
            if (flDown != null)
            {
                rtMain = new Rect();
                linear_locker_background.getHitRect(rtMain);
                WinnyUtils.iLog(rtMain.toString());

                rtDown = new Rect();
                flDown.getHitRect(rtDown);
                rtDown.top += rtMain.top;
                rtDown.bottom += rtMain.top;
                loadQuestion();
            }
        }
    };

    /**
     * The base class handles the click first; here the share and challenge buttons add only
     * analytics events, and the close-reward button only logs.
     */
    @Override
    public void onClick(View v)
    {
        LogUtils.LogdTest("onClick");
        super.onClick(v);
        switch (v.getId())
        {
        case R.id.btn_showoff: // 秀一下
            MobclickAgent.onEvent( ScreenPractice.this, "show_current_model_to_sina");
            break;
        case R.id.btn_challenge: // 挑战朋友
            MobclickAgent.onEvent( ScreenPractice.this, "challenge_friend_use_model");
            break;
            
        case R.id.btn_close_reward:
            LogUtils.LogeTest("close reward clicked");
            break;
            
        case R.id.btn_showoff_single: // 秀一下
            MobclickAgent.onEvent( ScreenPractice.this, "show_topic_to_sina");
            break;
            
        case R.id.btn_challenge_single: // 挑战朋友
            MobclickAgent.onEvent( ScreenPractice.this, "challenge_friend_use_topic");
            break;

        }
    }

    /**
     * The challenge modes show this session's nCorrectCount and nWrongCount, while standard and
     * review modes leave the display to the base implementation.
     */
    @Override
    public void updateStatInfo()
    {
        if (nTrainMode != AppConstants.TRAIN_MODE_STANDARD && nTrainMode != AppConstants.TRAIN_MODE_REVIEW)
        {
            LogUtils.LogdTest("TrainMode:" + nTrainMode);
            tvRight.setText("" + nCorrectCount);
            tvWrong.setText("" + nWrongCount);
        }
        else
        {
            LogUtils.LogdTest("use normal updateStatInfo");
            super.updateStatInfo();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        LogUtils.LogeTest("ScreenLock onCreate");
    }

    /**
     * requestWindowFeature must run before setContentView, since the platform rejects feature
     * requests after content is set. The layout is set before super.initView and before
     * linear_locker_background is read, so the view tree exists when the observer is attached.
     */
    @Override
    protected void initView()
    {
        requestWindowFeature(Window.FEATURE_NO_TITLE);   //隐藏标题
        setContentView(R.layout.screen_practice);
        super.initView();
        initBroastcastReceiver();
        ViewTreeObserver vto = linear_locker_background.getViewTreeObserver();
        // Returning true lets each draw go ahead. The listener stays attached, but after the first
        // frame the mCalc check makes it do nothing.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
             
            @Override
            public boolean onPreDraw() {
                if(!mCalc) {
                    mCalc = true;
                    hGetRect.sendEmptyMessage(0);
                }
                return true;
            }
        });
        
        // After a 2000 ms wait on a worker thread, review mode resets its review questions and
        // every other mode preloads questions. If the thread is interrupted during the sleep, the
        // stack trace is printed and neither step runs.
        new Thread(new Runnable(){

			@Override
			public void run() {
				try {
					Thread.sleep(2000);
					if (nTrainMode == AppConstants.TRAIN_MODE_REVIEW)
					{
						LogUtils.LogdTest("resetReviewQuestion");
						resetReviewQuestion();
					}
					else
					{
						preloadQuestion();
					}
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}

			}}).start();

        // Standard and review modes start from the base statistics, while the challenge modes
        // start both counters at zero because their counts cover only this session.
        if (nTrainMode == AppConstants.TRAIN_MODE_STANDARD || nTrainMode == AppConstants.TRAIN_MODE_REVIEW)
        {
            updateStatInfo();
        }
        else
        {
            LogUtils.LogdTest("nTrainMode:" + nTrainMode);
            tvRight.setText("0");
            tvWrong.setText("0");
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
    }

    private void initWindowType()
    {
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        Log.i(TAG, "onStart");
    }

    /**
     * Shows one question from the answered history, chosen by index, without touching any counter
     * or record. It also makes that question qbCurrent, so later voice or rate actions apply to
     * it; a negative index returns at once, and only selection-type questions are shown.
     */
    private void loadAnsweredQuestion(int nIndex)
    {
        if (nIndex < 0 || nIndex > lstAnsweredQuestion.size())
        {
            return;
        }

        QuestionBase qb = lstAnsweredQuestion.get(nIndex);

        if (qb.getQuestionType() == WinnyUtils.QUESTOIN_TYPE_SELECTION)
        {
            lqs = (LayoutPracticeQstSelection) getLayoutInflater().inflate(R.layout.practice_sub_selection, null);

            qbCurrent = qb;

            lqs.setQuestion(qb);
            lqs.setMainActivity(ScreenPractice.this);
            lqs.setParentRect(rtDown);

            // Clearing flDown first keeps exactly one question view inside it.
            flDown.removeAllViews();
            flDown.addView(lqs);

        }
    }

    /**
     * Takes the next question from the preload queue for the current mode, and falls back to a
     * database read if the queue returns null. If both give null, the previous qbCurrent is kept
     * and shown again in a freshly inflated view. The method ends by clearing bDelayVoice, so a
     * requested delay applies to this one load only.
     */
    @Override
    protected void loadQuestion()
    {
        QuestionBase qPre = qbCurrent;
        QuestionBase qbLoaded = null;
        if (nTrainMode == AppConstants.TRAIN_MODE_REVIEW)
        {
            LogUtils.LogdTest("getPreloadReviewQuestion");
            qbLoaded = getPreloadReviewQuestion();
        }
        else
        {
            LogUtils.LogdTest("getPreloadQuestion");
            qbLoaded = getPreloadQuestion();
        }
        if (qbLoaded != null)
        {
            qbCurrent = qbLoaded;
        }
        else
        {
            if (nTrainMode == AppConstants.TRAIN_MODE_REVIEW)
            {
                LogUtils.LogdTest("getPreloadReviewQuestion");
                qbCurrent = getNewReviewQuestionFromDB();
            }
            else
            {
                LogUtils.LogdTest("getPreloadQuestion");
                qbCurrent = getNewQuestionFromDB();
            }

        }

        // qPre was saved before the lookups, so an exhausted source redisplays the same question
        // instead of leaving qbCurrent null.
        if (qbCurrent == null)
        {
            qbCurrent = qPre;
        }

        if (qbCurrent.getQuestionType() == WinnyUtils.QUESTOIN_TYPE_SELECTION)
        {
            LogUtils.LogdTest("ready to inflate");
            lqs = (LayoutPracticeQstSelection) getLayoutInflater().inflate(R.layout.practice_sub_selection, null);

            // The cast to QuestionSelection holds only for the selection type checked just above.
            LogUtils.LogeTest("Key word:"+qbCurrent.getKeyWord()+"star rate:"+((QuestionSelection)qbCurrent).getScore()); 
            lqs.setQuestion(qbCurrent);
            lqs.setMainActivity(ScreenPractice.this);
            lqs.setParentRect(rtDown);

            flDown.removeAllViews();
            flDown.addView(lqs);
            // A question_type 1 question queues MSG_PLAY_VOICE_DELAY_EN with the question as obj.
            // After an answer to a type 0 question, bDelayVoice is set, so this message is sent
            // DELAY_LEN later than the one already sent for the answered question.
            if (qbCurrent != null && qbCurrent.getQuestion_type() == 1)
            {
                if (bDelayVoice)
                {
                    Message msg = new Message();
                    msg.what = MSG_PLAY_VOICE_DELAY_EN;
                    msg.obj = qbCurrent;
                    sendActivityMessageDelayed(msg, DELAY_LEN);
                }
                else
                {
                    Message msg = new Message();
                    msg.what = MSG_PLAY_VOICE_DELAY_EN;
                    msg.obj = qbCurrent;
                    sendActivityMessage(msg);
                }
            }
        }

        // Reset here so a later load, such as one from history navigation, plays its voice without
        // a delay unless the flag is set again.
        bDelayVoice = false;
    }

    @Override
    protected void onDestroy()
    {
        // The receiver is released before super.onDestroy, while the activity context is still
        // valid.
        uninitBroadcastReceiver();
        LogUtils.LogeTest("ScreenLock onDestroy");
        super.onDestroy();
    }

    private void uninitBroadcastReceiver()
    {

        // The null check and reset make a second call do nothing, instead of unregistering twice.
        if (mBroadcastReceiver != null)
        {
            unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }
    }

    /**
     * -1 means the live question is shown. Any other value is the index of the history entry being
     * browsed in lstAnsweredQuestion; LAST and NEXT move it, and any answer puts it back to -1.
     */
    private int nCurQPos = -1;

    /**
     * Builds one receiver for every action this screen handles and registers it for the activity's
     * lifetime. Most app actions carry a guid extra: an intent whose guid equals strGUID is
     * ignored, and a handled one usually stores its guid so that the same broadcast arriving again
     * is skipped.
     */
    private void initBroastcastReceiver()
    {
        mBroadcastReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                String action = intent.getAction();

                // Date.getDate is the day of the month. When it differs from the day saved in
                // dtPre, today's training record rsToday is reloaded, so a screen-on on the 4th
                // after activity on the 3rd starts new daily totals; the statistics are refreshed
                // on every screen-on.
                if (action.equals(Intent.ACTION_SCREEN_ON))
                {
                    Date dtCur = new Date();
                    if (dtPre == null)
                    {
                        dtPre = dtCur;
                    }
                    if (dtCur.getDate() != dtPre.getDate())
                    {
                        dtPre = dtCur;
                        rsToday = CeUserTrainRecordUtils.getTodayTrainInfo();
                    }
                    updateStatInfo();
                }
                else if (action.equals("action.broadcast.footmark"))
                {
                    // The footmark sign is made visible and its image chosen by fm_type, which
                    // defaults to the foot mark. An unknown type leaves the previous image in
                    // place.
                    if (ivSign.getVisibility() != View.VISIBLE)
                    {
                        ivSign.setVisibility(View.VISIBLE);
                    }

                    int nType = intent.getIntExtra("fm_type", AppConstants.FMTYPE_FOOT);
                    switch (nType)
                    {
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
                }
                else if (WinnyUtils.ACTION_CRASHING_SL_NEXT.equals(action)) // 剧毒补发快速解锁
                {
                    // The guid check drops a copy of a result that was already handled. Only
                    // answered, result, sel_answer, qtype and correct_answer affect what happens
                    // below.
                    String strRecvGUID = intent.getStringExtra("guid");
                    if (strGUID.equals(strRecvGUID))
                    {
                        return;
                    }

                    boolean bAnswered = intent.getExtras().getBoolean("answered");
                    boolean bCorrect = intent.getExtras().getBoolean("result");
                    String strSelAnswer = intent.getExtras().getString("sel_answer");
                    String strQID = intent.getExtras().getString("qid");
                    int nQtype = intent.getExtras().getInt("qtype");
                    int nSelection_Type = intent.getExtras().getInt("selection_type");
                    int nIsNew = intent.getExtras().getInt("is_new");
                    int nLevel = intent.getExtras().getInt("level");
                    int nScore = intent.getExtras().getInt("score");
                    String strTag = intent.getExtras().getString("q_tag");
                    String strKW = intent.getExtras().getString("q_keyword");
                    String strQuestion = intent.getExtras().getString("question");
                    String strAnswerA = intent.getExtras().getString("answera");
                    String strAnswerB = intent.getExtras().getString("answerb");
                    String strAnswerC = intent.getExtras().getString("answerc");
                    String strAnswerD = intent.getExtras().getString("answerd");
                    String strCorrectAnswer = intent.getExtras().getString("correct_answer");

                    // answered=true means the result was already counted, so this branch only
                    // leaves history browsing and loads the next question. Unless nCurQPos equals
                    // the last history index, which includes -1 when the history is empty, qbPre
                    // is then set to the newest history entry.
                    if (bAnswered)
                    {
                        LogUtils.LogeTest("proc answered question");
                        LogUtils.LogeTest("Question:" + strQuestion + " answered:" + bAnswered + " Correct:" + bCorrect);
                        strGUID = strRecvGUID;
                        if (nCurQPos != lstAnsweredQuestion.size() - 1)
                        {
                            nCurQPos = -1;
                            loadQuestion();                // 加载当前题
                            QuestionBase qb = lstAnsweredQuestion.get(lstAnsweredQuestion.size() - 1);
                            if (qb != null)
                            {
                                qbPre = qb;
                            }
                        }
                        else
                        {
                            nCurQPos = -1;
                            LogUtils.LogeTest("Pre Question:" + qbPre.getQuestion() + " answered:" + qbPre.getAnsweredStatus() + " Correct:" + qbPre.isAnswerCorrect());
                            loadQuestion();
                        }
                    }
                    else
                    {
                        // A new answer: the current question is marked answered with the chosen
                        // text and added to the history. The history is capped at ten, so with ten
                        // entries the oldest at index 0 is removed before the add, and the size
                        // stays ten.
                        bPreCorrect = bCorrect;
                        qbPre = qbCurrent;
                        strPreChoose = strSelAnswer;
                        qbPre.setChooseAnswer(strPreChoose);
                        qbPre.setAnsweredStatus(true);
                        if (lstAnsweredQuestion.size() >= 10)
                        {
                            lstAnsweredQuestion.remove(0);
                            lstAnsweredQuestion.add(qbPre);
                        }
                        else
                        {
                            lstAnsweredQuestion.add(qbPre);
                        }

                        // The session counters and today's record move together. A wrong answer
                        // reuses the single tNotice toast, placed 200 px from the top, so a new
                        // correct-answer text replaces the old one instead of stacking toasts.
                        if (bCorrect)
                        {
                            nCorrectCount++;
                            rsToday.nRight++;
                        }
                        else
                        {
                            nWrongCount++;
                            rsToday.nWrong++;
                            if (tNotice == null)
                            {
                                tNotice = Toast.makeText(getApplicationContext(), "答案", Toast.LENGTH_SHORT);
                            }
                            tNotice.setGravity(Gravity.TOP, 0, 200);
                            tNotice.setText("正确答案:\n" + strCorrectAnswer);
                            tNotice.setDuration(Toast.LENGTH_LONG);
                            tNotice.show();
                        }
                        // nCount and today's total grow for every new answer, right or wrong, and
                        // nCount is what procQuestionFinish checks against the mode target.
                        nCount++;
                        rsToday.nTotal++;

                        // For a type 0 question, the voice of the answered question is queued now,
                        // and bDelayVoice makes the next loaded question's voice wait DELAY_LEN.
                        if (qbCurrent.getQuestion_type() == 0)
                        {
                            Message msg = new Message();
                            msg.what = MSG_PLAY_VOICE_DELAY_EN;
                            msg.obj = qbCurrent;
                            sendActivityMessage(msg);

                            bDelayVoice = true;
                        }
                        // qbCurrent must be a QuestionSelection here, or the cast for saving the
                        // record throws. The record is saved before loadQuestion replaces
                        // qbCurrent.
                        mArrAnswer.add(bCorrect);
                        LogUtils.LogdTest("updateTrainScore");
                        LogUtils.LogBind("5 IsCorrect:" + bCorrect + " Choose:" + strSelAnswer);
                        qbCurrent.setChooseAnswer(strSelAnswer);
                        qbCurrent.setAnswerCorrect(bCorrect);
                        CeUserTrainRecordUtils.saveCeUserTrainRecord((QuestionSelection) qbCurrent);
                        updateTrainScore(nQtype, bCorrect);

                        // The reward animation plays only in standard mode.
                        if (nTrainMode == AppConstants.TRAIN_MODE_STANDARD)
                        {
                            playRewardAnimation(bCorrect);
                        }

                        // The statistics are updated before the next question is loaded.
                        // procQuestionFinish then checks the new nCount and may finish the
                        // activity, and the guid is stored last, after all of this has run.
                        updateStatInfo();
                        loadQuestion();

                        procQuestionFinish();

                        strGUID = strRecvGUID;
                    }
                }
                else if (WinnyUtils.ACTION_CRASHING_SL_MAIN.equals(action))
                {
                    // The main-screen result path. A new result (answered=false) adds to today's
                    // total and saves the record, while a resent one skips those steps; in both
                    // cases nCount grows and the guid is stored.
                    String strRecvGUID = intent.getStringExtra("guid");
                    if (strGUID.equals(strRecvGUID))
                    {
                        return;
                    }

                    boolean bAnswered = intent.getExtras().getBoolean("answered");
                    boolean bCorrect = intent.getExtras().getBoolean("result");
                    String strSelAnswer = intent.getExtras().getString("sel_answer");
                    String strQID = intent.getExtras().getString("qid");
                    int nQtype = intent.getExtras().getInt("qtype");
                    int nSelection_Type = intent.getExtras().getInt("selection_type");
                    int nIsNew = intent.getExtras().getInt("is_new");
                    int nLevel = intent.getExtras().getInt("level");
                    int nScore = intent.getExtras().getInt("score");
                    String strTag = intent.getExtras().getString("q_tag");
                    String strKW = intent.getExtras().getString("q_keyword");
                    String strQuestion = intent.getExtras().getString("question");
                    String strAnswerA = intent.getExtras().getString("answera");
                    String strAnswerB = intent.getExtras().getString("answerb");
                    String strAnswerC = intent.getExtras().getString("answerc");
                    String strAnswerD = intent.getExtras().getString("answerd");
                    String strCorrectAnswer = intent.getExtras().getString("correct_answer");

                    // 如果是剧毒补发的，后面仅作统计，否则统计并保存练习记录．
                    if (!bAnswered)
                    {
                        rsToday.nTotal++;
                        mArrAnswer.add(bCorrect);
                        LogUtils.LogBind("6 IsCorrect:" + bCorrect + " Choose:" + strSelAnswer);
                        qbCurrent.setChooseAnswer(strSelAnswer);
                        qbCurrent.setAnswerCorrect(bCorrect);
                        CeUserTrainRecordUtils.saveCeUserTrainRecord((QuestionSelection) qbCurrent);
                        updateTrainScore(nQtype, bCorrect);
                    }

                    strGUID = strRecvGUID;

                    nCount++;
                    // Standard and review sessions last for one answer. The activity finishes, a
                    // short toast reports the result, and two broadcasts ask other components to
                    // refresh their statistics list and sync records.
                    if (nTrainMode == AppConstants.TRAIN_MODE_STANDARD || nTrainMode == AppConstants.TRAIN_MODE_REVIEW)
                    {
                        finish();
                        if (bCorrect)
                        {
                            Toast.makeText(getApplicationContext(), "恭喜你，答对了", Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            Toast.makeText(getApplicationContext(), "答错了，真可惜。正确答案:" + strCorrectAnswer, Toast.LENGTH_SHORT).show();
                        }
                        Intent inOpen = new Intent("action.statlist.refresh");
                        inOpen.putExtra("guid", AppHelper.getGUID());
                        sendBroadcast(inOpen);

                        Intent in = new Intent("obbetia.record.sync");
                        sendBroadcast(in);
                    }
                    else
                    {
                        // The challenge modes keep running: the counters update the same way as in
                        // the SL_NEXT path, and the next question is loaded before the target
                        // check below.
                        if (bCorrect)
                        {
                            nCorrectCount++;
                            rsToday.nRight++;
                        }
                        else
                        {
                            nWrongCount++;
                            rsToday.nWrong++;
                            if (tNotice == null)
                            {
                                tNotice = Toast.makeText(getApplicationContext(), "答案", Toast.LENGTH_SHORT);
                            }
                            tNotice.setGravity(Gravity.TOP, 0, 200);
                            tNotice.setText("正确答案:\n" + strCorrectAnswer);
                            tNotice.setDuration(Toast.LENGTH_LONG);
                            tNotice.show();
                        }

                        updateStatInfo();
                        loadQuestion();

                        // Below the mode's target of 30, 60 or 100, the same quit prompt as for a
                        // double back press is shown; at or above it, nothing more happens. For
                        // example, nCount 12 in XUEMO mode gives a notice of 12 done and 18 still
                        // needed.
                        switch (nTrainMode)
                        {

                        case AppConstants.TRAIN_MODE_XUEMO:
                            if (nCount >= 30)
                            {

                                break;
                            }
                            String strNotice = "是否退出学魔训练模式，你才学习" + nCount + "道,本模式需要学习30道,还差" + (30 - nCount) + "道才能完成.现在退出将听一首歌曲以作惩罚?";

                            // The dialog is shown before its text is set and its window resized,
                            // and the width is the display width minus the fui_margin pixels. A
                            // 1080-pixel display with a 40-pixel margin gives 1040.
                            final XuebaQuitNoticeDialog dlg = new XuebaQuitNoticeDialog(ScreenPractice.this, AppConstants.TRAIN_MODE_XUEMO);
                            dlg.show();
                            dlg.setNotice(strNotice);

                            WindowManager windowManager = getWindowManager();
                            Display display = windowManager.getDefaultDisplay();
                            WindowManager.LayoutParams lp = dlg.getWindow().getAttributes();
                            int nHMargin = getResources().getDimensionPixelSize(R.dimen.fui_margin);
                            lp.width = display.getWidth() - nHMargin; // 设置宽度
                            dlg.getWindow().setAttributes(lp);
                            // Confirming quits the session: it closes the dialog, finishes the
                            // activity, and broadcasts action.play.penalty with the mode so a
                            // receiver elsewhere can run the penalty.
                            dlg.btnConfirm.setOnClickListener(new View.OnClickListener()
                            {

                                @Override
                                public void onClick(View v)
                                {
                                    LogUtils.LogdTest("dismiss ");
                                    dlg.dismiss();
                                    ScreenPractice.this.finish();

                                    Intent in = new Intent("action.play.penalty");
                                    in.putExtra("train_mode", AppConstants.TRAIN_MODE_XUEMO);
                                    sendBroadcast(in);
                                    LogUtils.LogdTest("intent send action.play.penalty");
                                }
                            });

                            // Cancelling only closes the dialog, so practice goes on with the
                            // question already loaded.
                            dlg.btnCancel.setOnClickListener(new View.OnClickListener()
                            {

                                @Override
                                public void onClick(View v)
                                {
                                    dlg.dismiss();
                                }
                            });
                            break;

                        // Same as XUEMO mode, with a target of 60.
                        case AppConstants.TRAIN_MODE_XUEBA:
                            if (nCount >= 60)
                            {

                                break;
                            }
                            strNotice = "是否退出学霸训练模式，你才学习" + nCount + "道,本模式需要学习60道,还差" + (60 - nCount) + "道才能完成.现在退出将听一首歌曲以作惩罚?";

                            final XuebaQuitNoticeDialog dlg2 = new XuebaQuitNoticeDialog(ScreenPractice.this, AppConstants.TRAIN_MODE_XUEBA);
                            dlg2.show();
                            dlg2.setNotice(strNotice);

                            WindowManager windowManager2 = getWindowManager();
                            Display display2 = windowManager2.getDefaultDisplay();
                            WindowManager.LayoutParams lp2 = dlg2.getWindow().getAttributes();
                            int nHMargin2 = getResources().getDimensionPixelSize(R.dimen.fui_margin);
                            lp2.width = display2.getWidth() - nHMargin2; // 设置宽度
                            dlg2.getWindow().setAttributes(lp2);
                            dlg2.btnConfirm.setOnClickListener(new View.OnClickListener()
                            {

                                @Override
                                public void onClick(View v)
                                {
                                    dlg2.dismiss();
                                    ScreenPractice.this.finish();

                                    Intent in = new Intent("action.play.penalty");
                                    in.putExtra("train_mode", AppConstants.TRAIN_MODE_XUEBA);
                                    sendBroadcast(in);
                                }
                            });

                            dlg2.btnCancel.setOnClickListener(new View.OnClickListener()
                            {

                                @Override
                                public void onClick(View v)
                                {
                                    dlg2.dismiss();
                                }
                            });
                            break;

                        // Same as XUEMO mode, with a target of 100.
                        case AppConstants.TRAIN_MODE_XUESHENG:
                            if (nCount >= 100)
                            {

                                break;
                            }
                            strNotice = "是否退出学神训练模式，你才学习" + nCount + "道,本模式需要学习100道,还差" + (100 - nCount) + "道才能完成.现在退出将听一首歌曲以作惩罚?";

                            final XuebaQuitNoticeDialog dlg3 = new XuebaQuitNoticeDialog(ScreenPractice.this, AppConstants.TRAIN_MODE_XUESHENG);
                            dlg3.show();
                            dlg3.setNotice(strNotice);

                            Display display1 = getWindowManager().getDefaultDisplay();
                            WindowManager.LayoutParams lp1 = dlg3.getWindow().getAttributes();
                            int nHMargin1 = getResources().getDimensionPixelSize(R.dimen.fui_margin);
                            lp1.width = display1.getWidth() - nHMargin1; // 设置宽度
                            dlg3.getWindow().setAttributes(lp1);
                            dlg3.btnConfirm.setOnClickListener(new View.OnClickListener()
                            {

                                @Override
                                public void onClick(View v)
                                {
                                    dlg3.dismiss();
                                    ScreenPractice.this.finish();
                                    Intent in = new Intent("action.play.penalty");
                                    in.putExtra("train_mode", AppConstants.TRAIN_MODE_XUESHENG);
                                    sendBroadcast(in);
                                }
                            });

                            dlg3.btnCancel.setOnClickListener(new View.OnClickListener()
                            {

                                @Override
                                public void onClick(View v)
                                {
                                    dlg3.dismiss();
                                }
                            });
                            break;
                        }
                    }

                }
                else if (WinnyUtils.ACTION_RATE_CHANGE_INDLG.equals(action))
                {
                    // Passes the new star rating, which defaults to 2, to the shown selection
                    // view. This handler never stores the guid, so only a match with a guid stored
                    // earlier is skipped.
                    String strRecvGUID = intent.getStringExtra("guid");
                    if (strGUID.equals(strRecvGUID))
                    {
                        return;
                    }
                    int nRate = intent.getIntExtra("rate", 2);
                    // 告诉难度等级对话框
                    lqs.setRate(nRate);
                }
                else if (WinnyUtils.ACTION_RATE_INFO.equals(action))
                {
                    // The rating toast reuses tNotice. For a rate outside 0 to 3, the handler
                    // returns without showing anything and without storing the guid.
                    String strRecvGUID = intent.getStringExtra("guid");
                    if (strGUID.equals(strRecvGUID))
                    {
                        return;
                    }
                    int nRate = intent.getExtras().getInt("rate");

                    if (tNotice == null)
                    {
                        tNotice = Toast.makeText(getApplicationContext(), "难度等级", Toast.LENGTH_SHORT);
                    }
                    tNotice.setGravity(Gravity.TOP, 0, 200);
                    switch (nRate)
                    {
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
                else if (WinnyUtils.ACTION_GET_ANSWER.equals(action))
                {
                    // The explanation dialog opens only for a guid not seen last, and is_from_icon
                    // defaults to false. The guid is stored in both cases.
                    String strRecvGUID = intent.getStringExtra("guid");
                    if (!strGUID.equals(strRecvGUID))
                    {
                        boolean isFromIcon = intent.getBooleanExtra("is_from_icon", false);
                        showExplainDlg(isFromIcon);
                    }
                    strGUID = strRecvGUID;
                }
                else if (WinnyUtils.ACTION_SWITCH_QUESTION_LAST.equals(action))
                {
                    // Steps back through the history. From the live question (-1) it jumps to the
                    // newest entry, above 0 it moves one older, and at 0 a toast says only the
                    // last ten records are kept.
                    String strRecvGUID = intent.getStringExtra("guid");
                    if (strGUID.equals(strRecvGUID))
                    {
                        return;
                    }
                    if (nCurQPos == -1)
                    {
                        nCurQPos = lstAnsweredQuestion.size() - 1;
                        loadAnsweredQuestion(nCurQPos);
                    }
                    else if (nCurQPos > 0)
                    {
                        nCurQPos--;
                        loadAnsweredQuestion(nCurQPos);

                    }
                    else
                    {
                        Toast.makeText(getApplicationContext(), "我们只保存最近十条的训练纪录,你已到第一条", Toast.LENGTH_LONG).show();
                    }

                }
                else if (WinnyUtils.ACTION_SWITCH_QUESTION_NEXT.equals(action))
                {
                    // Steps forward while an older entry is shown. Past the newest entry, or when
                    // already live, it goes back to -1 and reloads from the question source; for a
                    // type 0 qbCurrent it first queues that question's voice and delays the next
                    // question's voice.
                    String strRecvGUID = intent.getStringExtra("guid");
                    if (strGUID.equals(strRecvGUID))
                    {
                        return;
                    }

                    if ((nCurQPos != -1) && (nCurQPos < lstAnsweredQuestion.size() - 1))
                    {
                        nCurQPos++;
                        loadAnsweredQuestion(nCurQPos);
                    }
                    else
                    {
                        nCurQPos = -1;
                        if (qbCurrent.getQuestion_type() == 0)
                        {
                            Message msg = new Message();
                            msg.what = MSG_PLAY_VOICE_DELAY_EN;
                            msg.obj = qbCurrent;
                            sendActivityMessage(msg);

                            bDelayVoice = true;
                        }
                        loadQuestion();
                    }
                }
                else if (WinnyUtils.ACTION_PRONOUNCE.equals(action))
                {
                    // Pronunciation has no guid check, so every broadcast plays the voice.
                    playVoice();
                }
            }
        };

        // The eight app-defined actions come from WinnyUtils, and the two screen actions are
        // system broadcasts.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WinnyUtils.ACTION_CRASHING_SL_MAIN);
        intentFilter.addAction(WinnyUtils.ACTION_CRASHING_SL_NEXT);
        intentFilter.addAction(WinnyUtils.ACTION_RATE_INFO);
        intentFilter.addAction(WinnyUtils.ACTION_RATE_CHANGE_INDLG);
        intentFilter.addAction(WinnyUtils.ACTION_SWITCH_QUESTION_LAST);
        intentFilter.addAction(WinnyUtils.ACTION_SWITCH_QUESTION_NEXT);
        intentFilter.addAction(WinnyUtils.ACTION_GET_ANSWER);
        intentFilter.addAction(WinnyUtils.ACTION_PRONOUNCE);

        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction("action.broadcast.footmark");

        // From API 33 (TIRAMISU) a runtime receiver must declare whether it is exported.
        // RECEIVER_NOT_EXPORTED limits the app-defined actions to senders in this app, while
        // protected system broadcasts such as screen-on still arrive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            registerReceiver(mBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        }
        else
        {
            registerReceiver(mBroadcastReceiver, intentFilter);
        }

    }

    /**
     * Called after a new SL_NEXT answer. Standard and review modes pass straight through, and each
     * challenge mode, once nCount reaches its target of 30, 60 or 100, opens
     * FlauntCommonTabActivity, toasts the success message and finishes. The three cases differ
     * only in train_mode; flaunt_type and flaunt_req_type are the same in each.
     */
    private void procQuestionFinish()
    {
        if (nTrainMode != AppConstants.TRAIN_MODE_REVIEW && nTrainMode != AppConstants.TRAIN_MODE_STANDARD)
        {
            LogUtils.LogdTest(nTrainMode + " count:" + nCount);
            switch (nTrainMode)
            {
            case AppConstants.TRAIN_MODE_XUEMO:
                if (nCount >= 30)
                {
                	Intent in = new Intent(this, FlauntCommonTabActivity.class);
    				in.putExtra("flaunt_type", AppConstants.FLAUNT_TYPE_XUEBA);
    				in.putExtra("train_mode", AppConstants.TRAIN_MODE_XUEMO);
    				in.putExtra("flaunt_req_type", 1);
    				startActivity(in);
    				Toast.makeText(getApplicationContext(), "恭喜你，成功完成学魔模式!", Toast.LENGTH_SHORT).show();
    				finish();
                    break;
                }
                break;

            case AppConstants.TRAIN_MODE_XUEBA:
                if (nCount >= 60)
                {
                	Intent in = new Intent(this, FlauntCommonTabActivity.class);
    				in.putExtra("flaunt_type", AppConstants.FLAUNT_TYPE_XUEBA);
    				in.putExtra("train_mode", AppConstants.TRAIN_MODE_XUEBA);
    				in.putExtra("flaunt_req_type", 1);
    				startActivity(in);
                    Toast.makeText(getApplicationContext(), "恭喜你，成功完成学霸模式!", Toast.LENGTH_SHORT).show();
                    finish();                    
                    break;
                }
                break;

            case AppConstants.TRAIN_MODE_XUESHENG:
                if (nCount >= 100)
                {
                    Intent in = new Intent(this, FlauntCommonTabActivity.class);
    				in.putExtra("flaunt_type", AppConstants.FLAUNT_TYPE_XUEBA);
    				in.putExtra("train_mode", AppConstants.TRAIN_MODE_XUESHENG);
    				in.putExtra("flaunt_req_type", 1);
    				startActivity(in);
                    Toast.makeText(getApplicationContext(), "恭喜你，成功完成学神模式!", Toast.LENGTH_SHORT).show();
                    finish();                    
                    break;
                }
                break;
            }
        }
    }

    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();
    }

    /**
     * The time of the last back press that showed the hint. Starting at 0 makes the first press
     * always show the hint.
     */
    private long exitTime = 0;

    /**
     * The second press counts only within PRESS_BACK_INTERVAL of the hint. A hint at 10000 ms and
     * a press at 11500 ms differ by 1500, which is not over 2000, so the press acts; a press at
     * 12500 ms shows the hint again and resets exitTime.
     */
    @Override
    public void onBackPressed()
    {
        if ((System.currentTimeMillis() - exitTime) > PRESS_BACK_INTERVAL)
        {
            Toast.makeText(this, R.string.press_back_again_for_return, Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        }
        else
        {
            // Standard and review modes exit at once, after asking for the statistics list to
            // refresh.
            if (nTrainMode == AppConstants.TRAIN_MODE_STANDARD || nTrainMode == AppConstants.TRAIN_MODE_REVIEW)
            {
                Intent inOpen = new Intent("action.statlist.refresh");
                inOpen.putExtra("guid", AppHelper.getGUID());
                sendBroadcast(inOpen);
                finish();
                return;
            }
            switch (nTrainMode)
            {

            // A challenge mode at or past its target ignores the back press. Below the target, the
            // quit dialog warns of the penalty, and confirming finishes the activity and
            // broadcasts action.play.penalty.
            case AppConstants.TRAIN_MODE_XUEMO:
                if (nCount >= 30)
                {
                    return;
                }
                String strNotice = "是否退出学魔训练模式，你才学习" + nCount + "道,本模式需要学习30道,还差" + (30 - nCount) + "道才能完成.现在退出将听一首歌曲以作惩罚?";

                final XuebaQuitNoticeDialog dlg = new XuebaQuitNoticeDialog(ScreenPractice.this, AppConstants.TRAIN_MODE_XUEMO);
                dlg.show();
                dlg.setNotice(strNotice);

                WindowManager windowManager = getWindowManager();
                Display display = windowManager.getDefaultDisplay();
                WindowManager.LayoutParams lp = dlg.getWindow().getAttributes();
                int nHMargin = getResources().getDimensionPixelSize(R.dimen.fui_margin);
                lp.width = display.getWidth() - nHMargin; // 设置宽度
                dlg.getWindow().setAttributes(lp);
                dlg.btnConfirm.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        dlg.dismiss();
                        ScreenPractice.this.finish();

                        Intent in = new Intent("action.play.penalty");
                        in.putExtra("train_mode", AppConstants.TRAIN_MODE_XUEMO);
                        sendBroadcast(in);
                    }
                });

                dlg.btnCancel.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        dlg.dismiss();
                    }
                });
                break;

            // Same as XUEMO mode, with a target of 60.
            case AppConstants.TRAIN_MODE_XUEBA:
                if (nCount >= 60)
                {
                    return;
                }
                strNotice = "是否退出学霸训练模式，你才学习" + nCount + "道,本模式需要学习60道,还差" + (60 - nCount) + "道才能完成.现在退出将听一首歌曲以作惩罚?";

                final XuebaQuitNoticeDialog dlg2 = new XuebaQuitNoticeDialog(ScreenPractice.this, AppConstants.TRAIN_MODE_XUEBA);
                dlg2.show();
                dlg2.setNotice(strNotice);

                WindowManager windowManager2 = getWindowManager();
                Display display2 = windowManager2.getDefaultDisplay();
                WindowManager.LayoutParams lp2 = dlg2.getWindow().getAttributes();
                int nHMargin2 = getResources().getDimensionPixelSize(R.dimen.fui_margin);
                lp2.width = display2.getWidth() - nHMargin2; // 设置宽度
                dlg2.getWindow().setAttributes(lp2);
                dlg2.btnConfirm.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        dlg2.dismiss();
                        ScreenPractice.this.finish();

                        Intent in = new Intent("action.play.penalty");
                        in.putExtra("train_mode", AppConstants.TRAIN_MODE_XUEBA);
                        sendBroadcast(in);
                    }
                });

                dlg2.btnCancel.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        dlg2.dismiss();
                    }
                });
                break;

            // Same as XUEMO mode, with a target of 100.
            case AppConstants.TRAIN_MODE_XUESHENG:
                if (nCount >= 100)
                {
                    return;
                }
                strNotice = "是否退出学神训练模式，你才学习" + nCount + "道,本模式需要学习100道,还差" + (100 - nCount) + "道才能完成.现在退出将听一首歌曲以作惩罚?";

                final XuebaQuitNoticeDialog dlg3 = new XuebaQuitNoticeDialog(ScreenPractice.this, AppConstants.TRAIN_MODE_XUESHENG);
                dlg3.show();
                dlg3.setNotice(strNotice);

                WindowManager windowManager3 = getWindowManager();
                Display display1 = windowManager3.getDefaultDisplay();
                WindowManager.LayoutParams lp1 = dlg3.getWindow().getAttributes();
                int nHMargin1 = getResources().getDimensionPixelSize(R.dimen.fui_margin);
                lp1.width = display1.getWidth() - nHMargin1; // 设置宽度
                dlg3.getWindow().setAttributes(lp1);
                dlg3.btnConfirm.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        dlg3.dismiss();
                        ScreenPractice.this.finish();

                        Intent in = new Intent("action.play.penalty");
                        in.putExtra("train_mode", AppConstants.TRAIN_MODE_XUESHENG);
                        sendBroadcast(in);
                    }
                });

                dlg3.btnCancel.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        dlg3.dismiss();
                    }
                });
                break;
            }
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Paired with MobclickAgent.onPause in onPause, so the analytics session time for this
        // screen is recorded.
        MobclickAgent.onResume(this);
        LogUtils.LogeTest("ScreenLock OnResume");
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        LogUtils.LogeTest("ScreenLock onStop");
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(this);
        LogUtils.LogeTest("ScreenLock onPause");
    }

    /**
     * Builds a new WeiboSendHelper for each call and sends only text.
     */
    private void sendWeibo(int type, String theme, String title, String content)
    {
        WeiboSendHelper mHelper = new WeiboSendHelper();
        mHelper.sendWeiboOnlyText(type, this, theme, title, content);
    }

    /**
     * 分享方式的列表
     */
    private void showShareListDialog(final int type, final String theme, final String title, final String content)
    {

        // The choice dialog appears only when the helper reports the other app installed;
        // otherwise the weibo path is used directly. In the list, row 0 sends to weibo, row 1
        // passes only content to the other share path, and any tap closes the dialog.
        boolean isWeixinInstall = QQWeiboHelper.isWeixinInstalled(this);
        if (isWeixinInstall)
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
                    switch (position)
                    {
                    case 0: //微博
                        sendWeibo(type, theme, title, content);
                        break;
                    case 1: //微信
                        QQWeiboHelper.sendShareMessage(getApplicationContext(), content);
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
     * Holds a row's TextView, stored as the row's tag, so a recycled row skips findViewById.
     */
    private class ShareHolder
    {
        TextView tv_share_type;
    }

    /**
     * Shows the share names from a string array, with a null array counting as zero rows and each
     * row's id equal to its position.
     */
    private class ShareListAdapter extends BaseAdapter
    {
        public String[] mShareArray;

        public ShareListAdapter(String[] array)
        {
            mShareArray = array;
        }

        @Override
        public int getCount()
        {
            return mShareArray == null ? 0 : mShareArray.length;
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

        /**
         * A recycled convertView keeps its holder from the tag, and a new one is inflated and
         * tagged; in both cases the text for the position is then set.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ShareHolder holder;
            if (convertView == null)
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

    /**
     * 展示题目解析
     * @param anchor
     * @param text
     */
    private void showTopicSolution(View anchor, String text)
    {
        // Shows the text in a quick-action popup opened below the anchor view.
        SpinnerQuickAction mSpinnerAction = new SpinnerQuickAction(anchor, R.layout.spinner_action_root);
        mSpinnerAction.setText(text);
        mSpinnerAction.show(SpinnerQuickAction.ShowDirection.BOTTOM);
    }
}
