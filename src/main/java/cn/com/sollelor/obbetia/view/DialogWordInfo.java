/*
 * Shows a vocabulary word's meanings for a selection question, lets the user rate the word and
 * plays its pronunciation. setQuestion stores the question, and updateView loads the word and its
 * meanings from the vocab database, appends any extra explanation and shows the question's score
 * as stars. A user rating is saved to the question and the database, then broadcast. Tapping the
 * speaker asks VocabVoiceManager for the word's voice file; the callback either plays it with
 * MediaPlayer or offers to download the level's voice resources. The switch stores whether voice
 * playback is enabled.
 */
package cn.com.sollelor.obbetia.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.sollelor.obbetia.R;
import cn.com.sollelor.obbetia.WinnyUtils;
import cn.com.sollelor.obbetia.app.AppContext;
import cn.com.sollelor.obbetia.app.ConfigHelper;
import cn.com.sollelor.obbetia.bean.WordMeaningInfo;
import cn.com.sollelor.obbetia.db.extend.utils.CeUserVocabImportanceUtils;
import cn.com.sollelor.obbetia.db.extend.utils.CeVocabUtils;
import cn.com.sollelor.obbetia.question.QuestionBase;
import cn.com.sollelor.obbetia.question.QuestionSelection;
import cn.com.sollelor.obbetia.update.VocabVoiceManager;
import cn.com.sollelor.obbetia.update.VoiceDownLoadManager;
import cn.com.sollelor.obbetia.utils.AppHelper;
import cn.com.sollelor.obbetia.utils.LogUtils;

import java.io.File;
import java.util.Locale;

public class DialogWordInfo extends Dialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{
	private TextView tvTitle=null;
	private TextView tvNotice=null;
	private ImageView ivPlayVoice=null;
	private RatingBar rbWord=null;
	private SwitchCheckButtonVoice scbtnVoice=null;
	private TextView tvExplain=null;
	/**
	 * Set by setQuestion and read by the rating listener, updateView and voice playback, so
	 * setQuestion must run before the user interacts.
	 */
	private QuestionSelection qsMain=null;
	private String strExplain="";
	
	private Context mContext=null;
	private ConfigHelper mConfig=null;//应用配置
	private AudioManager mAudioManager;
	public DialogWordInfo(Context context) {
		super(context,R.style.MyDialogStyle);
		mContext=context;
		mConfig=ConfigHelper.getAppConfig(mContext);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view=LayoutInflater.from(getContext()).inflate(R.layout.dialog_word_info, null);
		tvExplain=(TextView)view.findViewById(R.id.tv_explain);
		ivPlayVoice=(ImageView)view.findViewById(R.id.iv_play_voice);
		ivPlayVoice.setOnClickListener(this);
		rbWord=(RatingBar)view.findViewById(R.id.rbar);
		scbtnVoice=(SwitchCheckButtonVoice)view.findViewById(R.id.scbtn_voice);
		// Defaults to off when the key was never stored. The switch is set before its listener is
		// attached, so this initial setChecked does not write the value back.
		boolean isPlay=mConfig.getBoolean("enable_play_voice", false);
		if(isPlay){
			scbtnVoice.setChecked(true);
		}else{
			scbtnVoice.setChecked(false);
		}
		scbtnVoice.setOnCheckedChangeListener(this);
		rbWord.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				// Only user changes are handled. setRating calls from updateView and from the
				// clamp below arrive with fromUser false, so they are not saved or broadcast
				// again.
				if(fromUser){
					LogUtils.LogeTest("isSelectionWord:"+qsMain.isSelectionWord());
					//广播评分变化消息
					String strGuid=AppHelper.getGUID();
					Intent in=new Intent(WinnyUtils.ACTION_RATE_CHANGE_INDLG);
					// A rating below one, such as 0 or 0.5, is pushed back to one star, so the
					// stored score is at least 1. Otherwise the float is truncated, so 3.5 becomes
					// 3.
					if(rating<1.0f){
						rbWord.setRating(1.0f);
						qsMain.setScore(1);
						in.putExtra("rate", 1);//字词等级
						CeUserVocabImportanceUtils.updateQuestionScore(qsMain);
					}else{
						qsMain.setScore((int)rating);
						in.putExtra("rate", (int)rating);//字词等级
						
						CeUserVocabImportanceUtils.updateQuestionScore(qsMain);
					}
					// The broadcast carries the new rate and a GUID generated for this change.
					in.putExtra("guid", strGuid);
					getContext().sendBroadcast(in);
				}
			}
		});
		mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
		setContentView(view);
	}
	/**
	 * Must be called after the dialog is created, because updateView writes to views assigned in
	 * onCreate. qs must be a QuestionSelection or the cast throws ClassCastException.
	 */
	public void setQuestion(QuestionBase qs,String explain){
		qsMain=(QuestionSelection)qs;
		strExplain=explain;
		updateView();
	}
	private void updateView(){
		// The vocab id is narrowed by cast to int for the lookup.
		WordMeaningInfo mi=CeVocabUtils.getWordMeaningInfo((int)qsMain.getVocab_id(),qsMain.getLevel_id());
		String strContent="[意思]\n";
		// With no explanation, the meanings are joined by newlines with no trailing one: a word
		// with meanings m1 and m2 gives "[意思]\nword\nm1\nm2". With an explanation, every meaning
		// ends in a newline and a blank line comes before the explanation.
		if(strExplain.equals("")){
			strContent+=mi.strWord;
			strContent+="\n";
			for(int i=0;i<mi.meanings.size();++i){
				strContent+=mi.meanings.get(i);
				if(i!=(mi.meanings.size()-1))
					strContent+="\n";
			}
		}else{
			strContent+=mi.strWord;
			strContent+="\n";
			for(int i=0;i<mi.meanings.size();++i){
				strContent+=mi.meanings.get(i);
				strContent+="\n";
			}
			strContent+="\n";
			strContent+=strExplain;
		}
		tvExplain.setText(strContent);
		
		rbWord.setRating(qsMain.getScore());
	}
	protected TextToSpeech ttsUS;
	/**
	 * Created once and reused. TextToSpeech initialises asynchronously; onInit sets the US English
	 * locale on success and only logs when the language data is missing or unsupported.
	 */
	public TextToSpeech getUSEnglishSpeech() {
        if (ttsUS == null) {
            ttsUS = new TextToSpeech(mContext, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if (status == TextToSpeech.SUCCESS) {
                        int result = ttsUS.setLanguage(Locale.US);
                        if (result == TextToSpeech.LANG_MISSING_DATA
                                || result == TextToSpeech.LANG_NOT_SUPPORTED) {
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
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_play_voice:
			playVoice();
			break;
		}
	}
	private void playSystemVoice(){
		String strWord="";
		// Question type 1 holds the word in the question text; for every other type the word is
		// the correct answer.
		if(qsMain.getQuestion_type()==1){
			strWord=qsMain.getQuestion();
		}else{
			strWord=qsMain.getCorrectAnswer();
		}
		// QUEUE_FLUSH drops anything still being spoken, so a repeated call starts over with this
		// word.
		getUSEnglishSpeech().speak(strWord, TextToSpeech.QUEUE_FLUSH, null);
	}
	protected void playVoice() {
		// Resolved up front and final so the download prompt inside the callback can name the
		// level.
		final String strLevelName=AppContext.getInstance().getLevelNameByID(qsMain.getLevel_id());
		new VocabVoiceManager(mContext).getCeVocabVoice((int)qsMain.getVocab_id(),qsMain.getLevel_id(), new VocabVoiceManager.CallbackListener() {
			@Override
			public void download() {
				new AlertDialog.Builder(mContext)
	            .setTitle("下载声音资源")
	            .setMessage("你还没有"+strLevelName+"的声音资源，是否下载此资源")
	            .setPositiveButton("是", new DialogInterface.OnClickListener() {
	            
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//没有声音资源,下载资源
						new VoiceDownLoadManager(mContext).update(true,qsMain.getLevel_id());
					}
	            })
	            .setNegativeButton("否", null)
	            .show();
				
			}
			@Override
			public void playVoice(String filePath) {
				// A null or empty path means no voice file was found, so only a toast is shown.
				if(filePath==null || filePath.equals("")) {
					Toast.makeText(mContext, "没有找到对应的声音文件", Toast.LENGTH_SHORT).show();
				}
				else {
					File file = new File(filePath);
						// A new player is created per tap. It releases itself on completion, or in
						// the catch block below if setup, prepare or start throws.
						MediaPlayer mPlayer = new MediaPlayer();
						try {
							mPlayer.setDataSource(filePath);
							// The system stream's current volume index is passed as both channel
							// volumes.
							int curVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
							mPlayer.setVolume(curVolume, curVolume);
							// prepare() is synchronous and blocks until the file is ready, so
							// start() can follow directly.
							mPlayer.prepare();
							mPlayer.start();
							
							mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								
								@Override
								public void onCompletion(MediaPlayer mp) {
									mp.release();
								}
							});
							
						}catch(Exception e) {
							mPlayer.release();
							LogUtils.LogdTest("nativeSpeaker:"+e.getMessage());
						}
				}
				
			}
		});
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch(buttonView.getId()){
		case R.id.scbtn_voice:
			// Stores the switch state under the same key onCreate reads, so the next dialog opens
			// with the same setting.
			mConfig.putObject("enable_play_voice", isChecked, true);
			break;
		}
	}
	

}
