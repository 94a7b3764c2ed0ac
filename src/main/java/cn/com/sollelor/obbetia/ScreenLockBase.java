/*
 * Base lock-screen quiz activity that subclasses extend by overriding the empty loadQuestion hook.
 * initView binds the header views, loads today's right and wrong counts, the avatar, the first-run
 * guide and the wallpaper. The hGetRect handler measures the layout regions before it asks for a
 * question. Questions come off shared preload queues in AppContext, and each one taken triggers a
 * refill broadcast. The answer history in mArrAnswer gives the current correct streak, which
 * updateTrainScore and playRewardAnimation combine with today's total to record score items and
 * show badges. Voice clips and example sentences are fetched through manager callbacks that can
 * offer a download, and the rank button uploads today's unsent scores in the background while the
 * ranking dialog opens.
 */
package cn.com.sollelor.obbetia;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.sollelor.obbetia.activity.AbsActivity;
import cn.com.sollelor.obbetia.activity.FlauntCommonTabActivity;
import cn.com.sollelor.obbetia.activity.UserProfilesActivity;
import cn.com.sollelor.obbetia.app.AppContext;
import cn.com.sollelor.obbetia.app.ConfigHelper;
import cn.com.sollelor.obbetia.bean.AppConstants;
import cn.com.sollelor.obbetia.bean.RecordStat;
import cn.com.sollelor.obbetia.bean.URLs;
import cn.com.sollelor.obbetia.db.bean.CeVocabExt;
import cn.com.sollelor.obbetia.db.extend.utils.CeOperationScoreUtils;
import cn.com.sollelor.obbetia.db.extend.utils.CeQuestionUtils;
import cn.com.sollelor.obbetia.db.extend.utils.CeUserBadgeUtils;
import cn.com.sollelor.obbetia.db.extend.utils.CeUserTrainRecordUtils;
import cn.com.sollelor.obbetia.question.QuestionBase;
import cn.com.sollelor.obbetia.req.ScoreEntity;
import cn.com.sollelor.obbetia.req.ScoreReq;
import cn.com.sollelor.obbetia.result.FlauntResult;
import cn.com.sollelor.obbetia.update.ExtDownLoadManager;
import cn.com.sollelor.obbetia.update.VocabExtManager;
import cn.com.sollelor.obbetia.update.VocabVoiceManager;
import cn.com.sollelor.obbetia.update.VoiceDownLoadManager;
import cn.com.sollelor.obbetia.utils.AppHelper;
import cn.com.sollelor.obbetia.utils.BitmapUtils;
import cn.com.sollelor.obbetia.utils.DateUtils;
import cn.com.sollelor.obbetia.utils.GuideHelper;
import cn.com.sollelor.obbetia.utils.HttpToolKit;
import cn.com.sollelor.obbetia.utils.JsonUtils;
import cn.com.sollelor.obbetia.utils.LogUtils;
import cn.com.sollelor.obbetia.utils.LunarCalendarUtils;
import cn.com.sollelor.obbetia.view.DialogWordInfo;
import cn.com.sollelor.obbetia.view.RankTopDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ScreenLockBase extends AbsActivity implements View.OnClickListener {
	
	public static final int DELAY_LEN = 1500;
	
	/**
	 * What codes for the handler messages; handleActivityMessage acts only on the English one and
	 * expects a QuestionBase in msg.obj.
	 */
	public static final int MSG_PLAY_VOICE_DELAY_EN = 3020;
	public static final int MSG_PLAY_VOICE_DELAY_OTHER = 3021;
	
	protected AudioManager mAudioManager;

	//默认六张壁纸
	protected int[] wallpapers = { R.drawable.wallpaper_1, R.drawable.wallpaper_2, R.drawable.wallpaper_3, 
				R.drawable.wallpaper_4, R.drawable.wallpaper_5, R.drawable.wallpaper_6 };
	
	protected Button btnRank = null;
	protected TextView tvRight = null;
	protected TextView tvWrong = null;
	protected ImageView ivUser = null;
	protected ImageView ivSign = null;
	protected TextView tvDate = null;
	protected TextView tvLunar = null;
	
	/**
	 * Hit rectangles filled by hGetRect. rtDown is shifted vertically by rtMain.top, so both share
	 * the background's parent coordinates.
	 */
	protected Rect rtDown = null;
	protected Rect rtMain = null;
	protected KeyguardManager mKeyguardManager;
	/**
	 * Date of the last stats read; updateStatInfo compares its day of month with now to spot a new
	 * day.
	 */
	protected Date dtPre = null;
	protected Toast tNotice = null;
	
	protected RecordStat rsToday = null;
	protected String strSessionID = "";

	protected String strGUID = "";
	/**
	 * One entry per answer in order, true for correct. getContinueCorrectNum reads the trailing
	 * run of true entries from it.
	 */
	protected ArrayList<Boolean> mArrAnswer = new ArrayList<Boolean>();
	
	/**
	 * Position of the current question; -1 until a subclass sets one.
	 */
	protected int nCurQPos = -1;
	
	protected LayoutInflater mInflater;
	protected int nTrainMode = 0;
	
	protected FrameLayout flDown = null;
	protected FrameLayout flMain = null;
	protected LinearLayout linear_locker_background = null;
	
	private BitmapUtils mBitmapUtils;
	protected LinearLayout llUser = null;
	
	protected View guide_fresh_helper; //练习封面引导

	/*统计数据*/
	protected int nCount = 0;
	protected int nCorrectCount = 0;
	protected int nWrongCount = 0;
	
	protected QuestionBase qbPre = null; /*上一道题目的缓存*/
	protected QuestionBase qbCurrent = null;
	
	protected ArrayList<QuestionBase> lstAnsweredQuestion = new ArrayList<QuestionBase>();
	
	/**
	 * Created lazily by getUSEnglishSpeech; use that getter rather than reading the field, which
	 * stays null until the first call.
	 */
	protected TextToSpeech ttsUS;
	protected boolean bDelayVoice = false;
	
	protected DialogWordInfo dlgWordInfo = null; //查看具体单词信息
	
	//计算背景和下方区域的位置后加载题目
	Handler hGetRect = new Handler(){
		// Runs once it is posted after layout, so the hit rects are real sizes. Skipped entirely
		// if flDown was never found. Example: background top 50 and flDown hit rect top 400,
		// bottom 600 give rtDown top 450, bottom 650; left and right are left unshifted.
		// loadQuestion comes last because subclasses may rely on both rects.
		@Override
		public void handleMessage(Message msg) {
			if(flDown != null){
				rtMain = new Rect();
				linear_locker_background.getHitRect(rtMain);
				WinnyUtils.iLog(rtMain.toString());
				rtDown = new Rect();
				flDown.getHitRect(rtDown);
				rtDown.top = rtDown.top + rtMain.top;
				rtDown.bottom = rtDown.bottom + rtMain.top;
				loadQuestion();
			}
		}
	};
	
	/**
	 * Returns at once, even before the engine is ready. The US locale is only applied later in
	 * onInit, so speech requested too early may use the engine default or fail to play. A failed
	 * init or missing language data is only logged.
	 */
	public TextToSpeech getUSEnglishSpeech(){
		if(ttsUS == null){
			ttsUS = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
	            @Override
	            public void onInit(int status) {
	                if (status == TextToSpeech.SUCCESS) {
	                    int result = ttsUS.setLanguage(Locale.US);
	                    if(result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED){
	                        LogUtils.LogdTest("Language is not available.");
	                    }
	                } else {
	                	LogUtils.LogdTest("Could not initialize TextToSpeech.");
	                }
	            }
	        });
		}
		return ttsUS;
	}
	
	/**
	 * The base class handles the message first. The delayed English case plays the clip that
	 * belongs to the question carried in the message, not necessarily qbCurrent.
	 */
	@Override
	protected void handleActivityMessage(android.os.Message msg){
		super.handleActivityMessage(msg);
		switch(msg.what){
			case MSG_PLAY_VOICE_DELAY_EN:
				QuestionBase qb = (QuestionBase)msg.obj;
				playVoiceByQuestion(qb);
				break;
		}
	}
	
	/**
	 * Defaults to true when the PowerManager lookup or call throws, so playback is not suppressed
	 * on failure.
	 */
	public boolean isScreenOn(){
		boolean bScreenOn = true;
		try{
			PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
			bScreenOn = pm.isScreenOn();
		}catch(Exception e){}
		return bScreenOn;
	}
	
	/**
	 * Plays silently in the background: only with the screen on and the "enable_play_voice"
	 * setting true (default false). A missing file is only logged, and the download callback does
	 * nothing, so no prompt appears here.
	 */
	protected void playVoiceByQuestion(final QuestionBase qb) {
		if(this.isScreenOn()){
    		boolean bPlay = mConfigHelper.getBoolean("enable_play_voice", false);
    		if(qb != null && bPlay){
    			VocabVoiceManager vvm = new VocabVoiceManager(this);
    			vvm.getCeVocabVoice((int)qb.getVocab_id(), qb.getLevel_id(), new VocabVoiceManager.CallbackListener(){

    				@Override
    				public void playVoice(String filePath) {
    					if(filePath == null || filePath.equals("")){
    						LogUtils.LogBind("question:" + qb.getQuestion() + " voice file not found");
    					}else{
    						// The player releases itself on completion. If setup or playback start
    						// throws, it is released in the catch so the native player is not
    						// leaked.
    						MediaPlayer mp = null;
    						try {
    							mp = new MediaPlayer();
    							mp.setDataSource(filePath);
    							// The current system-stream volume index is passed as both channel
    							// volumes.
    							int i = mAudioManager
    									.getStreamVolume(AudioManager.STREAM_SYSTEM);
    							mp.setVolume(i, i);
    							mp.prepare();
    							mp.start();
    							mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
    								@Override
    								public void onCompletion(MediaPlayer mp) {
    									mp.release();
    								}
    							});
    						} catch (Exception e) {
    							if (mp != null) mp.release();
    							LogUtils.LogdTest("nativeSpeaker:" + e.getMessage());
    						}
    					}
    				}

    				@Override
    				public void download() {
    						
    				}
    			});
    		}
    	}
	}
	
	/**
	 * User-triggered playback for qbCurrent, with no screen or setting check. The user sees a
	 * toast when no file is found and a download prompt when the voice pack for the level is
	 * missing. qbCurrent must be non-null.
	 */
	protected void playVoice() {
		final String strLevelName = AppContext.getInstance().getLevelNameByID(qbCurrent.getLevel_id());
		final VocabVoiceManager vvm = new VocabVoiceManager(ScreenLockBase.this);
		vvm.getCeVocabVoice((int) qbCurrent.getVocab_id(), qbCurrent.getLevel_id(), new VocabVoiceManager.CallbackListener() {
			@Override
			public void playVoice(String filePath) {
				if(filePath == null || filePath.equals("")){
					showToast("没有找到对应的声音");
				}else{
					LogUtils.LogBind("filePath:" + filePath);
					File f = new File(filePath);
					LogUtils.LogBind("file :" + f.exists());
					MediaPlayer mp = null;
					try {
						mp = new MediaPlayer();
						mp.setDataSource(filePath);
						int i = mAudioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
						mp.setVolume(i, i);
						mp.prepare();
						mp.start();
						mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								mp.release();
							}
						});
					} catch (Exception e) {
						if (mp != null) mp.release();
						LogUtils.LogdTest("nativeSpeaker:" + e.getMessage());
					}
				}
			}

			@Override
			public void download() {
				// The level name in the message is resolved when playVoice is called. The "yes"
				// handler reads qbCurrent again when tapped, so it downloads the level of whatever
				// question is current at that moment.
				new AlertDialog.Builder(ScreenLockBase.this)
				.setTitle("下载声音资源")
				.setMessage("你还没有" + strLevelName + "的声音资源，是否下载此资源")
				.setPositiveButton("是", new android.content.DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog,int which) {
					VoiceDownLoadManager vdlm = new VoiceDownLoadManager(ScreenLockBase.this);
					vdlm.update(true,qbCurrent.getLevel_id());
				}
				}).setNegativeButton("否", null)
				.show();		
			}
		});
	}
	
	/**
	 * Fetches extension entries for the current word. A download prompt appears only when the
	 * manager asks for one and the call came from the icon (isFromIcon). Otherwise, with a
	 * non-null list, only entries whose trimmed ext_type is "4" become sentence text in the word
	 * dialog.
	 */
	protected void showExplainDlg(final boolean isFromIcon) {
		LogUtils.LogBind("vacab_id:" + qbCurrent.getVocab_id() + " level_id:" + qbCurrent.getLevel_id());
		final String strLevelName = AppContext.getInstance().getLevelNameByID(qbCurrent.getLevel_id());
		VocabExtManager vbm = new VocabExtManager(this);
		vbm.getCeVocabExt((int)qbCurrent.getVocab_id(), qbCurrent.getLevel_id(), new VocabExtManager.CallbackListener() {
			
			@Override
			public void callback(List<CeVocabExt> ceVocabExts, boolean showDialog) {
				if (showDialog && isFromIcon) {
					new AlertDialog.Builder(ScreenLockBase.this)
							.setTitle("下载资源")
							.setMessage("你还没有"+strLevelName+"的扩展信息资源，是否下载此资源")
							.setPositiveButton("是", new android.content.DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog,int which) {
										ExtDownLoadManager bu = new ExtDownLoadManager(ScreenLockBase.this);
									bu.update(true,qbCurrent.getLevel_id());
								}
							}).setNegativeButton("否", null)
							.show();
				}else if(ceVocabExts != null){

					LogUtils.LogBind("size:" + ceVocabExts.size());
					String strExplain = "";
					
					strExplain += "[双语例句]\n";
					
					CeVocabExt c = null;
					
					ArrayList<CeVocabExt> alTypeFour = new ArrayList<CeVocabExt>();
					
					int i = 0;
					// Collects type-4 entries first, so the join below knows which one is last and
					// puts no blank line after it.
					for(i = 0; i < ceVocabExts.size(); i++){
						c = ceVocabExts.get(i);
						LogUtils.LogBind("Type:" + c.ext_type + " content:" + c.content + " explain:" + c.explain);
						if(c.ext_type.trim().equals("4")){
							alTypeFour.add(c);
						}
					}
					// Each entry gives content, a newline, then explain, with a blank line between
					// entries. Example: two entries A/a and B/b give "[双语例句]\nA\na\n\nB\nb". With
					// no type-4 entries the header is dropped as well and the text is empty.
					if(alTypeFour.size() > 0){
						for(i = 0; i < alTypeFour.size(); i++){
							c = alTypeFour.get(i);
							if(i == alTypeFour.size() - 1){
								strExplain += c.content;
								strExplain += "\n";
								strExplain += c.explain;
							}else{
								strExplain += c.content;
								strExplain += "\n";
								strExplain += c.explain;
								strExplain += "\n\n";
							}
						}
					}else{
						strExplain = "";
					}
					LogUtils.LogBind("explain:" + strExplain);
					WindowManager windowManager = getWindowManager(); 
					Display display = windowManager.getDefaultDisplay(); 
					// The dialog is created once and sized on first show: full display width minus
					// fui_margin, half the display height. Later calls reuse that window size and
					// only refresh the content when the dialog is not already visible; if it is
					// showing, the call changes nothing.
					if(dlgWordInfo == null){
						dlgWordInfo = new DialogWordInfo(ScreenLockBase.this);
						dlgWordInfo.show();
						dlgWordInfo.setCanceledOnTouchOutside(true);
						dlgWordInfo.setQuestion(qbCurrent, strExplain.trim());
						WindowManager.LayoutParams lp1 = dlgWordInfo.getWindow().getAttributes();
						int nHMargin1 = getResources().getDimensionPixelSize(R.dimen.fui_margin);
						lp1.width = display.getWidth() - nHMargin1;
						lp1.height = display.getHeight() / 2;
						dlgWordInfo.getWindow().setAttributes(lp1);
					}else{
						if(!dlgWordInfo.isShowing()){
							dlgWordInfo.show();
							dlgWordInfo.setCanceledOnTouchOutside(true);
							dlgWordInfo.setQuestion(qbCurrent, strExplain.trim());
						}
					}
				}
			}
		});
	}	
	
	/**
	 * Hook called by hGetRect after the regions are measured; subclasses supply the actual
	 * question loading.
	 */
	protected void loadQuestion(){};
	
	/**
	 * rsToday must be loaded before the counters are filled in, and updateStatInfo and the reward
	 * logic later assume it is non-null. strSessionID gets a fresh GUID each time the view is set
	 * up. Without a "train_mode" extra, the mode falls back to the standard mode.
	 */
	@Override
	protected void initView() {
		
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		strSessionID = AppHelper.getGUID();
		mKeyguardManager = (KeyguardManager) getApplicationContext().getSystemService(KEYGUARD_SERVICE);
		dtPre = new Date();
		
		rsToday = CeUserTrainRecordUtils.getTodayTrainInfo();
		LogUtils.LogBind("initView rsToday right:" + rsToday.nRight + " wrong:" + rsToday.nWrong);
		
		flDown = (FrameLayout) findViewById(R.id.flDown);
		linear_locker_background = (LinearLayout) findViewById(R.id.linear_locker_background);
		flMain = (FrameLayout) findViewById(R.id.fl_main_middle);

		btnRank = (Button)findViewById(R.id.btn_rank);
		tvRight = (TextView)findViewById(R.id.tv_right);
		tvWrong = (TextView)findViewById(R.id.tv_wrong);
		tvDate = (TextView)findViewById(R.id.tv_date);
		tvLunar = (TextView)findViewById(R.id.tv_lunar);
		tvRight.setText("" + rsToday.nRight);
		tvWrong.setText("" + rsToday.nWrong);
		
		tvDate.setText(DateUtils.getDateToString(new Date()) + " " + DateUtils.getWeekOfDate(new Date()));
		tvLunar.setText(LunarCalendarUtils.lunarToday());
		ivUser = (ImageView)findViewById(R.id.iv_user);
		ivSign = (ImageView)findViewById(R.id.iv_sign);
		llUser = (LinearLayout)findViewById(R.id.ll_user);
		llUser.setOnClickListener(this);
		btnRank.setOnClickListener(this);
		
		//设置头像
		String strAvatarUrl = mConfigHelper.get("BIND_ACCOUNT_IMAGE", "");
		setUserAvatar(strAvatarUrl, ivUser);
		
		nTrainMode = getIntent().getIntExtra("train_mode", AppConstants.TRAIN_MODE_STANDARD);
		
		initGuide();
		initWallpaper();
	}
	
	//设置用户头像
	private void setUserAvatar(String url, ImageView ivUser){
		if (!TextUtils.isEmpty(url)) {
			if (mBitmapUtils==null) {
				// 首先初始化，创建BitmapUtils
				mBitmapUtils = new BitmapUtils();
			}
			mBitmapUtils.loadBitmap(url, ivUser);
		} else {
			ivUser.setImageResource(R.drawable.user_head_small);
		}	
	}
	
	/**
	 * Reloads today's record from the database only when the day of month differs from dtPre;
	 * otherwise it redisplays the cached rsToday, which callers are expected to have updated.
	 */
	protected void updateStatInfo(){
		Date dtCur = new Date();
		if(dtPre == null){
			dtPre = dtCur;
		}
		if(dtCur.getDate() != dtPre.getDate()){
			dtPre = dtCur;
			LogUtils.LogeTest("CeUserTrainRecordUtils.getTodayTrainInfo");
			rsToday = CeUserTrainRecordUtils.getTodayTrainInfo();
		}
		LogUtils.LogeTest("updateStatInfo right:" + rsToday.nRight + " wrong:" + rsToday.nWrong);
		tvRight.setText("" + rsToday.nRight);
		tvWrong.setText("" + rsToday.nWrong);	
	}
	
	/**
	 * Shows the first guide cover only while the first guide key is unfinished; onClick then
	 * advances through the later covers.
	 */
	protected void initGuide(){
		//引导页
				guide_fresh_helper = findViewById(R.id.guide_fresh_helper);
				if(!GuideHelper.isGuideFinish(ScreenLockBase.this,"guide_topic_cover_9_1")){
					guide_fresh_helper.setBackgroundResource(R.drawable.cover_1);
					guide_fresh_helper.setVisibility(View.VISIBLE);
					guide_fresh_helper.setOnClickListener(this);
				}
	}
	
	/**
	 * Synchronized on the activity so concurrent callers do not run the database selections at the
	 * same time.
	 */
	public synchronized QuestionBase getNewQuestionFromDB(){
		return CeQuestionUtils.getQuestionSelection();
	}
	
	public synchronized QuestionBase getNewReviewQuestionFromDB(){
		return CeQuestionUtils.getReviewQuestionSelection();
	}
	
	/**
	 * Broadcasts ask a receiver elsewhere to refill the shared preload queues; nothing here waits
	 * for the refill.
	 */
	protected void preloadQuestion(){
		Intent in = new Intent("obbetia.question.load");
		sendBroadcast(in);
	}
	
	protected void preloadReviewQuestion(){
		Intent in = new Intent("obbetia.question.review.load");
		sendBroadcast(in);
	}
	
	protected void resetReviewQuestion(){
		Intent in = new Intent("obbetia.question.review.reset");
		sendBroadcast(in);
	}
	
	/**
	 * Takes the head of AppContext's shared preload list and requests a refill. An empty list
	 * returns null without a broadcast, so the caller must fall back, for example to
	 * getNewQuestionFromDB.
	 */
	protected QuestionBase getPreloadQuestion(){
		QuestionBase qb = null;
		if(AppContext.getInstance().lstPreLoadQuestion.size() <= 0){
			qb = null;
		}else{
			qb = AppContext.getInstance().lstPreLoadQuestion.remove(0);
			LogUtils.LogeTest("getPreloadQuestion remain:" + AppContext.getInstance().lstPreLoadQuestion.size());
			preloadQuestion();
		}
		return qb;
	}
	
	/**
	 * Same as getPreloadQuestion, but for the review queue and its reload broadcast.
	 */
	protected QuestionBase getPreloadReviewQuestion(){
		QuestionBase qb = null;
		if(AppContext.getInstance().lstPreLoadReview.size() <= 0){
			qb = null;
		}else{
			qb = AppContext.getInstance().lstPreLoadReview.remove(0);
			LogUtils.LogeTest("getPreloadReviewQuestion remain:" + AppContext.getInstance().lstPreLoadReview.size());
			preloadReviewQuestion();
		}
		return qb;
	}
	
	/**
	 * Counts consecutive true entries from the end of mArrAnswer. Example: [true, false, true,
	 * true] gives 2. An empty list, or one ending in false, gives 0.
	 */
	protected int getContinueCorrectNum() {
		int nCount = 0;
		if(mArrAnswer.size() > 0){
			int nLastPos = mArrAnswer.size() - 1;
			boolean bCorrect = mArrAnswer.get(nLastPos);
			if (bCorrect) {
				Boolean b = false;
				for (int i = nLastPos; i >= 0; i--) {
					b = mArrAnswer.get(i);
					if (!b) {
						break;
					}
					nCount++;
				}
			}
		}
		return nCount;
	}
	
	/**
	 * The badge record is inserted on a worker thread mapped to ids 1 to 6, while the show
	 * activity starts immediately without waiting for the insert. An unknown badgeType inserts
	 * nothing but still launches the activity.
	 */
	protected void showBadge(final int badgeType){
		//保存用户勋章记录
		new Thread(new Runnable() {
			@Override
			public void run() {
				switch (badgeType) {
				case AppConstants.BADGE_CONTINUE_DAREN:
					CeUserBadgeUtils.insertCeUserBadge(1);
					break;
				case AppConstants.BADGE_CONTINUE_NIUREN:
					CeUserBadgeUtils.insertCeUserBadge(2);
					break;
				case AppConstants.BADGE_CONTINUE_CAOREN:
					CeUserBadgeUtils.insertCeUserBadge(3);
					break;
				case AppConstants.BADGE_TOTAL_NULI:
					CeUserBadgeUtils.insertCeUserBadge(4);
					break;
				case AppConstants.BADGE_TOTAL_QINFEN:
					CeUserBadgeUtils.insertCeUserBadge(5);
					break;
				case AppConstants.BADGE_TOATL_ZHIZHUO:
					CeUserBadgeUtils.insertCeUserBadge(6);
					break;
				}
			}
		}).start();		

		Intent in2 = new Intent(getApplicationContext(), FlauntCommonTabActivity.class);
		in2.putExtra("flaunt_type", AppConstants.FLAUNT_TYPE_COMMON);
		in2.putExtra("flaunt_req_type", 1);
		in2.putExtra("badge_type", badgeType);
		in2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(in2);
	}
	
	/**
	 * A milestone on today's total takes precedence over the streak badge at each streak level.
	 * With no matching streak, a badge appears only when the total hits a milestone; otherwise
	 * nothing is shown.
	 */
	protected void playRewardAnimation(Boolean bCorrected){
		int nContinue = getContinueCorrectNum();
		LogUtils.LogmTest("right:" + nContinue + " total:" + rsToday.nTotal);

		if(nContinue == AppConstants.CONTINUE_COUNT_DAREN){
			if(rsToday.nTotal == AppConstants.TOTAL_COUNT_NULI){
				showBadge(AppConstants.BADGE_TOTAL_NULI);
			}else if(rsToday.nTotal == AppConstants.TOTAL_COUNT_QINFEN){
				showBadge(AppConstants.BADGE_TOTAL_QINFEN);
			}else if(rsToday.nTotal == AppConstants.TOTAL_COUNT_ZHIZHUO){
				showBadge(AppConstants.BADGE_TOATL_ZHIZHUO);
			}else{
				showBadge(AppConstants.BADGE_CONTINUE_DAREN);
			}
		}else if(nContinue == AppConstants.CONTINUE_COUNT_NIUREN){
			if(rsToday.nTotal == AppConstants.TOTAL_COUNT_NULI){
				showBadge(AppConstants.BADGE_TOTAL_NULI);
			}else if(rsToday.nTotal == AppConstants.TOTAL_COUNT_QINFEN){
				showBadge(AppConstants.BADGE_TOTAL_QINFEN);
			}else if(rsToday.nTotal == AppConstants.TOTAL_COUNT_ZHIZHUO){
				showBadge(AppConstants.BADGE_TOATL_ZHIZHUO);
			}else{
				showBadge(AppConstants.BADGE_CONTINUE_NIUREN);
			}
		}else if(nContinue == AppConstants.CONTINUE_COUNT_CAOREN){
			if(rsToday.nTotal == AppConstants.TOTAL_COUNT_NULI){
				showBadge(AppConstants.BADGE_TOTAL_NULI);
			}else if(rsToday.nTotal == AppConstants.TOTAL_COUNT_QINFEN){
				showBadge(AppConstants.BADGE_TOTAL_QINFEN);
			}else if(rsToday.nTotal == AppConstants.TOTAL_COUNT_ZHIZHUO){
				showBadge(AppConstants.BADGE_TOATL_ZHIZHUO);
			}else{
				showBadge(AppConstants.BADGE_CONTINUE_CAOREN);
			}
		}else{
			if(rsToday.nTotal == AppConstants.TOTAL_COUNT_NULI){
				showBadge(AppConstants.BADGE_TOTAL_NULI);
			}else if(rsToday.nTotal == AppConstants.TOTAL_COUNT_QINFEN){
				showBadge(AppConstants.BADGE_TOTAL_QINFEN);
			}else if(rsToday.nTotal == AppConstants.TOTAL_COUNT_ZHIZHUO){
				showBadge(AppConstants.BADGE_TOATL_ZHIZHUO);
			}
		}
		
	}
	
	/**
	 * A non-negative index selects a built-in wallpaper. A negative index means a custom image
	 * file. If that file cannot be decoded (null bitmap) or decoding throws, the first built-in
	 * wallpaper is used instead.
	 */
	protected void initWallpaper(){
		int selectIndex = ConfigHelper.getAppConfig(this).getInt("wallpaper_option_index", 0);
		String strFilePath = ConfigHelper.getAppConfig(this).get("wallpaper_option_fullpath", "");
		
		LogUtils.LogdTest("Index:" + selectIndex + " filepath:" + strFilePath);
		
		if(selectIndex >= 0){
			linear_locker_background.setBackgroundResource(wallpapers[selectIndex]);
		}else{
			try{
				Bitmap bmp = BitmapFactory.decodeFile(strFilePath);
				if(bmp == null){
					linear_locker_background.setBackgroundResource(wallpapers[0]);
					return;
				}
				BitmapDrawable bd = new BitmapDrawable(bmp);
				linear_locker_background.setBackgroundDrawable(bd);
			}catch(Exception e){
				e.printStackTrace();
				linear_locker_background.setBackgroundResource(wallpapers[0]);
			}
		}
	}
	
	/**
	 * Runs on a worker thread and reads mArrAnswer and rsToday as they stand when the thread runs,
	 * so they should already include this answer. It always records right or wrong, and may add
	 * one streak reward and one total reward in the same pass. nQuestionType is not used.
	 */
	protected void updateTrainScore(final int nQuestionType, final boolean bCorrect){
		//保存操作用户提分数据
		new Thread(new Runnable() {
			@Override
			public void run() {
				if(bCorrect){
					CeOperationScoreUtils.insertCeOperationScore(CeOperationScoreUtils.Constant.ST_WORD_SELECT_RIGHT);
				}else{
					CeOperationScoreUtils.insertCeOperationScore(CeOperationScoreUtils.Constant.ST_WORD_SELECT_ERROR);
				}
				
				int nContinueCorrect = getContinueCorrectNum();
				if(nContinueCorrect == AppConstants.CONTINUE_COUNT_DAREN){
					CeOperationScoreUtils.insertCeOperationScore(CeOperationScoreUtils.Constant.ST_REWARD_CONTINUE_TEN);
				}else if(nContinueCorrect == AppConstants.CONTINUE_COUNT_NIUREN){
					CeOperationScoreUtils.insertCeOperationScore(CeOperationScoreUtils.Constant.ST_REWARD_CONTINUE_TWENTY);
				}else if(nContinueCorrect == AppConstants.CONTINUE_COUNT_CAOREN){
					CeOperationScoreUtils.insertCeOperationScore(CeOperationScoreUtils.Constant.ST_REWARD_CONTINUE_FOURTY);
				}
				
				if(rsToday.nTotal == AppConstants.TOTAL_COUNT_NULI){
					LogUtils.LogmTest("TOTAL_COUNT_NULI");
					CeOperationScoreUtils.insertCeOperationScore(CeOperationScoreUtils.Constant.ST_REWARD_TOTAL_ONEHUNDRER);
				}else if(rsToday.nTotal == AppConstants.TOTAL_COUNT_QINFEN){
					LogUtils.LogmTest("TOTAL_COUNT_QINFEN");
					CeOperationScoreUtils.insertCeOperationScore(CeOperationScoreUtils.Constant.ST_REWARD_TOTAL_TWOHUNDRER);
				}else if(rsToday.nTotal == AppConstants.TOTAL_COUNT_ZHIZHUO){
					LogUtils.LogmTest("TOTAL_COUNT_ZHIZHUO");
					CeOperationScoreUtils.insertCeOperationScore(CeOperationScoreUtils.Constant.ST_REWARD_TOTAL_FOURHUNDRER);
				}					
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		// Guide taps step through four stored keys. From a fresh start, tap 1 shows cover_2 and
		// marks 9_1, tap 2 shows cover_3, tap 3 shows cover_4, and tap 4 hides the view and marks
		// 9_4. Once all four are marked, a tap just hides it.
		switch (v.getId()) {
		case R.id.guide_fresh_helper:
			if(!GuideHelper.isGuideFinish(ScreenLockBase.this,
					"guide_topic_cover_9_1")){
				guide_fresh_helper.setBackgroundResource(R.drawable.cover_2);
				GuideHelper.setGuideFinish(ScreenLockBase.this, "guide_topic_cover_9_1");
			}else if(!GuideHelper.isGuideFinish(ScreenLockBase.this,
					"guide_topic_cover_9_2")){
				guide_fresh_helper.setBackgroundResource(R.drawable.cover_3);
				GuideHelper.setGuideFinish(ScreenLockBase.this, "guide_topic_cover_9_2");
			}else if(!GuideHelper.isGuideFinish(ScreenLockBase.this,
					"guide_topic_cover_9_3")){
				guide_fresh_helper.setBackgroundResource(R.drawable.cover_4);
				GuideHelper.setGuideFinish(ScreenLockBase.this, "guide_topic_cover_9_3");
			}else if(!GuideHelper.isGuideFinish(ScreenLockBase.this,
					"guide_topic_cover_9_4")){
				guide_fresh_helper.setVisibility(View.GONE);
				GuideHelper.setGuideFinish(ScreenLockBase.this, "guide_topic_cover_9_4");
			}else{
				guide_fresh_helper.setVisibility(View.GONE);
			}
			break;
		case R.id.ll_user:
			// Tapping the user area always clears the sign marker. The profile opens only for an
			// account whose bind status is not the "none" status; the user id may be passed as
			// null if it was never stored.
			if(ivSign.getVisibility() == View.VISIBLE){
				ivSign.setVisibility(View.GONE);
			}
			int accountStatus= ConfigHelper.getAppConfig(this).loadKey("bind_account_status", 0);
			if(accountStatus != AppConstants.BIND_OFFICIAL_ACCOUNT_NONE){//非游客
				String user_id = ConfigHelper.getAppConfig(this).loadKey("official_user_id",null);
				Intent intent = new Intent(this,UserProfilesActivity.class);
				intent.putExtra("user_profiles_type", 0);
				intent.putExtra("user_id", user_id);
				startActivity(intent);
			}
			break;
		case R.id.btn_rank:
			LogUtils.LogdTest("click on rank");
			if(!AppHelper.isNetworkConnected(getApplicationContext())){
				Toast.makeText(this, " 网络未连接，无法查看排名。", Toast.LENGTH_SHORT).show();
			}else{
				//先统计符合条件的积分实体，再提交到服务器
				new Thread(new Runnable() {
					@Override
					public void run() {
						List<ScoreEntity> ses = null;
						try{
							ses = CeOperationScoreUtils.getTodayUnLoadScoreEntities();
							String userid = ConfigHelper.getAppConfig(AppContext.getInstance()).get("official_user_id", "0");
							ScoreReq scoreReq = new ScoreReq();
							scoreReq.setUser_id(userid);
							scoreReq.setItems(ses);
							String str = JsonUtils.toJson(scoreReq);
							LogUtils.LogdTest("submit data = "+str);
							String response = HttpToolKit.post2(URLs.getUrlUserFlaunt(), str);
							LogUtils.LogdTest("response = "+response);
								FlauntResult result = JsonUtils.getResult(response, FlauntResult.class);
								if(result != null && result.getRes() == 0){
								//如果向服务器提交成功，才向本地数据库写入用户操作积分的记录，并设置标记为已向服务器提交
								CeOperationScoreUtils.updateScoreEntities(ses,userid);
							}else{
								//否则不向数据库写入记录，并重置所提交的积分实体属性
								CeOperationScoreUtils.resetScoreEntities(ses);
							}
						}catch (Exception e) {
							e.printStackTrace();
							//否则不向数据库写入记录，并重置所提交的积分实体属性
							CeOperationScoreUtils.resetScoreEntities(ses);
							LogUtils.LogdTest("process flaut res:"+e.getMessage());
						}
					}
				}).start();
		
				// The ranking dialog opens at once, without waiting for the upload above. Its size
				// is the display minus the horizontal and vertical rank-dialog margins.
				RankTopDialog dlg = new RankTopDialog(ScreenLockBase.this);
				dlg.show();
				WindowManager windowManager = getWindowManager(); 
				Display display = windowManager.getDefaultDisplay(); 
				WindowManager.LayoutParams lp = dlg.getWindow().getAttributes();
				int nHMargin = getResources().getDimensionPixelSize(R.dimen.ld_rankdlg_hmargin);
				int nVMargin = getResources().getDimensionPixelSize(R.dimen.ld_rankdlg_vmargin);
				lp.width = display.getWidth() - nHMargin;
				lp.height = display.getHeight() - nVMargin;
				dlg.getWindow().setAttributes(lp);
			}
			break;
		}
	}
}
