/*
 * Shows a result screen for a training session: a badge chosen by the session count, today's date,
 * a random motivational line and top background, the top-five ranking with avatars and score
 * badges, and the signed-in user's own name and avatar. Ranking data is not fetched here; the host
 * FlauntCommonTabActivity holds an mFlauntResult that this fragment reads when its view is built
 * and again on flushFragment(4), and notifySelfChange then fills the views, rebuilds the host's
 * mention lists and sends a broadcast. The share button posts message 100 with a delay, which
 * leads to executeFlaunt. Results from each sharing platform come back through
 * handleFragmentMessage, which closes the activity once every platform's "need" flag matches its
 * "published" flag.
 */
package cn.com.sollelor.obbetia.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.sollelor.obbetia.R;
import cn.com.sollelor.obbetia.activity.FlauntCommonTabActivity;
import cn.com.sollelor.obbetia.activity.UserLoginActivity;
import cn.com.sollelor.obbetia.app.ConfigHelper;
import cn.com.sollelor.obbetia.bean.FlauntCustomContent;
import cn.com.sollelor.obbetia.bean.RankInfo;
import cn.com.sollelor.obbetia.result.FlauntResult;
import cn.com.sollelor.obbetia.result.Result;
import cn.com.sollelor.obbetia.result.Verse;
import cn.com.sollelor.obbetia.task.IResultCallback;
import cn.com.sollelor.obbetia.task.TaskMark;
import cn.com.sollelor.obbetia.task.extend.UserDataUploadTask;
import cn.com.sollelor.obbetia.utils.TimeDateUtils;
import cn.com.sollelor.obbetia.view.BadgeView;
import cn.com.sollelor.obbetia.view.FlauntSettingActivity;
import cn.com.sollelor.obbetia.view.FurInfoFragmentDialog;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.List;
import java.util.Random;

import org.json.JSONObject;

/*
 * 学霸勋章展示页面
 */

public class FlauntXuebaFragment extends FlauntBaseFragment implements
		View.OnClickListener {

	private static final String TAG = "FlauntXuebaFragment";

	/**
	 * Guards the top pre-draw listener so the background is resized once, even though the listener
	 * stays registered and fires before every draw.
	 */
	private boolean hasTopMeasured = false;
	// 顶端区域的控件名称
	private TextView tv_badge_name; // 勋章名称
	private ImageView imv_badge_credits; // 勋章
	private TextView tv_today_date= null;// 今天的日期
	private TextView tvSentenceCn = null;// 句子（中文）
    private TextView tvSentenceEn = null;// 句子（英文）
	private TextView tvEffortSentence = null;// 燃烧小宇宙
	private TextView tvNotice = null;// 通知
	private ImageView imv_top_background;// 顶部背景

	// 授予学霸的脸谱
	private TextView tv_top1_name, tv_top2_name, tv_top3_name, tv_top4_name,
			tv_top5_name;
	private ImageView imv_avatar_first_prize, imv_avatar_second_prize,
			imv_avatar_third_prize, imv_avatar_fourth_prize,
			imv_avatar_fifth_prize;

	private BadgeView badge_first_prize, badge_second_prize,
			badge_third_prize;

	private FrameLayout frame_first_prize, frame_second_prize,
			frame_third_prize, frame_fourth_prize, frame_fifth_prize;

	// 个人的头像和名称
	private ImageView imv_user_avatar;
	private TextView tv_user_name;
	private ProgressBar pbar_loading;

	/**
	 * Read from the "flaunt_req_type" argument; a value of 2 hides the ranking block.
	 */
	private int mFlauntReqType; // 网络请求类型

	/**
	 * Screen width in pixels, taken in onCreate and used to size the top background.
	 */
	private int mScreenWidth = 0; // 屏幕宽度

	/**
	 * Nine entries, which matches the nextInt(9) bound used to pick one at random.
	 */
	private int topbackgrounds[] = { R.drawable.flaunt_bg_1,
			R.drawable.flaunt_bg_2, R.drawable.flaunt_bg_3,
			R.drawable.flaunt_bg_4, R.drawable.flaunt_bg_5,
			R.drawable.flaunt_bg_6, R.drawable.flaunt_bg_7,
			R.drawable.flaunt_bg_8, R.drawable.flaunt_bg_9 };

	/**
	 * Filled by initColor in onCreate and applied to both sentence views once the top area has
	 * been sized.
	 */
	private int topTextColor = 0; // 顶端文字颜色

	private int nTrainMode = 0;

	/**
	 * Cached copy of the host activity's result; notifySelfChange, showUserInfo and the mention
	 * lists all read this field.
	 */
	private FlauntResult mFlauntResult = null;

	/**
	 * Parallel to badgeName: index 0, 1 and 2 are used for train modes 30, 60 and 100
	 * respectively.
	 */
	private int[] badgeImages = { R.drawable.medal_expert_icon,
			R.drawable.medal_genius_icon, R.drawable.medal_super_god_icon };
	private int[] badgeName = { R.string.badge_name_xuemo,
			R.string.badge_name_xueba, R.string.badge_name_xuesheng };

	/**
	 * Needs the fragment to be attached, since getResources is used, so it is called from onCreate
	 * and not at construction.
	 */
	private void initColor() {
		Resources res = getResources();
		topTextColor = res.getColor(R.color.color_bg_1);
	}

	/**
	 * Stores both values in the argument bundle so they survive fragment re-creation; onCreate
	 * reads them back under the same keys.
	 */
	public static FlauntXuebaFragment newInstance(int nTrainMode,
			int flauntReqType) {
		FlauntXuebaFragment mFragment = new FlauntXuebaFragment();

		Bundle bundle = new Bundle();
        bundle.putInt("train_mode", nTrainMode);
		bundle.putInt("flaunt_req_type", flauntReqType);
		mFragment.setArguments(bundle);
		return mFragment;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// mHostActivity must already be set here, because the window manager is read from it to
		// get the screen width.
		super.onCreate(savedInstanceState);

		initColor();

		// 初始化数据
		mFlauntReqType = getArguments().getInt("flaunt_req_type");
		nTrainMode = getArguments().getInt("train_mode");

		// widthPixels is the full display width in pixels, so the later height math works in
		// pixels as well.
		DisplayMetrics metric = new DisplayMetrics();
		mHostActivity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		mScreenWidth = metric.widthPixels;

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The host must be a FlauntCommonTabActivity, because the cast near the end of this method
	 * reads its mFlauntResult.
	 */
	@Override
	protected View onCreateContentView(LayoutInflater inflater,
			final ViewGroup container) {
		View rootView = inflater.inflate(R.layout.screen_flaunt_xueba,
				container, false);
		
		LinearLayout llRankChart = (LinearLayout) rootView.findViewById(R.id.layout_badge_info);
		
		// INVISIBLE rather than GONE keeps the ranking block's space in the layout, so the rest of
		// the screen does not shift.
		if(mFlauntReqType == 2) {
			// 隐藏排行榜展示信息
			llRankChart.setVisibility(View.INVISIBLE);
		} else {
			llRankChart.setVisibility(View.VISIBLE);
		}
		
		imv_badge_credits = (ImageView) rootView
				.findViewById(R.id.imv_badge_credits);
		tv_badge_name = (TextView) rootView.findViewById(R.id.tv_badge_name);
		
		// Any train mode other than 30, 60 or 100 leaves the badge image and name as the layout
		// defines them.
		if(nTrainMode == 30) {
			imv_badge_credits.setImageResource(badgeImages[0]);
			tv_badge_name.setText(badgeName[0]);
		} else if(nTrainMode == 60) {
			imv_badge_credits.setImageResource(badgeImages[1]);
			tv_badge_name.setText(badgeName[1]);
		} else if(nTrainMode == 100) {
			imv_badge_credits.setImageResource(badgeImages[2]);
			tv_badge_name.setText(badgeName[2]);
		}
		pbar_loading = (ProgressBar) rootView.findViewById(R.id.pbar_loading);

		tv_today_date = (TextView) rootView.findViewById(R.id.tv_today_date);
		tv_today_date.setText(TimeDateUtils.getYearDateTime());

		tvEffortSentence = (TextView) rootView
				.findViewById(R.id.tv_effort_sentence);
		tvNotice = (TextView) rootView.findViewById(R.id.tv_notice);

		// nextInt(23) yields 0 to 22, so the xueba_sentence array needs at least 23 items or this
		// index goes out of range.
		Random r1 = new Random();
		int nRam = r1.nextInt(23);
		String[] effortSentence = getResources().getStringArray(
				R.array.xueba_sentence);
		tvEffortSentence.setText(effortSentence[nRam]);

		// The train mode is shown as the number of attempts, e.g. mode 60 gives a notice ending
		// with "60次的你".
		String strNotice = "--此句，献给\n刚刚努力过" + nTrainMode + "次的你";

		tvNotice.setText(strNotice);

		tv_top1_name = (TextView) rootView.findViewById(R.id.tv_top1_name);
		tv_top2_name = (TextView) rootView.findViewById(R.id.tv_top2_name);
		tv_top3_name = (TextView) rootView.findViewById(R.id.tv_top3_name);
		tv_top4_name = (TextView) rootView.findViewById(R.id.tv_top4_name);
		tv_top5_name = (TextView) rootView.findViewById(R.id.tv_top5_name);
		imv_avatar_first_prize = (ImageView) rootView
				.findViewById(R.id.imv_avatar_first_prize);
		imv_avatar_second_prize = (ImageView) rootView
				.findViewById(R.id.imv_avatar_second_prize);
		imv_avatar_third_prize = (ImageView) rootView
				.findViewById(R.id.imv_avatar_third_prize);
		imv_avatar_fourth_prize = (ImageView) rootView
				.findViewById(R.id.imv_avatar_fourth_prize);
		imv_avatar_fifth_prize = (ImageView) rootView
				.findViewById(R.id.imv_avatar_fifth_prize);

		frame_first_prize = (FrameLayout) rootView
				.findViewById(R.id.frame_first_prize);
		frame_second_prize = (FrameLayout) rootView
				.findViewById(R.id.frame_second_prize);
		frame_third_prize = (FrameLayout) rootView
				.findViewById(R.id.frame_third_prize);
		frame_fourth_prize = (FrameLayout) rootView
				.findViewById(R.id.frame_fourth_prize);
		frame_fifth_prize = (FrameLayout) rootView
				.findViewById(R.id.frame_fifth_prize);

		frame_first_prize.setOnClickListener(this);
		frame_second_prize.setOnClickListener(this);
		frame_third_prize.setOnClickListener(this);
		frame_fourth_prize.setOnClickListener(this);
		frame_fifth_prize.setOnClickListener(this);

		// 顶端部分
		imv_top_background = (ImageView) rootView
				.findViewById(R.id.imv_top_background);
		// A new background is picked each time the view is built; notifySelfChange later replaces
		// it if the result carries a background URL.
		Random r = new Random();
		int number = r.nextInt(9);

		imv_top_background.setImageResource(topbackgrounds[number]);

		tvSentenceCn = (TextView) rootView.findViewById(R.id.tv_sentence_cn);
		tvSentenceEn = (TextView) rootView.findViewById(R.id.tv_sentence_en);

		// 获取顶部的实际的宽度和高度
		ViewTreeObserver vtoTopBg = imv_top_background.getViewTreeObserver();
		// Sizing happens in a pre-draw listener because the image view has no layout pass before
		// then.
		vtoTopBg.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				if (!hasTopMeasured) {
					int mHeight = 0;
					// The height is taken from flaunt_top_background's aspect ratio, whatever
					// flaunt_bg_N was chosen. It is decoded again on each run, but hasTopMeasured
					// limits that to one run.
					Bitmap bitmap = BitmapFactory.decodeResource(
							getResources(), R.drawable.flaunt_top_background);
					double width = bitmap.getWidth();
					double height = bitmap.getHeight();
					// 高度设置
					if (mScreenWidth == 480) {
						// Scales the bitmap to the screen width and then takes 100 px off for 480
						// and 320 px screens. For example, a 720x400 bitmap on a 480 px screen
						// gives 480/720*400 = 266.67, minus 100 = 166; on a 1080 px screen it
						// gives 600.
						mHeight = (int) ((mScreenWidth / width) * height - 100);
					} else if (mScreenWidth == 320) {
						mHeight = (int) ((mScreenWidth / width) * height - 100);
					} else {
						mHeight = (int) ((mScreenWidth / width) * height);
					}

					// Replaces the layout params outright, so any margins or rules set in XML on
					// this view are lost. This assumes the parent is a RelativeLayout.
					RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(mScreenWidth,
							mHeight);
					imv_top_background.setLayoutParams(param);
					hasTopMeasured = true;
					tvSentenceCn.setTextColor(topTextColor);
					tvSentenceEn.setTextColor(topTextColor);
				}
				// Returning true lets the current frame draw with the new params instead of
				// cancelling it.
				return true;
			}
		});

		// 头部显示部分
		rootView.findViewById(R.id.btn_back).setOnClickListener(this);
		rootView.findViewById(R.id.btn_settings).setOnClickListener(this);
		rootView.findViewById(R.id.btn_show_off).setOnClickListener(this);

		// 强制FrameLayout大小一致
		FrameLayout frame_first_prize = (FrameLayout) rootView
				.findViewById(R.id.frame_first_prize);
		// These locals hide the same-named fields but find the same views. Each frame gets its own
		// listener that makes it square.
		ViewTreeObserver vto1 = frame_first_prize.getViewTreeObserver();
		vto1.addOnPreDrawListener(new MyViewTreeObserver(frame_first_prize));
		FrameLayout frame_second_prize = (FrameLayout) rootView
				.findViewById(R.id.frame_second_prize);
		ViewTreeObserver vto2 = frame_second_prize.getViewTreeObserver();
		vto2.addOnPreDrawListener(new MyViewTreeObserver(frame_second_prize));
		FrameLayout frame_third_prize = (FrameLayout) rootView
				.findViewById(R.id.frame_third_prize);
		ViewTreeObserver vto3 = frame_third_prize.getViewTreeObserver();
		vto3.addOnPreDrawListener(new MyViewTreeObserver(frame_third_prize));
		FrameLayout frame_fourth_prize = (FrameLayout) rootView
				.findViewById(R.id.frame_fourth_prize);
		ViewTreeObserver vto4 = frame_fourth_prize.getViewTreeObserver();
		vto4.addOnPreDrawListener(new MyViewTreeObserver(frame_fourth_prize));
		FrameLayout frame_fifth_prize = (FrameLayout) rootView
				.findViewById(R.id.frame_fifth_prize);
		ViewTreeObserver vto5 = frame_fifth_prize.getViewTreeObserver();
		vto5.addOnPreDrawListener(new MyViewTreeObserver(frame_fifth_prize));

		// 个人部分重置
		imv_user_avatar = (ImageView) rootView
				.findViewById(R.id.imv_user_avatar);
		imv_user_avatar.setOnClickListener(this);

		tv_user_name = (TextView) rootView.findViewById(R.id.tv_user_name);
		resetUserInfo();

		// A result may already be present if the host loaded it before this view existed;
		// otherwise flushFragment(4) delivers it later.
		mFlauntResult = ((FlauntCommonTabActivity) mHostActivity).mFlauntResult;
		if (mFlauntResult != null) {
			notifySelfChange(mFlauntResult);
		}

		return rootView;
	}

	/**
	 * Reads the bound nickname and avatar URL from app config. An empty URL leaves the current
	 * avatar image in place.
	 */
	private void resetUserInfo() {
		// 名称
		String strNickname = ConfigHelper.getAppConfig(mHostActivity).get(
				"BIND_ACCOUNT_NICKNAME", "");
		tv_user_name.setText(strNickname);

		String avatarurl = ConfigHelper.getAppConfig(mHostActivity).get(
				"BIND_ACCOUNT_IMAGE", "");
		if (!TextUtils.isEmpty(avatarurl)) {
			mBitmapUtils.loadBitmap(avatarurl, imv_user_avatar);
		}
	}

	/**
	 * A null argument means the load failed. The body reads the mFlauntResult field, which both
	 * callers set to the value they pass in.
	 */
	private void notifySelfChange(FlauntResult flauntResult) {
		if (flauntResult != null) {

			pbar_loading.setVisibility(View.GONE);

			int res = mFlauntResult.getRes();
			// Only res 0 fills the screen; any other code hides the spinner and shows nothing
			// more.
			if (res == 0) {

				// 背景
				String background = mFlauntResult.getBackground();
				if (!TextUtils.isEmpty(background)) {
					mBitmapUtils.loadBitmap(background, imv_top_background);
				}

				// Assumes getVerse and getRank_info return non-null when res is 0. The sentences
				// are kept in inherited fields, presumably for sharing later.
				Verse verse = mFlauntResult.getVerse();

				flaunt_sentence_cn = verse.getVerse_cn();
				flaunt_sentence_en = verse.getVerse_content();
				tvSentenceCn.setText(flaunt_sentence_cn);
				tvSentenceEn.setText(flaunt_sentence_en);

				RankInfo rankInfo = mFlauntResult.getRank_info();
				updateTop5(rankInfo.getTop5());

				updateAtList(mFlauntResult);

				// 发送广播
				Intent intent = new Intent("action.flaunt.task.over");

				// The custom background object goes out as an extra on the
				// "action.flaunt.task.over" broadcast for whichever receivers listen for it.
				FlauntCustomContent mCostomContent = mFlauntResult
						.getCustom_bg();
				intent.putExtra("custom", mCostomContent);

				mHostActivity.sendBroadcast(intent);
			}

		} else {
			pbar_loading.setVisibility(View.GONE);
			Toast.makeText(mHostActivity, R.string.get_flaunt_info_fail,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 65 is the request code used when the avatar click starts UserLoginActivity. After that
	 * returns, the parent is notified and the name and avatar are reloaded.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 65) {
			notifyParentChange(65);
			resetUserInfo();
		}
	}

	/**
	 * The three config flags are read on every message so the finish checks use the user's current
	 * sharing settings.
	 */
	@Override
	protected void handleFragmentMessage(Message msg) {
		super.handleFragmentMessage(msg);
		// 是否展示QQ微博
		boolean bNeedQQWeibo = ConfigHelper.getAppConfig(mHostActivity)
				.getBoolean("FLAUNT_QQ_WEIBO", false);
		boolean bNeedSinaWeibo = ConfigHelper.getAppConfig(mHostActivity)
				.getBoolean("FLAUNT_SINA_WEIBO", false);
		boolean bNeedQZone = ConfigHelper.getAppConfig(mHostActivity)
				.getBoolean("FLAUNT_QZONE", false);

		// Case 1 is a load failure, 100 starts sharing, 110 is a Sina success and 1001 is a
		// ranking failure; the named constants cover QQ and QZone outcomes.
		switch (msg.what) {
		case 1:
			pbar_loading.setVisibility(View.GONE);
			Toast.makeText(mHostActivity, R.string.get_flaunt_info_fail,
					Toast.LENGTH_SHORT).show();
			break;
		// Posted by the share button after 300 ms.
		case 100:
			executeFlaunt();
			break;
		case 110:
			Toast.makeText(mHostActivity, "新浪微博发布成功", Toast.LENGTH_SHORT)
					.show();
			// Closes the screen only when, for all three platforms, the "need" flag equals the
			// "published" flag. For example, if QQ is needed but not yet published, the activity
			// stays open.
			if (bNeedQQWeibo == bQQWeiboPublished
					&& bNeedSinaWeibo == bSinaWeiboPublished
					&& bNeedQZone == bQzonePublished) {
				mHostActivity.finish();
			}
			break;
		// INVISIBLE here, unlike the GONE used elsewhere, keeps the spinner's space in the layout.
		case 1001:
			pbar_loading.setVisibility(View.INVISIBLE);
			Toast.makeText(mHostActivity, "获取排名信息失败，请稍后重试",
					Toast.LENGTH_SHORT).show();
			break;
		case ERROR_PUBLISH_QQ_FAILED: {
			String strReason = (String) msg.obj;
			Toast.makeText(mHostActivity, "QQ微博发布失败,原因:" + strReason,
					Toast.LENGTH_SHORT).show();
			if (bNeedQQWeibo == bQQWeiboPublished
					&& bNeedSinaWeibo == bSinaWeiboPublished
					&& bNeedQZone == bQzonePublished) {
				mHostActivity.finish();
			}
			break;
		}
		case ERROR_PUBLISH_QQ_SUCCESS:
			Toast.makeText(mHostActivity, "QQ微博发布成功", Toast.LENGTH_SHORT)
					.show();
			if (bNeedQQWeibo == bQQWeiboPublished
					&& bNeedSinaWeibo == bSinaWeiboPublished
					&& bNeedQZone == bQzonePublished) {
				mHostActivity.finish();
			}
			break;
		// Any QZone outcome, whether success, cancel or error, closes the activity without
		// checking the other platforms.
		case ERROR_PUBLISH_QZONE_SUCCESS:
		case ERROR_PUBLISH_QZONE_CANCEL:
		case ERROR_PUBLISH_QZONE_ERROR:
			mHostActivity.finish();
			break;
		// The upload to the study circle is done (1101) or failed (1102): post to the platforms.
		case 1101:
		case 1102:
			flauntToSNS();
			break;
		default:
			break;
		}
	}

	/**
	 * Called by the parent; case 3 checks for null because it can arrive before
	 * onCreateContentView has found the spinner.
	 */
	@Override
	protected void flushFragment(int what) {
		super.flushFragment(what);
		switch (what) {
		case 1:
			resetUserInfo();
			break;
		case 3:
			if (pbar_loading != null)
				pbar_loading.setVisibility(View.VISIBLE);
			break;
		case 4:
			mFlauntResult = ((FlauntCommonTabActivity) mHostActivity).mFlauntResult;
			if (mFlauntResult != null) {
				notifySelfChange(mFlauntResult);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Fills up to five slots in list order, so the first entry goes to slot 1. Entries past the
	 * fifth are ignored, and a null list changes nothing.
	 */
	private void updateTop5(List<RankInfo> rankInfo) {
		if (rankInfo != null) {

			for (int index = 0; index < rankInfo.size(); index++) {
				RankInfo info = rankInfo.get(index);
				info.getRank();
				int score = info.getScore();
				String username = info.getUsername();
				String nickname = info.getNickname();
				info.getAvatar_big();
				String middleavatar = info.getAvatar_middle();
				info.getAvatar_small();
				// The nickname is shown when present, otherwise the username. Score badges exist
				// only for slots 1 to 3, with text sizes 8, 7 and 6.
				switch (index + 1) {
				case 1:
					if (TextUtils.isEmpty(nickname))
						tv_top1_name.setText(username);
					else
						tv_top1_name.setText(nickname);
					if (!TextUtils.isEmpty(middleavatar)) {
						mBitmapUtils.loadBitmap(middleavatar,
								imv_avatar_first_prize);
					}

					// 显示分数
					if (badge_first_prize == null) {
						// The badge is created on first use and reused afterwards, so a later
						// result updates its text instead of stacking a second badge on the frame.
						badge_first_prize = showScoreBadge(frame_first_prize,
								score, 8);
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
					if (!TextUtils.isEmpty(middleavatar)) {
						mBitmapUtils.loadBitmap(middleavatar,
								imv_avatar_second_prize);
					}

					// 显示分数
					if (badge_second_prize == null) {
						badge_second_prize = showScoreBadge(
								frame_second_prize, score, 7);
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
					if (!TextUtils.isEmpty(middleavatar)) {
						mBitmapUtils.loadBitmap(middleavatar,
								imv_avatar_third_prize);
					}

					// 显示分数
					if (badge_third_prize == null) {
						badge_third_prize = showScoreBadge(frame_third_prize,
								score, 6);
					} else {
						badge_third_prize.setText("" + score);
					}
					badge_third_prize.show();
					break;
				// Slots 4 and 5 show only a name and an avatar, with no score badge.
				case 4:
					if (TextUtils.isEmpty(nickname))
						tv_top4_name.setText(username);
					else
						tv_top4_name.setText(nickname);
					if (!TextUtils.isEmpty(middleavatar)) {
						mBitmapUtils.loadBitmap(middleavatar,
								imv_avatar_fourth_prize);
					}
					break;
				case 5:
					if (TextUtils.isEmpty(nickname))
						tv_top5_name.setText(username);
					else
						tv_top5_name.setText(nickname);
					if (!TextUtils.isEmpty(middleavatar)) {
						mBitmapUtils.loadBitmap(middleavatar,
								imv_avatar_fifth_prize);
					}
					break;
				}
			}
		}
	}

	/**
	 * Builds a white, centred score label on the widget_count_bg2 background attached to the given
	 * view. It is not visible until the caller calls show().
	 */
	private BadgeView showScoreBadge(View view, int score, float size) {
		// 显示分数
		BadgeView bv_comment = new BadgeView(mHostActivity, view);
		bv_comment.setBackgroundResource(R.drawable.widget_count_bg2);
		bv_comment.setIncludeFontPadding(false);
		bv_comment.setGravity(Gravity.CENTER);
		bv_comment.setText("" + score);
		bv_comment.setTextSize(size);
		bv_comment.setTextColor(Color.WHITE);
		return bv_comment;
	}

	/**
	 * Rebuilds the host activity's QQ and Sina mention lists from the top five, skipping the
	 * user's own entry. This only happens when a bound username exists, and it expects each
	 * entry's username to be non-null.
	 */
	public void updateAtList(FlauntResult result) {
		if (result != null) {
			String strMyUserName = mConfigHelper
					.get("BIND_ACCOUNT_USERNAME", "");
			if (!TextUtils.isEmpty(strMyUserName)) {
				// Both lists are cleared first so names from a previous result do not carry over.
				mTabActivty.listAtQQ.clear();
				mTabActivty.listAtSina.clear();
				for (int index = 0; index < result.getRank_info().getTop5()
						.size(); index++) {

					RankInfo info = result.getRank_info().getTop5().get(index);

					// The user's own entry is matched by username, so the user is never mentioned
					// in their own post.
					if (!info.getUsername().equals(strMyUserName)) {

						String qqWeiboName = info.getQq_weibo_name();
						if (!TextUtils.isEmpty(qqWeiboName))
							addAtQQWeiboName(qqWeiboName);

						String sinaWeiboName = info.getSina_weibo_name();
						if (!TextUtils.isEmpty(sinaWeiboName)) {
							addAtSinaWeiboName(sinaWeiboName);
						}
					}
				}
			}
		}
	}

	/**
	 * Null or empty names are ignored, and a name already in the list is not added again. This
	 * keeps listAtSina free of duplicates, which delAtSinaWeiboName relies on.
	 */
	public void addAtSinaWeiboName(String strName) {
		if (strName == null || strName.equals("")) {
			return;
		}
		// 判断该名称是否已经存在
		for (int i = 0; i < mTabActivty.listAtSina.size(); i++) {
			// Linear search with equals; the lists hold at most a few names from the top five.
			String strExist = mTabActivty.listAtSina.get(i);
			if (strExist.equals(strName)) {
				return;
			}
		}
		mTabActivty.listAtSina.add(strName);
		showAtSinaList();
	}

	private void showAtSinaList() {
		String str = "";
		for (int i = 0; i < mTabActivty.listAtSina.size(); i++) {
			String strExist = mTabActivty.listAtSina.get(i);
			str += ("@" + strExist + " ");
		}
	}

	/**
	 * Starts a UserDataUploadTask whose callback ignores both the prepare and the result events.
	 */
	private void updateSyncMgr() {
		new UserDataUploadTask(mHostActivity, new IResultCallback() {

			@Override
			public void onPrepareTask(TaskMark taskMark) {
			}

			@Override
			public void onPostResult(TaskMark taskMark, Result result) {
			}

		}, true).request();

	}

	/**
	 * Same rules as addAtSinaWeiboName, applied to listAtQQ: empty names and duplicates are
	 * skipped.
	 */
	public void addAtQQWeiboName(String strName) {
		if (strName == null || strName.equals("")) {
			return;
		}
		// 判断该名称是否已经存在
		for (int i = 0; i < mTabActivty.listAtQQ.size(); i++) {
			String strExist = mTabActivty.listAtQQ.get(i);
			if (strExist.equals(strName)) {
				return;
			}
		}
		mTabActivty.listAtQQ.add(strName);
		showAtQQList();
	}

	/**
	 * Removes only the first match and returns. Because the add method blocks duplicates, that is
	 * the only copy.
	 */
	public void delAtQQWeiboName(String strName) {
		if (strName == null || strName.equals("")) {
			return;
		}
		// 判断该名称是否已经存在
		for (int i = 0; i < mTabActivty.listAtQQ.size(); i++) {
			String strExist = mTabActivty.listAtQQ.get(i);
			if (strExist.equals(strName)) {
				mTabActivty.listAtQQ.remove(i);
				showAtQQList();
				return;
			}
		}
	}

	public void showAtQQList() {
		String str = "";
		for (int i = 0; i < mTabActivty.listAtQQ.size(); i++) {
			String strExist = mTabActivty.listAtQQ.get(i);
			str += ("@" + strExist + " ");
		}
	}

	/**
	 * Every prize frame, the three header buttons and the user avatar route here. Frames map to
	 * ranking indexes 0 to 4 in order.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			mHostActivity.finish();
			break;
		case R.id.btn_show_off:
			// The share starts through the fragment's message queue rather than directly, as
			// message 100 after 300 ms.
			sendFragmentEmptyMessageDelayed(100, 300L);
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
			// An empty id or "0" counts as not logged in, so login is offered. A logged-in user's
			// avatar click does nothing.
			String strUserID = mConfigHelper.get("official_user_id", "0");
			if (strUserID.equals("") || strUserID.equals("0")) {
				Intent intent = new Intent(mHostActivity,
						UserLoginActivity.class);
				startActivityForResult(intent, 65);
			}
			break;
		}
	}

	/**
	 * Does nothing until a result has been loaded. An index past the loaded top-five list shows a
	 * "无数据" toast instead of a dialog.
	 */
	private void showUserInfo(int nIndex) {
		if (mFlauntResult != null) {
			if (nIndex < 0) {
				return;
			}
			if (nIndex >= mFlauntResult.getRank_info().getTop5().size()) {
				Toast.makeText(mHostActivity, "无数据", Toast.LENGTH_SHORT).show();
			} else {
				FurInfoFragmentDialog dlg = new FurInfoFragmentDialog(
						mHostActivity, this, mFlauntResult.getRank_info()
								.getTop5().get(nIndex));
				dlg.show();

				WindowManager windowManager = mHostActivity
						.getWindowManager();
				Display display = windowManager.getDefaultDisplay();
				// Window attributes are changed after show() so the dialog's window already
				// exists. Its width becomes the screen width minus fui_margin pixels.
				WindowManager.LayoutParams lp = dlg.getWindow().getAttributes();
				int nHMargin = getResources().getDimensionPixelSize(
						R.dimen.fui_margin);
				lp.width = display.getWidth() - nHMargin; // 设置宽度
				dlg.getWindow().setAttributes(lp);

			}
		}
	}

	public void delAtSinaWeiboName(String strName) {
		if (strName == null || strName.equals("")) {
			return;
		}
		// 判断该名称是否已经存在
		for (int i = 0; i < mTabActivty.listAtSina.size(); i++) {
			String strExist = mTabActivty.listAtSina.get(i);
			if (strExist.equals(strName)) {
				mTabActivty.listAtSina.remove(i);
				showAtSinaList();
				return;
			}
		}
	}

	/**
	 * Makes a prize frame square. On the first pre-draw it sets the height to the measured width,
	 * so frames that differ in height within the row end up equal.
	 */
	private class MyViewTreeObserver implements ViewTreeObserver.OnPreDrawListener {

		private boolean hasMeasured = false;
		private FrameLayout frame = null;

		public MyViewTreeObserver(FrameLayout layout) {
			this.frame = layout;
		}

		@Override
		public boolean onPreDraw() {
			if (!hasMeasured) {
				// Uses the width already measured for this frame. The new LinearLayout params
				// assume the frame's parent is a LinearLayout and drop any XML weight or margins.
				int width = frame.getMeasuredWidth();
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						width, width);
				frame.setLayoutParams(layoutParams);
				hasMeasured = true;
			}
			return true;
		}
	}

	/**
	 * Sends onComplete on to doComplete, which does nothing here so a subclass can override it.
	 * Errors and cancels are ignored.
	 */
	private class BaseUiListener implements IUiListener {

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
}
