/*
 * A background engine service for the app. On creation it writes default settings and starts
 * CrashingLockService when "locker_enable" is true. It then registers one receiver for two
 * actions. "action.play.penalty" plays one of three raw clips at maximum music volume; the
 * completion listener restores the saved volume. WinnyUtils.ACTION_PRONOUNCE_WORD speaks the
 * "keyword" extra through EnglishManager.nativeSpeaker, falling back to a US English TextToSpeech
 * engine. nCurVolume is the state shared between the receiver and the completion listener.
 */
package cn.com.sollelor.obbetia;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;

import cn.com.sollelor.obbetia.app.AppContext;
import cn.com.sollelor.obbetia.app.ConfigHelper;
import cn.com.sollelor.obbetia.utils.EnglishManager;
import cn.com.sollelor.obbetia.utils.LogUtils;

import java.util.Locale;
import java.util.Random;

/**
 * 该模块为整个程序的运行引擎
 */
public class EngineService extends Service {
    /**
     * Created lazily by getUSEnglishSpeech, only the first time the native speaker fails.
     */
    protected TextToSpeech ttsUS;
    private BroadcastReceiver mRecver = null;
    /**
     * Indexed by Random.nextInt(3) below, which gives 0, 1 or 2 and covers all three clips.
     */
    private int[] arrMp3 = {R.raw.tante, R.raw.sgl, R.raw.dlyzh};
    private MediaPlayer player = null;

    /**
     * The user's music volume, saved before a penalty clip and written back when the clip
     * completes.
     */
    public int nCurVolume = 0;
    /**
     * Puts the music stream back to nCurVolume once a penalty clip finishes playing.
     */
    public MediaPlayer.OnCompletionListener musicListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            LogUtils.LogdTest("music complete");
            AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, nCurVolume, 0);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        initBaseArg();

        boolean bLockRun = ConfigHelper.getAppConfig(getApplicationContext())
                .getBoolean("locker_enable", false);

        if(bLockRun){
            LogUtils.LogeTest("Engine Started, start CrashingLockService");
            startService(new Intent(EngineService.this,CrashingLockService.class));
        }else{
            LogUtils.LogeTest("Engine Started, but IS_LOCK_RUN is false");
        }
        if(mRecver == null){
            mRecver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    LogUtils.LogeTest(intent.getAction());
                    if (intent.getAction().equals(
                            "action.play.penalty")) {
                        int ntrainmode = intent.getIntExtra(
                                "train_mode", 0);
                        //开始播放mp3
                        AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                        //获取最大音乐音量
                        int streamMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                        //获取当前音乐音量，上一段仍在加大音量播放时保留原先保存的音量
                        if(player == null || !player.isPlaying()){
                            nCurVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                        }

                        mAudioManager.setStreamVolume(
                                AudioManager.STREAM_MUSIC,
                                streamMaxVolume, 0);

                        // 播放MP3
                        try{
                            // Any earlier clip is stopped and dropped before a new player is
                            // created, so only one clip plays at a time.
                            if(player != null){
                                player.stop();
                                player.reset();
                                player = null;
                            }
                            int nMp3 = new Random().nextInt(3);

                            //创建MediaPlayer myMediaPlayer
                            player = MediaPlayer.create(getApplicationContext(), arrMp3[nMp3]);
                            //绑定监听器
                            player.setOnCompletionListener(musicListener);

                            // MediaPlayer.create returns a player that is already prepared. stop
                            // moves it to the stopped state, so prepare is needed before start can
                            // be called. Any failure in this block is caught below.
                            player.stop();
                            player.prepare();
                            //播放音乐
                            player.start();
                        }catch(Exception ex){
                            ex.printStackTrace();
                        }

                    } else if (intent.getAction().equals(
                            WinnyUtils.ACTION_PRONOUNCE_WORD)) {
                        String strKeyword = intent.getStringExtra("keyword");
                        AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                        // nativeSpeaker returns whether it managed to pronounce the word; only a
                        // false result uses the system TTS engine.
                        boolean isSuc = EnglishManager.nativeSpeaker(mAudioManager,strKeyword);
                        // 发音出错则调用android发音引擎进行发音
                        if(!isSuc){
                            LogUtils.LogeTest("读取系统发音");
                            // QUEUE_FLUSH drops any utterance still queued, so the newest word is
                            // spoken right away.
                            getUSEnglishSpeech().speak(strKeyword,TextToSpeech.QUEUE_FLUSH,null);
                        }

                    }
                }

            };
            LogUtils.LogeTest("Engine Register Receiver");
            // One receiver handles both actions; onReceive tells them apart by the intent action.
            IntentFilter mFilter = new IntentFilter("action.play.penalty");
            mFilter.addAction(WinnyUtils.ACTION_PRONOUNCE_WORD);
            registerReceiver(mRecver, mFilter);
        }

    }

    /**
     * 美国英音朗诵者
     */
    public TextToSpeech getUSEnglishSpeech() {
        // The engine is built once. Its init callback runs later and sets the language to US
        // English, logging when the language data is missing or unsupported or when initialization
        // fails.
        if (null == ttsUS) {
            ttsUS = new TextToSpeech(this,
                    new TextToSpeech.OnInitListener() {
                        @Override
                        public void onInit(int status) {
                            if (status == TextToSpeech.SUCCESS) {
                                int result = ttsUS
                                        .setLanguage(Locale.US);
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

    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // 初始化本地存储中的基础配置
    private void initBaseArg() {

        // The first-run flag is only ever lowered to false once the key exists. If it is absent,
        // it stays absent.
        if (AppContext.getInstance().contains(ConfigHelper.IS_APP_FIRST_RUN)) {
            AppContext.getInstance().setProperty(ConfigHelper.IS_APP_FIRST_RUN,
                    false);
        }

        // 未设置时默认开启锁屏
        if (!AppContext.getInstance().contains("locker_enable")) {
            // A fresh install has no "locker_enable" key, so it starts with the locker switched
            // on.
            AppContext.getInstance().setProperty("locker_enable", true);
        }
    }
}
