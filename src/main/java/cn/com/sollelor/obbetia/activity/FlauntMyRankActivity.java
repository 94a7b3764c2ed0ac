/*
 * Shows a "flaunt" screen with today's score as three digit images, the user's rank, the top five
 * users, a random background and a verse, and posts a screenshot of it to QQ Weibo, Sina Weibo and
 * QZone. initView binds the views and registers a connectivity receiver. If the user is logged in
 * and bound, it calls loadRankInfo, which uploads today's score entries on a worker thread and
 * passes the parsed result to mHandler; the handler then fills the top five views and the
 * @-mention lists. Pressing the show-off button posts message 100, which reaches executeFlaunt,
 * and that method starts one post per chosen platform. The Published and Sending flags are shared
 * with the SDK callbacks, and the handler closes the activity once each Weibo flag matches its
 * config setting.
 */
package cn.com.sollelor.obbetia.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.sollelor.obbetia.R;
import cn.com.sollelor.obbetia.api.SinaWeiboHelper;
import cn.com.sollelor.obbetia.app.AppContext;
import cn.com.sollelor.obbetia.app.ConfigHelper;
import cn.com.sollelor.obbetia.bean.AppConstants;
import cn.com.sollelor.obbetia.bean.URLs;
import cn.com.sollelor.obbetia.db.bean.FlauntResultNew;
import cn.com.sollelor.obbetia.db.extend.utils.CeOperationScoreUtils;
import cn.com.sollelor.obbetia.db.extend.utils.CeScoreRuleUtils;
import cn.com.sollelor.obbetia.req.ScoreEntity;
import cn.com.sollelor.obbetia.req.ScoreReq;
import cn.com.sollelor.obbetia.utils.AppHelper;
import cn.com.sollelor.obbetia.utils.BitmapUtils;
import cn.com.sollelor.obbetia.utils.FileUtils;
import cn.com.sollelor.obbetia.utils.HttpToolKit;
import cn.com.sollelor.obbetia.utils.JsonUtils;
import cn.com.sollelor.obbetia.utils.LogUtils;
import cn.com.sollelor.obbetia.utils.ScreenShotUtil;
import cn.com.sollelor.obbetia.utils.TimeDateUtils;
import cn.com.sollelor.obbetia.view.BadgeView;
import cn.com.sollelor.obbetia.view.FlauntSettingActivity;
import cn.com.sollelor.obbetia.view.FurInfoDialog;

import com.tencent.open.HttpStatusException;
import com.tencent.open.NetworkUnavailableException;
import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for clicks on its own buttons, the prize frames and the avatar, and sends every click
 * through onClick.
 */
public class FlauntMyRankActivity
        extends AbsActivity
        implements View.OnClickListener {

    /**
     * Log tag used by loadRankInfo when it logs the request and the response.
     */
    private static final String TAG = "FlauntActivity";
    /**
     * Message codes for mHandler: loadRankInfo's catch block sends ERROR_LOAD_INFO, and
     * BaseApiListener sends the two QQ codes after a Weibo response.
     */
    public static final int    ERROR_LOAD_INFO = 1001;
    public static final int    ERROR_PUBLISH_QQ_FAILED = 1002;
    public static final int    ERROR_PUBLISH_QQ_SUCCESS = 1003;

    private Button      btnFlaunt = null;
    private Button      btnBack = null;
    private Button      btnSetting = null;
    /**
     * Read from config under "official_user_id"; "" or "0" means no logged-in member, and the
     * screen then loads no ranking.
     */
    public String	    strUserID = "";
    /**
     * Set by the top-background pre-draw listener after its first pass, so the image is sized only
     * once.
     */
    private boolean     hasTopMeasured = false;
    /**
     * Set to true once a platform has answered a post, whether it succeeded or not; compared with
     * the FLAUNT_* config flags to decide when to finish.
     */
    private boolean     bQQWeiboPublished = false;
    private boolean     bSinaWeiboPublished = false;
    private boolean     bQzonePublished = false;
    /**
     * Volatile because the SDK callbacks write them, possibly from threads other than the one that
     * started the post; true blocks a second post while one is in flight.
     */
    private volatile boolean bQQWeiboSending = false;
    private volatile boolean bSinaWeiboSending = false;
    private boolean     bQzoneSending = false;
    private TextView    tvSentenceCn = null;
    private TextView    tvSentenceEn = null;
    private BroadcastReceiver   mBroadcastReceiver = null;
    /**
     * Filled from the server verse in mHandler; the English sentence starts each Weibo post's
     * text.
     */
    private String flaunt_sentence_en = "";
    private String flaunt_sentence_cn = "";
    /**
     * Loads remote image URLs into ImageViews for the avatars and the server-chosen background.
     */
    public BitmapUtils mBitmapUtils = new BitmapUtils();
    /**
     * User names of the other top-five members for @-mentions; updateAtList rebuilds them and the
     * add methods keep them free of duplicates.
     */
    public ArrayList<String> listAtQQ = new ArrayList<String>();
    public ArrayList<String> listAtSina = new ArrayList<String>();

    /**
     * Nine entries; initView picks one with nextInt(9), so that bound must change with the array
     * length.
     */
    private int[] topbackgrounds = {
            R.drawable.flaunt_bg_1,
            R.drawable.flaunt_bg_2,
            R.drawable.flaunt_bg_3,
            R.drawable.flaunt_bg_4,
            R.drawable.flaunt_bg_5,
            R.drawable.flaunt_bg_6,
            R.drawable.flaunt_bg_7,
            R.drawable.flaunt_bg_8,
            R.drawable.flaunt_bg_9
    };
    /**
     * Read by initColor before the pre-draw listener applies it to both verse TextViews.
     */
    private int topTextColor = 0;
    private void initColor() {
        topTextColor = this.getResources().getColor(R.color.color_bg_1);
    }

    /**
     * Index equals the digit shown, so entries must stay in order 0 to 9 for setNumImage.
     */
    private int[] numbers = {
            R.drawable.number_0,
            R.drawable.number_1,
            R.drawable.number_2,
            R.drawable.number_3,
            R.drawable.number_4,
            R.drawable.number_5,
            R.drawable.number_6,
            R.drawable.number_7,
            R.drawable.number_8,
            R.drawable.number_9
    };

    /**
     * Indexed by the "badge_type" intent extra and parallel to badgeName, so both arrays need the
     * same order and length (six).
     */
    private int[] badgeImages = {
            R.drawable.medal_expert_icon,
            R.drawable.medal_genius_icon,
            R.drawable.medal_super_god_icon,
            R.drawable.medal_endeavor_icon,
            R.drawable.medal_diligent_icon,
            R.drawable.medal_insistence_icon,
    };

    private int[] badgeName = {
            R.string.study_expert_badge,
            R.string.study_genius_badge,
            R.string.study_superman_badge,
            R.string.study_strive_badge,
            R.string.study_diligent_badge,
            R.string.study_insistence_badge,
    };

    /**
     * Reloads the ranking when connectivity changes, but only if a connection exists and a member
     * ID is stored; registered from initView and removed in onDestroy.
     */
    private void initBroastcastReceiver() {
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                    // A type of -1 is taken as no active connection, so the reload is skipped.
                    if (AppHelper.getConnectedType(getApplicationContext()) ==
                        -1) {
                        return;
                    }

                    // Re-reads the ID from config because the user may have logged in after
                    // initView ran.
                    strUserID = mConfigHelper.get("official_user_id", "0");
                    if (!strUserID.equals("") && !strUserID.equals("0")) {
                        LogUtils.LogdTest("On Network Changed");
                        loadRankInfo();
                    }
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mBroadcastReceiver, intentFilter);
    }

    /**
     * Clearing the field turns a second call into a no-op; unregistering a receiver twice would
     * throw IllegalArgumentException.
     */
    private void uninitBroadcastReceiver() {
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters before the base teardown so no later broadcast starts a load against a
        // destroyed activity.
        uninitBroadcastReceiver();
        super.onDestroy();
    }

    @Override
    protected void initView () {
        setContentView(R.layout.screen_flaunt);

        initColor();

        initBroastcastReceiver();
        Intent intent = getIntent();
        // Defaults to 0; any value outside 0 to 5 would overflow badgeImages and badgeName.
        int badgeType = intent.getIntExtra("badge_type", 0);
        LinearLayout llRankChart = (LinearLayout) findViewById(R.id.layout_badge_info);
        llRankChart.setVisibility(View.INVISIBLE);
        imv_badge_credits = (ImageView) findViewById(R.id.imv_badge_credits);
        imv_badge_credits.setImageResource(this.badgeImages[badgeType]);
        tv_badge_name = (TextView) findViewById(R.id.tv_badge_name);
        tv_badge_name.setText(this.badgeName[badgeType]);
        pbar_loading = (ProgressBar) findViewById(R.id.pbar_loading);

        tv_user_rank = (TextView) findViewById(R.id.tv_user_rank);
        tv_user_rank_number = (TextView) findViewById(R.id.tv_user_rank_number);

        tv_today_date = (TextView) findViewById(R.id.tv_today_date);
        tv_today_date.setText(TimeDateUtils.getYearDateTime());

        imv_first_number = (ImageView) findViewById(R.id.imv_first_number);
        imv_second_number = (ImageView) findViewById(R.id.imv_second_number);
        imv_third_number = (ImageView) findViewById(R.id.imv_third_number);

        DisplayMetrics metric = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels;
        // On screens exactly 320 pixels wide the three digit images are fixed at 42 by 58 pixels.
        if (width == 320) {
            FrameLayout.LayoutParams param1 = new
                    FrameLayout.LayoutParams(42, 58);
            FrameLayout.LayoutParams param2 = new
                    FrameLayout.LayoutParams(42, 58);
            FrameLayout.LayoutParams param3 = new
                    FrameLayout.LayoutParams(42, 58);
            imv_first_number.setLayoutParams(param1);
            imv_second_number.setLayoutParams(param2);
            imv_third_number.setLayoutParams(param3);
        }
        // Shows the locally stored score at once; updateTop5 replaces it with the server score
        // when the account is bound.
        int score = CeScoreRuleUtils.getTodayScore();
        setNumImage(score);

        tv_top1_name = (TextView) findViewById(R.id.tv_top1_name);
        tv_top2_name = (TextView) findViewById(R.id.tv_top2_name);
        tv_top3_name = (TextView) findViewById(R.id.tv_top3_name);
        tv_top4_name = (TextView) findViewById(R.id.tv_top4_name);
        tv_top5_name = (TextView) findViewById(R.id.tv_top5_name);

        imv_avatar_first_prize = (ImageView) findViewById(R.id.imv_avatar_first_prize);
        imv_avatar_second_prize = (ImageView) findViewById(R.id.imv_avatar_second_prize);
        imv_avatar_third_prize = (ImageView) findViewById(R.id.imv_avatar_third_prize);
        imv_avatar_fourth_prize = (ImageView) findViewById(R.id.imv_avatar_fourth_prize);
        imv_avatar_fifth_prize = (ImageView) findViewById(R.id.imv_avatar_fifth_prize);

        frame_first_prize = (FrameLayout) findViewById(R.id.frame_first_prize);
        frame_second_prize = (FrameLayout) findViewById(R.id.frame_second_prize);
        frame_third_prize = (FrameLayout) findViewById(R.id.frame_third_prize);
        frame_fourth_prize = (FrameLayout) findViewById(R.id.frame_fourth_prize);
        frame_fifth_prize = (FrameLayout) findViewById(R.id.frame_fifth_prize);

        frame_first_prize.setOnClickListener(this);
        frame_second_prize.setOnClickListener(this);
        frame_third_prize.setOnClickListener(this);
        frame_fourth_prize.setOnClickListener(this);
        frame_fifth_prize.setOnClickListener(this);

        imv_top_background = (ImageView) findViewById(R.id.imv_top_background);
        Random r = new Random();
        // nextInt(9) returns 0 to 8, one index per background drawable.
        nRam = r.nextInt(9);
        imv_top_background.setImageResource(topbackgrounds[nRam]);

        tvSentenceCn = (TextView) findViewById(R.id.tv_sentence_cn);
        tvSentenceEn = (TextView) findViewById(R.id.tv_sentence_en);

        // Looks up the same view again as a final local so the anonymous listener can capture it.
        final ImageView imv_top_background = (ImageView) findViewById(R.id.imv_top_background);
        ViewTreeObserver vtoTopBg = imv_top_background.getViewTreeObserver();
        vtoTopBg.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                if (!hasTopMeasured) {
                    // The resource is decoded only for its size. The height is scaled to the
                    // screen width with the aspect ratio kept: a 480 by 320 bitmap on a 720-pixel
                    // screen gets 720/480*320 = 480 pixels. On 480- or 320-pixel-wide screens, 100
                    // more pixels are removed, so the same bitmap on a 480-pixel screen gets
                    // 320-100 = 220.
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.flaunt_top_background);
                    DisplayMetrics metric = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(metric);
                    double sWidth = metric.widthPixels; // 屏幕宽度（像素）
                    double width = (double)bitmap.getWidth();
                    double height = (double)bitmap.getHeight();

                    int mHeight = 0;
                    if (sWidth == 480) {
                        mHeight = (int)((sWidth / width) * height - 100);
                    }
                    else if (sWidth == 320) {
                        mHeight = (int)((sWidth / width) * height - 100);
                    }
                    else {
                        mHeight = (int)((sWidth / width) * height);
                    }
                    RelativeLayout.LayoutParams layout_imv_top_background = new RelativeLayout.LayoutParams((int)sWidth, mHeight);
                    imv_top_background.setLayoutParams(layout_imv_top_background);
                    // Returning true lets each draw pass go ahead; the flag keeps the sizing and
                    // colouring to the first pass.
                    hasTopMeasured = true;
                    tvSentenceCn.setTextColor(topTextColor);
                    tvSentenceEn.setTextColor(topTextColor);
                }
                return true;
            }
        });

        btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);

        btnSetting = (Button) findViewById(R.id.btn_settings);
        btnSetting.setOnClickListener(this);

        btnFlaunt = (Button) findViewById(R.id.btn_show_off);
        btnFlaunt.setOnClickListener(this);

        // Each prize frame gets its own MyViewTreeObserver, which makes the frame square on its
        // first draw.
        final FrameLayout frame_first_prize = (FrameLayout) findViewById(R.id.frame_first_prize);
        ViewTreeObserver vto1 = frame_first_prize.getViewTreeObserver();
        MyViewTreeObserver mVto1 = new MyViewTreeObserver(frame_first_prize);
        vto1.addOnPreDrawListener(mVto1);

        final FrameLayout frame_second_prize = (FrameLayout) findViewById(R.id.frame_second_prize);
        ViewTreeObserver vto2 = frame_second_prize.getViewTreeObserver();
        MyViewTreeObserver mVto2 = new MyViewTreeObserver(frame_second_prize);
        vto2.addOnPreDrawListener(mVto2);

        final FrameLayout frame_third_prize = (FrameLayout) findViewById(R.id.frame_third_prize);
        ViewTreeObserver vto3 = frame_third_prize.getViewTreeObserver();
        MyViewTreeObserver mVto3 = new MyViewTreeObserver(frame_third_prize);
        vto3.addOnPreDrawListener(mVto3);

        final FrameLayout frame_fourth_prize = (FrameLayout) findViewById(R.id.frame_fourth_prize);
        ViewTreeObserver vto4 = frame_fourth_prize.getViewTreeObserver();
        MyViewTreeObserver mVto4 = new MyViewTreeObserver(frame_fourth_prize);
        vto4.addOnPreDrawListener(mVto4);

        final FrameLayout frame_fifth_prize = (FrameLayout) findViewById(R.id.frame_fifth_prize);
        ViewTreeObserver vto5 = frame_fifth_prize.getViewTreeObserver();
        MyViewTreeObserver mVto5 = new MyViewTreeObserver(frame_fifth_prize);
        vto5.addOnPreDrawListener(mVto5);

        imv_user_avatar = (ImageView) findViewById(R.id.imv_user_avatar);
        imv_user_avatar.setOnClickListener(this);

        tv_user_name = (TextView) findViewById(R.id.tv_user_name);

        // The listener only logs the QQ login response; errors and cancels are ignored by
        // BaseUiListener.
        IUiListener listener = new BaseUiListener()
        {
            @Override
            protected void doComplete(JSONObject values)
            {
                LogUtils.LogdTest("loginQQ Response:" + values.toString());
            }
        };
        AppContext.getInstance().loginQQ(this, listener);

        // A stored member ID is not enough on its own: user info and the ranking load only when
        // "bind_account_status" is 1.
        int officialLoginStatus = ConfigHelper.getAppConfig(this).getInt("bind_account_status", 0);
        strUserID = mConfigHelper.get("official_user_id", "0");
        if (strUserID.equals("") || strUserID.equals("0")) {
            Toast.makeText(getApplicationContext(),
                    "非会员，无法获得炫耀信息。\n请点击头像进行登录或者注册",
                    Toast.LENGTH_LONG).show();
        } else {
            // With a member ID but a status other than 1, nothing is loaded and no message appears
            // here.
            if (officialLoginStatus == 1) {
                resetUserInfo();
                if (AppHelper.isNetworkConnected(getApplicationContext())) {
                    LogUtils.LogdTest("connected loadRankInfo");
                    loadRankInfo();
                } else {
                    Toast.makeText(getApplicationContext(),
                            "网络未连接，无法获得排名信息。\n网络连接后，将自动更新排名信息",
                            Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Builds a white-on-background BadgeView attached to the given view, showing the score at the
     * given text size; the caller must call show() for it to appear.
     */
    private BadgeView showScoreBadge (final View view, int score, float size) {
        BadgeView bv_comment = new BadgeView(this, view);
        bv_comment.setBackgroundResource(R.drawable.widget_count_bg2);
        bv_comment.setIncludeFontPadding(false);
        bv_comment.setGravity(Gravity.CENTER);
        bv_comment.setText("" + score);
        bv_comment.setTextSize(size);
        bv_comment.setTextColor(Color.WHITE);
        return bv_comment;
    }

    /**
     * Sends onComplete to the overridable doComplete hook; errors and cancels are dropped without
     * a message.
     */
    private class BaseUiListener
            implements IUiListener {
        @Override
        public void onComplete(JSONObject response) {
            doComplete(response);
        }

        protected void doComplete(JSONObject values) {

        }

        @Override
        public void onError(UiError e) {
        }

        @Override
        public void onCancel() {
        }
    }

    /**
     * Same forwarding as BaseUiListener, but its default doComplete logs the response.
     */
    private class BaseQzoneUiListener
            implements IUiListener {
        @Override
        public void onComplete(JSONObject response) {
            doComplete(response);
        }

        protected void doComplete(JSONObject values) {
            LogUtils.LogdTest("BaseQzoneUiListener:" + values.toString());
        }

        @Override
        public void onError(UiError e) {
        }

        @Override
        public void onCancel() {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.LogdTest("requestCode:" + requestCode + " resultCode:" +
                resultCode);
        switch (requestCode) {
            case AppConstants.REQUEST_CODE_LOAD_USERFLAUNT:
                loadRankInfo();
                resetUserInfo();
                break;
        }
    }

    /**
     * Fills the header from the config's nickname and avatar URL; an empty URL leaves the current
     * avatar image unchanged.
     */
    private void resetUserInfo() {
        String strNickname =
                ConfigHelper.getAppConfig(this).get("BIND_ACCOUNT_NICKNAME", "");
        tv_user_name.setText(strNickname);

        String avatarurl =
                ConfigHelper.getAppConfig(this).get("BIND_ACCOUNT_IMAGE", "");
        if (!TextUtils.isEmpty(avatarurl)) {
            mBitmapUtils.loadBitmap(avatarurl, imv_user_avatar);
        }
    }

    /**
     * Shows the progress bar on the calling thread, then posts today's not-yet-uploaded score
     * entries from a worker thread. If the server replies with res 0, the entries are marked as
     * uploaded for this user; any other res resets them so a later load sends them again. Either
     * way the result goes to mHandler as what 0, while any exception resets the entries and sends
     * ERROR_LOAD_INFO.
     */
    private void loadRankInfo() {
        pbar_loading.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<ScoreEntity> ses = null;
                try {
                    ses = CeOperationScoreUtils.getTodayUnLoadScoreEntities();
                    // The ID is read again from the application config, so a login finished since
                    // initView is picked up.
                    String userid = ConfigHelper.getAppConfig(AppContext.getInstance()).get("official_user_id", "0");
                    ScoreReq scoreReq = new ScoreReq();
                    scoreReq.setUser_id(userid);
                    scoreReq.setItems(ses);
                    scoreReq.setType(2);
                    String str = JsonUtils.toJson(scoreReq);
                    Log.i(TAG, "str = " + str);
                    String response = HttpToolKit.post2(
                            URLs.getUrlUserFlaunt(),
                            str);
                    // A response that is not JSON throws here and ends up in the catch branch,
                    // which resets the entries.
                    JSONObject objResp = new JSONObject(response);
                    FlauntResultNew result = new FlauntResultNew();
                    result.fromJson(objResp);

                    Log.i(TAG, "response = " + response);
                    if (result != null) {
                        if (result.getRes() == 0) {
                            CeOperationScoreUtils.updateScoreEntities(ses, userid);
                        } else {
                            CeOperationScoreUtils.resetScoreEntities(ses);
                        }
                        // Views may only be touched on the UI thread, so the result goes through
                        // mHandler instead of updating them here.
                        Message msg = Message.obtain();
                        msg.what = 0;
                        msg.obj = result;
                        mHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    // Resetting on failure keeps the entries for the next attempt, whether the
                    // failure came from the request or from parsing.
                    CeOperationScoreUtils.resetScoreEntities(ses);
                    Message msg = Message.obtain();
                    msg.what = ERROR_LOAD_INFO;
                    mHandler.sendMessage(msg);
                }
            }
        }).start();
    }

    private ProgressBar pbar_loading;

    private TextView tv_user_rank;
    private TextView tv_user_rank_number;
    private TextView tv_today_date;
    private ImageView imv_first_number;
    private ImageView imv_second_number;
    private ImageView imv_third_number;
    private TextView tv_top1_name;
    private TextView tv_top2_name;
    private TextView tv_top3_name;
    private TextView tv_top4_name;
    private TextView tv_top5_name;
    private ImageView imv_avatar_first_prize;
    private ImageView imv_avatar_second_prize;
    private ImageView imv_avatar_third_prize;
    private ImageView imv_avatar_fourth_prize;
    private ImageView imv_avatar_fifth_prize;

    private FrameLayout frame_first_prize;
    private FrameLayout frame_second_prize;
    private FrameLayout frame_third_prize;
    private FrameLayout frame_fourth_prize;
    private FrameLayout frame_fifth_prize;

    /**
     * Created on the first successful result and reused afterwards, so each later load only
     * updates their text.
     */
    private BadgeView badge_first_prize;
    private BadgeView badge_second_prize;
    private BadgeView badge_third_prize;

    private ImageView imv_top_background;
    private ImageView imv_user_avatar;
    private TextView tv_user_name;
    private TextView tv_badge_name;
    private ImageView imv_badge_credits;

    /**
     * Holds the last result with res 0; showUserInfo does nothing while it is null.
     */
    public FlauntResultNew mResult = null;
    /**
     * Created in a field initializer, which runs on the main thread, so this Handler uses the main
     * Looper and every message from worker threads and SDK callbacks is handled on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Read again for each message so the publish cases compare against the current
            // settings.
            boolean bNeedQQWeibo = ConfigHelper.getAppConfig(getApplicationContext()).getBoolean("FLAUNT_QQ_WEIBO", false);
            boolean bNeedSinaWeibo = ConfigHelper.getAppConfig(getApplicationContext()).getBoolean("FLAUNT_SINA_WEIBO", false);

            switch (msg.what) {
            case 0:
                pbar_loading.setVisibility(View.GONE);
                FlauntResultNew result = (FlauntResultNew)msg.obj;
                int res = result.getRes();
                // For a non-zero res only the progress bar is hidden, and the views keep what they
                // showed before.
                if (res == 0) {
                    mResult = result;
                    updateSyncMgr();
                    String background = result.getBackground();
                    if (!TextUtils.isEmpty(background)) {
                        mBitmapUtils.loadBitmap(background, imv_top_background);
                    }
                    FlauntResultNew.VerseNew verse = result.getVerse();
                    flaunt_sentence_cn = verse.getVerse_cn();
                    flaunt_sentence_en = verse.getVerse_content();

                    tvSentenceCn.setText(flaunt_sentence_cn);
                    tvSentenceEn.setText(flaunt_sentence_en);

                    updateTop5(result);
                    updateAtList(result);
                }
                break;
            case 1:
                pbar_loading.setVisibility(View.GONE);
                showToast(R.string.get_flaunt_info_fail);
                break;
            case ERROR_LOAD_INFO:
                pbar_loading.setVisibility(View.INVISIBLE);
                showToast("获取排名信息失败，请稍后重试");
                break;
            // Sent by onClick with a 300 ms delay; it starts the whole publish sequence.
            case 100:
                executeFlaunt();
                break;
            case ERROR_PUBLISH_QQ_FAILED:
                String strReason = (String)msg.obj;
                showToast("QQ微博发布失败,原因:" + strReason);

                // Finishes once each Weibo platform's published flag equals its config flag. With
                // QQ on and Sina off, the QQ reply sets bQQWeiboPublished, so true==true and
                // false==false and the activity finishes. With both on, the first reply leaves the
                // other flag false and the screen stays until the second reply.
                if (bNeedQQWeibo == bQQWeiboPublished &&
                        bNeedSinaWeibo == bSinaWeiboPublished) {
                    finish();
                }
                break;
            case ERROR_PUBLISH_QQ_SUCCESS:
                showToast("QQ微博发布成功");
                if (bNeedQQWeibo == bQQWeiboPublished &&
                        bNeedSinaWeibo == bSinaWeiboPublished) {
                    finish();
                }
                break;
            // Sent by the Sina listener's onComplete after it has set bSinaWeiboPublished.
            case 110:
                showToast("新浪微博发布成功");
                if (bNeedQQWeibo == bQQWeiboPublished &&
                        bNeedSinaWeibo == bSinaWeiboPublished) {
                    finish();
                }
                break;
            }
        }
    };

    public void showAtQQList()
    {
        String str = "";
        for (int i = 0; i < listAtQQ.size(); i++)
        {
            String strExist = listAtQQ.get(i);
            str += "@" + strExist + " ";
        }

        LogUtils.LogdTest("At QQ: " + str);
    }

    public void showAtSinaList()
    {
        String str = "";
        for (int i = 0; i < listAtSina.size(); i++)
        {
            String strExist = listAtSina.get(i);
            str += "@" + strExist + " ";
        }

        LogUtils.LogdTest("At Sina: " + str);
    }

    /**
     * Ignores null or empty names and names already present, so each name appears at most once;
     * otherwise it appends the name.
     */
    public void addAtSinaWeiboName(String strName)
    {
        LogUtils.LogdTest("addAtSinaWeiboName");
        if (strName == null || strName.equals(""))
        {
            return;
        }

        for (int i = 0; i < listAtSina.size(); i++)
        {
            String strExist = listAtSina.get(i);
            if (strExist.equals(strName))
            {
                return;
            }
        }
        listAtSina.add(strName);
        showAtSinaList();
    }

    /**
     * Removes only the first match and stops, which is enough because adding never creates
     * duplicates.
     */
    public void delAtSinaWeiboName(String strName)
    {
        if (strName == null || strName.equals(""))
        {
            return;
        }

        for (int i = 0; i < listAtSina.size(); i++)
        {
            String strExist = listAtSina.get(i);
            if (strExist.equals(strName))
            {
                listAtSina.remove(i);
                showAtSinaList();
                return;
            }
        }
    }

    /**
     * Works like addAtSinaWeiboName, but on the QQ list.
     */
    public void addAtQQWeiboName(String strName)
    {
        if (strName == null || strName.equals(""))
        {
            return;
        }

        for (int i = 0; i < listAtQQ.size(); i++)
        {
            String strExist = listAtQQ.get(i);
            if (strExist.equals(strName))
            {
                return;
            }
        }
        listAtQQ.add(strName);
        showAtQQList();
    }

    /**
     * Works like delAtSinaWeiboName, but on the QQ list.
     */
    public void delAtQQWeiboName(String strName)
    {
        if (strName == null || strName.equals(""))
        {
            return;
        }

        for (int i = 0; i < listAtQQ.size(); i++)
        {
            String strExist = listAtQQ.get(i);
            if (strExist.equals(strName))
            {
                listAtQQ.remove(i);
                showAtQQList();
                return;
            }
        }
    }

    /**
     * Rebuilds both lists from the top five and skips the entry whose username equals the bound
     * username, so users are never asked to mention themselves. Empty Weibo names are left out.
     * Because both lists are cleared first, names added earlier through the add methods are lost.
     * With no bound username it returns before clearing, so the old lists stay.
     */
    public void updateAtList(FlauntResultNew result)
    {
        if (result != null)
        {
            String strMyUserName = mConfigHelper.get("BIND_ACCOUNT_USERNAME", "");
            if (strMyUserName.equals(""))
            {
                return;
            }
            listAtQQ.clear();
            listAtSina.clear();
            for (int index = 0; index < result.lstTop5.size(); index++)
            {
                FlauntResultNew.RankInfoNew info = result.lstTop5.get(index);
                if (!info.username.equals(strMyUserName))
                {
                    if (!info.qq_weibo_name.equals(""))
                    {
                        listAtQQ.add(info.qq_weibo_name);
                    }
                    if (!info.sina_weibo_name.equals(""))
                    {
                        listAtSina.add(info.sina_weibo_name);
                    }
                }
            }
        }
    }

    /**
     * Puts list index 0 to 4 into slots 1 to 5, with the nickname preferred over the username and
     * the middle avatar only. Only the first three slots get score badges, sized 8, 7 and 6.
     * Entries after the fifth match no case and are ignored. The user's rank and server score are
     * shown only when bind status is 1.
     */
    public void updateTop5(FlauntResultNew result) {
        if (result != null) {
            int status = ConfigHelper.getAppConfig(this).getInt("bind_account_status", 0);
            if (status == 1) {
                tv_user_rank_number.setText("" + result.rank);
                setNumImage(result.score);
            }

            for (int index = 0; index < result.lstTop5.size(); index++) {
                FlauntResultNew.RankInfoNew info = result.lstTop5.get(index);

                int rank = info.rank;
                int score = info.score;
                String username = info.username;
                String nickname = info.nickname;
                String bigavatar = info.avatar_big;
                String middleavatar = info.avatar_middle;
                String smallavatar = info.avatar_small;

                switch (index + 1) {
                case 1:
                    if (TextUtils.isEmpty(nickname))
                        tv_top1_name.setText(username);
                    else
                        tv_top1_name.setText(nickname);
                    if (!TextUtils.isEmpty(middleavatar))
                        mBitmapUtils.loadBitmap(middleavatar, imv_avatar_first_prize);
                    // Created once per slot; later results only change the text, and show() runs
                    // again each time.
                    if (badge_first_prize == null) {
                        badge_first_prize = showScoreBadge(frame_first_prize, score, 8);
                    } else {
                        badge_first_prize.setText("" + score);
                    }
                    badge_first_prize.show();
                    break;
                case 2:
                    if (TextUtils.isEmpty(nickname))
                        tv_top2_name.setText(username);
                    else
                        tv_top2_name.setText(nickname);
                    if (!TextUtils.isEmpty(middleavatar))
                        mBitmapUtils.loadBitmap(middleavatar, imv_avatar_second_prize);
                    if (badge_second_prize == null) {
                        badge_second_prize = showScoreBadge(frame_second_prize, score, 7);
                    } else {
                        badge_second_prize.setText("" + score);
                    }
                    badge_second_prize.show();
                    break;
                case 3:
                    if (TextUtils.isEmpty(nickname))
                        tv_top3_name.setText(username);
                    else
                        tv_top3_name.setText(nickname);
                    if (!TextUtils.isEmpty(middleavatar))
                        mBitmapUtils.loadBitmap(middleavatar, imv_avatar_third_prize);
                    if (badge_third_prize == null) {
                        badge_third_prize = showScoreBadge(frame_third_prize, score, 6);
                    } else {
                        badge_third_prize.setText("" + score);
                    }
                    badge_third_prize.show();
                    break;
                case 4:
                    if (TextUtils.isEmpty(nickname))
                        tv_top4_name.setText(username);
                    else
                        tv_top4_name.setText(nickname);
                    if (!TextUtils.isEmpty(middleavatar))
                        mBitmapUtils.loadBitmap(middleavatar, imv_avatar_fourth_prize);
                    break;
                case 5:
                    if (TextUtils.isEmpty(nickname))
                        tv_top5_name.setText(username);
                    else
                        tv_top5_name.setText(nickname);
                    if (!TextUtils.isEmpty(middleavatar))
                        mBitmapUtils.loadBitmap(middleavatar, imv_avatar_fifth_prize);
                    break;
                }

            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_show_off:
                // Publishing goes through the handler with a 300 ms delay instead of calling
                // executeFlaunt directly.
                mHandler.sendEmptyMessageDelayed(
                        100,
                        300);
                break;
            case R.id.btn_settings:
                directTo(FlauntSettingActivity.class);
                break;
            case R.id.frame_first_prize:
                showUserInfo(0);
                break;
            case R.id.frame_second_prize:
                showUserInfo(1);
                break;
            case R.id.frame_third_prize:
                showUserInfo(2);
                break;
            case R.id.frame_fourth_prize:
                showUserInfo(3);
                break;
            case R.id.frame_fifth_prize:
                showUserInfo(4);
                break;
            case R.id.imv_user_avatar:
                // Reads the ID fresh into a local; the login screen opens only for users without a
                // member ID, and its return is handled in onActivityResult.
                String strUserID = mConfigHelper.get("official_user_id", "0");
                if (strUserID.equals("") || strUserID.equals("0")) {
                    Intent intent = new Intent(this, UserLoginActivity.class);
                    startActivityForResult(intent, AppConstants.REQUEST_CODE_LOAD_USERFLAUNT);
                }
                break;
        }
    }

    /**
     * Negative indexes and a missing result are ignored; an index past the list size shows a short
     * "no data" toast. Otherwise the dialog opens and its width is set to the display width minus
     * 40 pixels after show(), so a 720-pixel display gives 680.
     */
    private void showUserInfo(int nIndex) {
        if (mResult != null && nIndex >= 0) {
            if (nIndex >= mResult.lstTop5.size()) {
                Toast.makeText(getApplicationContext(), "无数据",
                        Toast.LENGTH_SHORT).show();
            } else {
                FurInfoDialog dlg = new FurInfoDialog(this, nIndex);
                dlg.show();
                WindowManager windowManager = this.getWindowManager();
                Display display = windowManager.getDefaultDisplay();
                WindowManager.LayoutParams lp = dlg.getWindow().getAttributes();
                lp.width = display.getWidth() - 40;
                dlg.getWindow().setAttributes(lp);
            }
        }
    }

    /**
     * Checks in order: login (with a dialog to log in or leave), network, at least one bound Weibo
     * ID, at least one platform chosen, and whether everything chosen is already published. Only
     * then does it start the posts.
     */
    private void executeFlaunt() {
        String userid = ConfigHelper.getAppConfig(AppContext.getInstance()).get("official_user_id", "0");
        if ("0".equals(userid) || "".equals(userid)) {
            new AlertDialog.Builder(this)
                    .setTitle("未登录用户")
                    .setMessage("你还未登录，或未注册。登录后方可炫耀成绩")
                    .setPositiveButton("登录/注册",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    dialog.cancel();
                                    Intent intent = new Intent(
                                            FlauntMyRankActivity.this,
                                            UserLoginActivity.class);
                                    startActivityForResult(intent,
                                            AppConstants.REQUEST_CODE_LOAD_USERFLAUNT);
                                }
                            })
                    .setNegativeButton("退出炫耀",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    dialog.cancel();
                                    finish();
                                }
                            }
                    )
                    .create()
                    .show();
        } else {
            boolean bConnected = AppHelper.isNetworkConnected(getApplicationContext());
            if (!bConnected) {
                Toast.makeText(getApplicationContext(), "网络未连接，无法炫耀，请连接网络后重试.", Toast.LENGTH_SHORT).show();
            } else {
                String strSinaID = ConfigHelper.getAppConfig(getApplicationContext()).get("SINA_AUTH_ID", "");
                String strQQID = ConfigHelper.getAppConfig(getApplicationContext()).get("QQ_AUTH_ID", "");
                if (strSinaID.equals("") && strQQID.equals("")) {
                    Toast.makeText(this, "未绑定QQ及新浪微博，请点击右下解设置按钮进行绑定。绑定后方可炫耀", Toast.LENGTH_SHORT).show();
                } else {
                    boolean bNeedQQWeibo = ConfigHelper.getAppConfig(getApplicationContext()).getBoolean("FLAUNT_QQ_WEIBO", false);
                    boolean bNeedQzone = ConfigHelper.getAppConfig(getApplicationContext()).getBoolean("FLAUNT_QZONE", false);
                    boolean bNeedSinaWeibo = ConfigHelper.getAppConfig(getApplicationContext()).getBoolean("FLAUNT_SINA_WEIBO", false);

                    if (!bNeedQQWeibo && !bNeedSinaWeibo && !bNeedQzone) {
                        Toast.makeText(this, "你没有设置需要发布的平台，请点右下角设置按钮，重设之后，才能进行炫耀", Toast.LENGTH_SHORT).show();
                    } else if (bNeedQQWeibo == bQQWeiboPublished &&
                            bNeedSinaWeibo == bSinaWeiboPublished &&
                            bNeedQzone == bQzonePublished){
                        Toast.makeText(this, "已发布完成", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        LogUtils.LogdTest("need QQ:" + bNeedQQWeibo + " need Sina:" + bNeedSinaWeibo);
                        // QQ and Sina each need both a bound ID and their setting turned on, while
                        // QZone needs only its setting.
                        if (!strQQID.equals("") && bNeedQQWeibo) {
                            FlauntQQWeibo();
                        }
                        if (!strSinaID.equals("") && bNeedSinaWeibo) {
                            FlauntSinaWeibo();
                        }
                        if (bNeedQzone) {
                            FlauntToQZone();
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the English verse plus a fixed tagline. The extra @-mention of the official account
     * is left out when the bound QQ nickname, lowercased, already names that account.
     */
    private String getQQWeiboAppendix()
    {
        String strName = ConfigHelper.getAppConfig(getApplicationContext()).get("QQ_AUTH_NICKNAME", "");
        if (strName.toLowerCase().equals("sampleofficial"))
        {
            return flaunt_sentence_en + " 开屏英语单词--用简单与快乐的方式学英语 http://www.rankapp.example";
        }
        return flaunt_sentence_en + " @SampleOfficial 开屏英语单词--用简单与快乐的方式学英语 http://www.rankapp.example";
    }

    /**
     * Same rule as getQQWeiboAppendix, but it checks the bound Sina nickname.
     */
    private String getSinaWeiboAppendix()
    {
        String strName = ConfigHelper.getAppConfig(getApplicationContext()).get("SINA_AUTH_NICKNAME", "");
        if (strName.toLowerCase().equals("sampleofficial"))
        {
            return flaunt_sentence_en + " 开屏英语单词--用简单与快乐的方式学英语 http://www.rankapp.example";
        }
        return flaunt_sentence_en + " @SampleOfficial 开屏英语单词--用简单与快乐的方式学英语 http://www.rankapp.example";
    }

    /**
     * Posts only with a valid Tencent session and when no QQ post is published or in flight. The
     * screenshot is scaled to 720 and sent as JPEG bytes at quality 70 in the "pic" field through
     * an async "t/add_pic_t" request. A progress dialog then shows until BaseApiListener cancels
     * it.
     */
    private void FlauntQQWeibo() {
        LogUtils.LogdTest("postQQWeibo");
        Tencent t = AppContext.getInstance().getTencent();
        if (t.isSessionValid() && !bQQWeiboPublished && !bQQWeiboSending) {
            bQQWeiboSending = true;
            Bundle bundle = new Bundle();
            bundle.putString("format", "json");
            bundle.putString("content", getQQWeiboAppendix());

            // 截屏
            Bitmap bitmap = ScreenShotUtil.takeScreenShot(FlauntMyRankActivity.this);
            // 调整大小
            Bitmap bmResize = ScreenShotUtil.scaleBitmap(bitmap, 720);
            // 变成字节数组
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Compression copies the pixels into baos first, so the original bitmap can be
            // recycled at the end of the method.
            bmResize.compress(Bitmap.CompressFormat.JPEG, 70, baos);
            byte [] buff = baos.toByteArray();
            bundle.putByteArray("pic", buff);

            t.requestAsync("t/add_pic_t", bundle, "POST", new BaseApiListener("add_pic_t", false), null);
            showInProgress("正在发布QQ微博...", true, false);
            bitmap.recycle();
        }
    }

    /**
     * Handles the QQ Weibo post reply. A parsed response marks QQ as published and sends a result
     * message. Every exception callback only clears the sending flag and hides progress, leaving
     * QQ unpublished so the user can press the button again.
     */
    private class BaseApiListener
            implements IRequestListener {
        private String mScope = "all";
        private Boolean mNeedReAuth = false;

        public BaseApiListener(String scope, boolean needReAuth){
            mScope = scope;
            mNeedReAuth = needReAuth;
        }
        @Override
        public void onComplete(final JSONObject response, Object state) {
            // Progress is hidden before the reply is handled, and the sending flag is cleared only
            // after doComplete has set the published flag.
            cancelInProgress();
            doComplete(response, state);
            bQQWeiboSending = false;
        }

        protected void doComplete(JSONObject response, Object state) {
            try {
                int ret = response.getInt("ret");
                LogUtils.LogdTest("QQ weibo response:" + response.toString());
                // Set before the switch, so a failure code still counts as handled for the finish
                // check in mHandler. A ret outside 0 to 7 sends no message at all.
                bQQWeiboPublished = true;
                Message msg = new Message();
                switch (ret) {
                case 0:
                    mHandler.sendEmptyMessage(ERROR_PUBLISH_QQ_SUCCESS);
                    break;
                case 1:
                    msg.what = ERROR_PUBLISH_QQ_FAILED;
                    msg.obj = "参数错误";
                    mHandler.sendMessage(msg);
                    break;
                case 2:
                    msg.what = ERROR_PUBLISH_QQ_FAILED;
                    msg.obj = "频率受限";
                    mHandler.sendMessage(msg);
                    break;
                case 3:
                    msg.what = ERROR_PUBLISH_QQ_FAILED;
                    msg.obj = "鉴权失败";
                    mHandler.sendMessage(msg);
                    break;
                case 4:
                    msg.what = ERROR_PUBLISH_QQ_FAILED;
                    msg.obj = "服务器内部错误";
                    mHandler.sendMessage(msg);
                    break;
                case 5:
                    msg.what = ERROR_PUBLISH_QQ_FAILED;
                    msg.obj = "用户误操作";
                    mHandler.sendMessage(msg);
                    break;
                case 6:
                    msg.what = ERROR_PUBLISH_QQ_FAILED;
                    msg.obj = "该账号未开通微博";
                    mHandler.sendMessage(msg);
                    break;
                case 7:
                    msg.what = ERROR_PUBLISH_QQ_FAILED;
                    msg.obj = "用户未实名认证";
                    mHandler.sendMessage(msg);
                    break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtils.LogdTest(response.toString());
                // When "ret" is missing, the failure message goes out without a reason object.
                mHandler.sendEmptyMessage(ERROR_PUBLISH_QQ_FAILED);
            }
        }

        @Override
        public void onIOException(final IOException e, Object state) {
            bQQWeiboSending = false;
            cancelInProgress();
        }

        @Override
        public void onMalformedURLException(final MalformedURLException e,
                                            Object state) {
            bQQWeiboSending = false;
            cancelInProgress();
        }

        @Override
        public void onJSONException(final JSONException e, Object state) {
            bQQWeiboSending = false;
            cancelInProgress();
        }

        @Override
        public void onConnectTimeoutException(ConnectTimeoutException arg0,
                                              Object arg1) {
            bQQWeiboSending = false;
            cancelInProgress();
        }

        @Override
        public void onSocketTimeoutException(SocketTimeoutException arg0,
                                             Object arg1) {
            bQQWeiboSending = false;
            cancelInProgress();
        }

        @Override
        public void onUnknowException(Exception arg0, Object arg1) {
            bQQWeiboSending = false;
            cancelInProgress();
        }

        @Override
        public void onHttpStatusException(HttpStatusException arg0, Object arg1) {
            bQQWeiboSending = false;
            cancelInProgress();
        }

        @Override
        public void onNetworkUnavailableException(
                NetworkUnavailableException arg0, Object arg1) {
            bQQWeiboSending = false;
            cancelInProgress();
        }
    }

    /**
     * Guarded only by the sending flag, not by the published flag. The scaled screenshot is saved
     * as a JPEG at quality 70 in the share folder, and SinaWeiboHelper uploads that file with the
     * text. onComplete marks Sina as published and sends message 110, while errors only clear the
     * sending flag.
     */
    private void FlauntSinaWeibo() {
        LogUtils.LogdTest("postSinaWeibo");
        if (bSinaWeiboSending) {
            return;
        }
        bSinaWeiboSending = true;
        // 截屏
        Bitmap bitmap = ScreenShotUtil.takeScreenShot(FlauntMyRankActivity.this);
        // 调整大小
        Bitmap bmResize = ScreenShotUtil.scaleBitmap(bitmap, 720);
        String strContent = getSinaWeiboAppendix();
        // A fixed file name, so each post overwrites the image from the previous one.
        String strFile = FileUtils.getShareImagePath() + "sina_weibo_img.jpg";
        ScreenShotUtil.savePic(bmResize, strFile, Bitmap.CompressFormat.JPEG, 70);

        SinaWeiboHelper.shareImageMessage(this, strContent, strFile, new RequestListener() {
            @Override
            public void onIOException(IOException arg0) {
                bSinaWeiboSending = false;
                cancelInProgress();
            }

            @Override
            public void onError(WeiboException arg0) {
                bSinaWeiboSending = false;
                cancelInProgress();
            }

            @Override
            public void onComplete(String response) {
                LogUtils.LogdTest("sina complete:" + response);
                cancelInProgress();
                bSinaWeiboPublished = true;
                bSinaWeiboSending = false;
                mHandler.sendEmptyMessage(110);
            }
        });
        // The progress dialog opens after the request is issued; every listener callback cancels
        // it.
        showInProgress("正在发布新浪微博...", true, false);
    }
    /**
     * Marks QZone as sending and fills the share bundle with the fields that doShareToQQ passes to
     * shareToQQ.
     */
    private void FlauntToQZone() {
        if (bQzoneSending) {
            return;
        }
        bQzoneSending = true;

        // 截屏
        Bitmap bitmap = ScreenShotUtil.takeScreenShot(FlauntMyRankActivity.this);
        // 调整大小
        Bitmap bmResize = ScreenShotUtil.scaleBitmap(bitmap, 720);

        Bundle params = new Bundle();
        params.putString("imageUrl",
                "http://t1.qpic.cn/mblogpic/6bf3b99f0226265ff85a/2000");
        params.putString("appName", "开屏英语");
        params.putString("title", "this is my title");
        params.putString("summary", "this is my Summary");
        params.putInt("req_type", 1);
        params.putString("targetUrl", "http://www.rankapp.example");
        // mExtarFlag is 0 here, so cflag becomes 1.
        params.putInt("cflag", mExtarFlag | 1);
        doShareToQQ(params);
    }

    /**
     * Index of the background drawable picked in initView.
     */
    private int nRam = 0;
    private RelativeLayout rlMain = null;

    private int mExtarFlag = 0;

    /**
     * Makes a Tencent instance and calls shareToQQ on a new thread. Whether the share is
     * cancelled, completes or fails, the activity finishes.
     */
    private void doShareToQQ(final Bundle params) {  
        final Tencent tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
        final FlauntMyRankActivity activity = this;
        new Thread(new Runnable() {  

            @Override  
            public void run() {  
                tencent.shareToQQ(activity, params, new IUiListener() {
                    @Override
                    public void onCancel() {
                        LogUtils.LogdTest("onCancel");
                        activity.finish();
                    }

                    @Override
                    public void onComplete(JSONObject response) {
                        LogUtils.LogdTest("onComplete:" + response.toString());
                        activity.finish();
                    }

                    @Override
                    public void onError(UiError e) {
                        LogUtils.LogdTest("onError:" + e.errorMessage);
                        activity.finish();
                    }
                });
            }  
        }).start();  
    }  

    /**
     * Clamps the score to 999 and splits it into three digits, padding with leading zeros: 57
     * gives "57" and then [0,5,7], while 1234 becomes 999 and gives [9,9,9]. A negative score
     * gives zeros: with -5, substring "-" fails to parse and the catch fills zeros, and -1234 has
     * four characters, matches no branch and keeps the array's default zeros.
     */
    private int[] getUserScore (final int score) {
        int i = score;
        if (i > 999) {
            i = 999;
        }

        int sArray[] = new int[3];

        String value = String.valueOf(i);
        try {
            if (value.length() == 1) {
                sArray[0] = 0;
                sArray[1] = 0;
                sArray[2] = Integer.valueOf(value.substring(0, 1));
            } else if (value.length() == 2) {
                sArray[0] = 0;
                sArray[1] = Integer.valueOf(value.substring(0, 1));
                sArray[2] = Integer.valueOf(value.substring(1, 2));
            } else if (value.length() == 3) {
                sArray[0] = Integer.valueOf(value.substring(0, 1));
                sArray[1] = Integer.valueOf(value.substring(1, 2));
                sArray[2] = Integer.valueOf(value.substring(2, 3));
            }
        } catch (Exception e) {
            sArray[0] = 0;
            sArray[1] = 0;
            sArray[2] = 0;
        }
        
        return sArray;
    }
    
    /**
     * Each digit from getUserScore is between 0 and 9, so it indexes numbers directly.
     */
    private void setNumImage(final int score) {
        int[] scoreArray = getUserScore(score);
        
        imv_first_number.setImageResource(numbers[scoreArray[0]]);
        imv_second_number.setImageResource(numbers[scoreArray[1]]);
        imv_third_number.setImageResource(numbers[scoreArray[2]]);
    }

    private void updateSyncMgr() {
    }

    /**
     * On its first pre-draw, sets the frame's height to its measured width so the frame becomes
     * square. The new LinearLayout.LayoutParams replace the old ones, dropping any margins or
     * weight they carried.
     */
    private class MyViewTreeObserver implements ViewTreeObserver.OnPreDrawListener {

        private boolean hasMeasured = false;
        private FrameLayout frame;
        
        public MyViewTreeObserver(FrameLayout layout) {
            frame = layout;
        }

        @Override
        public boolean onPreDraw() {
            if(!hasMeasured) {
                int width = frame.getMeasuredWidth();
                frame.setLayoutParams(new LinearLayout.LayoutParams(width, width));
                hasMeasured = true;
            }
            // Returning true lets the draw pass continue; hasMeasured keeps the resize to the
            // first pass.
            return true;
        }
    }
}
