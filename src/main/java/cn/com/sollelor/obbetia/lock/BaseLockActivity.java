/*
 * Gives every ILock hook a do-nothing body, with loadQuestion returning null, so a concrete lock
 * screen overrides only the hooks it needs and uses the question, answer and audio fields declared
 * here. initWholeView is the one method with behaviour: it runs the four UI hooks in a fixed
 * order, header, content, operation, then extra command.
 */
package cn.com.sollelor.obbetia.lock;

import android.media.AudioManager;
import android.speech.tts.TextToSpeech;

import cn.com.sollelor.obbetia.activity.AbsActivity;
import cn.com.sollelor.obbetia.bean.RecordStat;
import cn.com.sollelor.obbetia.question.QuestionBase;
import cn.com.sollelor.obbetia.question.QuestionSelection;
import cn.com.sollelor.obbetia.utils.BitmapUtils;

import java.util.ArrayList;

public class BaseLockActivity extends AbsActivity implements ILock {

	/** interface */
	@Override
	protected void initView(){};
	@Override
	public void initHeaderUI() { };
	@Override
	public void initContentUI() { };
	@Override
	public void initOperationUI() { };
	@Override
	public void initExtraCommandUI() { };
	/** application member */
	protected BitmapUtils mBitmapUtils;
	protected AudioManager mAudioManager;
	protected QuestionSelection qsCurrent = null;
	protected boolean bDelayVoice = false;
	protected RecordStat rsToday = null;
	protected TextToSpeech ttsUS;

	@Override
	public QuestionSelection loadQuestion() { return null; }
	protected ArrayList<Boolean> mArrAnswer = new ArrayList<Boolean>();
	protected ArrayList<QuestionBase> lstAnsweredQuestion = new ArrayList<QuestionBase>();
	/**
	 * Starts at -1, before any valid list index.
	 */
	protected int nCurQPos = -1;
	@Override
	public void showBadge() { };
	@Override
	public void saveQuestionImportance() { };
	@Override
	public void saveTrainRecord() { };
	@Override
	public void initWholeView() {
		initHeaderUI();
		initContentUI();
		initOperationUI();
		initExtraCommandUI();
	}
	
}
