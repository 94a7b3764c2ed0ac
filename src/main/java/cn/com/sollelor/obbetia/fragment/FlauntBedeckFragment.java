/*
 * Lets the user dress up a shareable card: a background image with a draggable text card holding a
 * verse and the user's nickname, which is then published. onCreate measures the screen before
 * onCreateContentView sizes the card from that width, and flushFragment(0) fills in the background
 * and the first verse from the host activity's result. Tapping the background picks a new image,
 * which arrives in onImageDone; a quick second tap on the card opens a verse picker; dragging
 * moves the card with layout(). The show-off button or any menu item posts message 100, and later
 * result messages show a toast and may finish the host.
 */
package cn.com.sollelor.obbetia.fragment;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import cn.com.sollelor.obbetia.R;
import cn.com.sollelor.obbetia.activity.FlauntCommonTabActivity;
import cn.com.sollelor.obbetia.app.ConfigHelper;
import cn.com.sollelor.obbetia.bean.FlauntCustomContent;
import cn.com.sollelor.obbetia.result.FlauntResult;
import cn.com.sollelor.obbetia.result.Verse;
import cn.com.sollelor.obbetia.utils.BitmapUtils;
import cn.com.sollelor.obbetia.utils.LogUtils;
import cn.com.sollelor.obbetia.view.FlauntDragView;
import cn.com.sollelor.obbetia.view.FlauntSettingActivity;
import cn.com.sollelor.obbetia.view.SwitchSentenceDialog;

import java.util.List;

/**
 * Reads the inherited message handler, config helper, sentence fields and published flags, and
 * serves as the click listener for the background, the card and the three buttons.
 */
public class FlauntBedeckFragment extends FlauntBaseFragment implements View.OnClickListener {

    /**
     * Loads the background URL from the host's result into the background ImageView in
     * flushFragment.
     */
    private BitmapUtils mBitmapUtils = new BitmapUtils();

    private FrameLayout flShowOff = null;
    private Button btnFinish = null;
    private Button btnShowOff = null;
    private Button btnSetting = null;
    private ImageView imv_flaunt_bedeck_bg;
    private FlauntDragView mFlauntDragView;

    /**
     * Display size in pixels, set in onCreate. It sets the card's width and bounds every drag.
     */
    private int screenWidth;
    private int screenHeight;

    /**
     * Verses from the host's result. The first is shown by default and the whole list feeds the
     * switch dialog; it stays null until flushFragment(0) runs.
     */
    private List<Verse> lstVerse;

    /**
     * Last bounds computed by a drag, in the card's parent coordinates. right stays 0 until the
     * first move, and the dialog callback uses that to tell whether the card was ever dragged.
     */
    int left = 0;
    int top = 0;
    int right = 0;
    int bottom = 0;

    /**
     * Returns a fresh fragment with no arguments bundle.
     */
    public static FlauntBedeckFragment newInstance() {
        FlauntBedeckFragment mFragment = new FlauntBedeckFragment();
        return mFragment;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater,
                                       ViewGroup container) {
        // Not attached to container here; the caller that receives the returned root adds it.
        View rootView = inflater.inflate(R.layout.fragment_flaunt_bedeck,
                container, false);
        imv_flaunt_bedeck_bg = (ImageView) rootView
                .findViewById(R.id.imv_flaunt_bedeck_bg);
        // Shows the splash artwork until flushFragment(0) loads the real background or the user
        // picks one.
        imv_flaunt_bedeck_bg.setImageResource(R.drawable.screen_splash_background);
        imv_flaunt_bedeck_bg.setOnClickListener(this);

        mFlauntDragView = (FlauntDragView) rootView.findViewById(R.id.view_flaunt_drag);


        // Relies on screenWidth already being set, which holds because onCreate runs before the
        // view is created. For example, a 1080 px screen and a 40 px margin give a 1040 px wide
        // card.
        ViewGroup.LayoutParams lp = mFlauntDragView.getLayoutParams();
        int margin=getResources().getDimensionPixelOffset( R.dimen.flaunt_text_margin);
        lp.width = screenWidth-margin;
        mFlauntDragView.setLayoutParams(lp);

        // Hidden until flushFragment(0) has content for it. The same view gets a touch listener
        // that drags it and a click listener that detects the double tap.
        mFlauntDragView.setVisibility(View.GONE);
        mFlauntDragView.setOnClickListener(this);
        mFlauntDragView.setOnTouchListener(onDragTouchListener);

        flShowOff = (FrameLayout) rootView
                .findViewById(R.id.layout_bottom_option);
        btnFinish = (Button) rootView.findViewById(R.id.btn_back);
        btnShowOff = (Button) rootView.findViewById(R.id.btn_show_off);
        btnSetting = (Button) rootView.findViewById(R.id.btn_settings);
        btnFinish.setOnClickListener(this);
        btnShowOff.setOnClickListener(this);
        btnSetting.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Passes 9, 16 and an output file name to the inherited image-capture setup, plus two
        // chooser labels: take a photo as the background, or pick a background from the album.
        initImageCaptureArg(9, 16, "fenxiang.jpg");
        initImageCaptureTitle(new String[]{"拍照作为背景", "从相册中选取背景"});

        // Metrics come from the host's default display, so mHostActivity must already be set when
        // onCreate runs.
        DisplayMetrics metric = new DisplayMetrics();
        mHostActivity.getWindowManager().getDefaultDisplay().getMetrics(metric);
        screenWidth = metric.widthPixels; // 屏幕宽度（像素）
        screenHeight = metric.heightPixels; // 屏幕高度（像素）

        // Lets onCreateOptionsMenu add the bottom show-off menu.
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void flushFragment(int what) {
        super.flushFragment(what);
        switch (what) {
            case 0:
                mFlauntDragView.setVisibility(View.VISIBLE);
                // The host must be a FlauntCommonTabActivity whose mFlauntResult and custom_bg are
                // non-null when code 0 arrives.
                FlauntResult flauntResult = ((FlauntCommonTabActivity) mHostActivity).mFlauntResult;
                FlauntCustomContent mFlauntCustomContent = flauntResult.getCustom_bg();
                if (imv_flaunt_bedeck_bg != null) {
                    mBitmapUtils.loadBitmap(mFlauntCustomContent.getVert().getBackground(), imv_flaunt_bedeck_bg);
                }
                lstVerse = mFlauntCustomContent.getVert().getVerse_list();
                // 从查询返回的列表当中，默认取第一个显示
                if (lstVerse != null && lstVerse.size() > 0) {
                    Verse mVerse = lstVerse.get(0);

                    // Falls back to the not-yet-logged-in text when nothing is stored under
                    // BIND_ACCOUNT_NICKNAME.
                    String nickName = mConfigHelper.get("BIND_ACCOUNT_NICKNAME", getResources().getString(R.string.not_yet_login));
                    mFlauntDragView.setUserNickName(nickName);
                    // The pair is kept in the inherited sentence fields as well as shown on the
                    // card; the dialog callback later updates the same pair.
                    flaunt_sentence_cn = mVerse.getVerse_cn();
                    flaunt_sentence_en = mVerse.getVerse_content();
                    mFlauntDragView.setTextContent(flaunt_sentence_cn);
                    mFlauntDragView.setTextEnglishText(flaunt_sentence_en);
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void handleFragmentMessage(Message msg) {
        // The base handler runs first. The publish flags are then re-read from the app config on
        // every message, so each finish check uses the current settings.
        super.handleFragmentMessage(msg);

        boolean bNeedQQWeibo = ConfigHelper.getAppConfig(mHostActivity).getBoolean("FLAUNT_QQ_WEIBO", false);
        boolean bNeedSinaWeibo = ConfigHelper.getAppConfig(mHostActivity).getBoolean("FLAUNT_SINA_WEIBO", false);
        boolean bNeedQZone = ConfigHelper.getAppConfig(mHostActivity).getBoolean("FLAUNT_QZONE", false);
        boolean bNeedWxImage = ConfigHelper.getAppConfig(mHostActivity).getBoolean("FLAUNT_WEIXIN_IMAGE", false);

        // 100 starts publishing. 110 and the two QQ codes report one platform's result and finish
        // the host only when each wanted flag equals its published flag. For example, with only QQ
        // wanted and bQQWeiboPublished now true, the checks are true==true, false==false,
        // false==false, so the host finishes. 1001 ends the double-tap wait.
        switch (msg.what) {
            case 100: {
                executeFlaunt();
            }
            break;
            case 110: {
                Toast.makeText(mHostActivity, "新浪微博发布成功", Toast.LENGTH_SHORT).show();
                if(bNeedQQWeibo==bQQWeiboPublished&&
                        bNeedSinaWeibo==bSinaWeiboPublished&&
                        bNeedQZone==bQzonePublished) {
                    mHostActivity.finish();
                }
                break;
            }
            case 1001:
                isWaitDoubleClick = true;
                break;
            case ERROR_PUBLISH_QQ_FAILED: {
                String strReason = (String) msg.obj;
                Toast.makeText(mHostActivity, "QQ微博发布失败,原因:" + strReason, Toast.LENGTH_SHORT).show();
                if(bNeedQQWeibo==bQQWeiboPublished&&
                        bNeedSinaWeibo==bSinaWeiboPublished&&
                        bNeedQZone==bQzonePublished) {
                    mHostActivity.finish();
                }
                break;
            }
            case ERROR_PUBLISH_QQ_SUCCESS: {
                Toast.makeText(mHostActivity, "QQ微博发布成功", Toast.LENGTH_SHORT).show();
                if(bNeedQQWeibo==bQQWeiboPublished&&
                        bNeedSinaWeibo==bSinaWeiboPublished&&
                        bNeedQZone==bQzonePublished) {
                    mHostActivity.finish();
                }
                break;
            }
            // All three QZone outcomes take the same path: on to the WeChat image share when that
            // is enabled, otherwise the host closes at once.
            case ERROR_PUBLISH_QZONE_SUCCESS:
            case ERROR_PUBLISH_QZONE_CANCEL:
            case ERROR_PUBLISH_QZONE_ERROR: {
                if(bNeedWxImage)
                {
                    FlauntToWeiXin();
                }
                else {
                    mHostActivity.finish();
                }
                break;
            }
            // Both codes hand over to the inherited SNS publishing step.
            case 1101:
            case 1102: {
                LogUtils.LogeTest("flauntToSNS");
                flauntToSNS();
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imv_flaunt_bedeck_bg:
                pickupImage();
                break;
            // The first tap clears isWaitDoubleClick and schedules message 1001 to set it back
            // after 400 ms. A second tap inside that window finds it false and opens the verse
            // dialog. Taps at 0 ms and 250 ms open it; taps at 0 ms and 500 ms only restart the
            // wait.
            case R.id.view_flaunt_drag:
                if(isWaitDoubleClick){
                    isWaitDoubleClick = false;
                    sendFragmentEmptyMessageDelayed(1001,400);
                } else {
                    isWaitDoubleClick = true;
                    showVerseDialog();
                }
                break;
            case R.id.btn_back:
                mHostActivity.finish();
                break;
            case R.id.btn_show_off:
                // hide this view while share to sns.
                if (flShowOff != null) {
                    flShowOff.setVisibility(View.INVISIBLE);
                }
                // executeFlaunt runs later, from message 100 in handleFragmentMessage, not inside
                // this click.
                sendFragmentEmptyMessage(100);
                break;
            case R.id.btn_settings:
                directTo(FlauntSettingActivity.class);
                break;
            default:
                break;
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        LogUtils.LogBind("onViewStateRestored");
        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * Passes lstVerse as it is, which is still null if flushFragment(0) has not run or returned no
     * list.
     */
    private void showVerseDialog() {
        new SwitchSentenceDialog(mHostActivity, lstVerse, new SwitchSentenceDialog.CallBack() {
            @Override
            public void onCallBack(String verse_cn, String verse_content) {
                flaunt_sentence_cn = verse_cn;
                flaunt_sentence_en = verse_content;
                mFlauntDragView.setTextContent(verse_cn);
                mFlauntDragView.setTextEnglishText(verse_content);

                // Changing the text can trigger a layout pass that puts the card back at its
                // layout position, because a drag moves it only through layout(). Re-applying
                // left/top after the post restores the dragged spot. Before any drag, right is
                // still 0 and the card is left at its layout position.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Rect outRect = new Rect();
                        // Width and height are read after the text change, so the card keeps its
                        // new size while moving back to the saved top-left corner.
                        mFlauntDragView.getHitRect(outRect);
                        int width = outRect.right - outRect.left;
                        int height = outRect.bottom - outRect.top;
                        if (right != 0) {
                            mFlauntDragView.layout(left, top, left + width, top + height);
                        }
                    }
                }, 1);

            }
        }).show();
    }

    /**
     * Moves the card with the finger using raw screen coordinates and stores the new bounds in the
     * fragment's left/top/right/bottom fields for the dialog callback.
     */
    private View.OnTouchListener onDragTouchListener = new View.OnTouchListener() {

        private int lastX = 0;

        private int lastY = 0;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = (int) event.getRawX();
                    lastY = (int) event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Deltas are measured from the previous event, not from the down point,
                    // because lastX/lastY are updated after every move.
                    int dx = (int) event.getRawX() - lastX;
                    int dy = (int) event.getRawY() - lastY;

                    left = v.getLeft() + dx;
                    top = v.getTop() + dy;
                    right = v.getRight() + dx;
                    bottom = v.getBottom() + dy;
                    // Clamping pushes the card back in bounds without changing its size. For
                    // example, width 300 and a computed left of 900 on a 1080 px screen give right
                    // 1200, so right becomes 1080 and left becomes 780.
                    if (left < 0) {
                        left = 0;
                        right = left + v.getWidth();
                    }

                    if (right > screenWidth) {
                        right = screenWidth;
                        left = right - v.getWidth();
                    }

                    if (top < 0) {
                        top = 0;
                        bottom = top + v.getHeight();
                    }

                    if (bottom > screenHeight) {
                        bottom = screenHeight;
                        top = bottom - v.getHeight();
                    }

                    v.layout(left, top, right, bottom);
                    lastX = (int) event.getRawX();
                    lastY = (int) event.getRawY();
                    break;

                default:
                    break;
            }
            // Returning false lets the view's own touch handling continue, so taps on the card
            // still reach onClick and the double-tap logic.
            return false;
        }
    };
    /**
     * Starts true, so the first tap begins the 400 ms wait instead of opening the dialog.
     */
    private boolean isWaitDoubleClick = true;
    /**
     * Used only to post the delayed re-layout. It is bound to the looper of the thread that
     * constructs the fragment.
     */
    private Handler handler = new Handler() {

    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_bottom_show_off, menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item starts publishing, not only the show-off one. Unlike the button, this path
        // does not hide the bottom bar.
        sendFragmentEmptyMessage(100);
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onImageDone(Bitmap bmp) {
        super.onImageDone(bmp);
        // The picked image replaces whatever flushFragment loaded as the background.
        updateData(bmp);
    }

    private void updateData(Bitmap bitmap) {
        imv_flaunt_bedeck_bg.setImageBitmap(bitmap);
    }

}
