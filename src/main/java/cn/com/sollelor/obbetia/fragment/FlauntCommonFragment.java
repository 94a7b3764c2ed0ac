/*
 * Builds a share screen for an achievement badge: the badge image and name, today's score as four
 * digit images, a two-line verse, the user's own avatar and a top-five ranking, over a randomly
 * chosen background. The ranking data comes from the host tab activity's mFlauntResult. It is read
 * once when the view is built and again when flushFragment receives code 4, and notifySelfChange
 * pushes it into the views and into the @-name lists held by mTabActivty. Clicks go through one
 * onClick switch, and sharing and publish outcomes come back as messages to handleFragmentMessage.
 * Pre-draw listeners resize the top image and square each top-five frame once, after layout.
 */
package cn.com.sollelor.obbetia.fragment;

import android.content.Intent;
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
import cn.com.sollelor.obbetia.db.extend.utils.CeScoreRuleUtils;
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
import cn.com.sollelor.obbetia.view.SwitchSentenceDialog;

import java.util.List;
import java.util.Random;

/**
 * Registered as the click listener for the buttons, the background, both verse texts, the avatar
 * and all five ranking frames, so onClick tells them apart by view id.
 */
public class FlauntCommonFragment extends FlauntBaseFragment implements View.OnClickListener {
	private static final String TAG = "FlauntCommonFragment";
	/**
	 * Makes the top-background pre-draw resize run only once; onPreDraw fires before every frame,
	 * and setting new layout params each time would request a new layout on every frame.
	 */
	private boolean hasTopMeasured = false;
	private TextView tvSentenceCn = null;
	private TextView tvSentenceEn = null;
	private ProgressBar pbar_loading;
	private ImageView imv_badge_credits;// 成就徽章的图片
	private TextView tv_badge_name;// 成就徽章的名称
	private TextView tv_user_rank;// 用户的排名
	private TextView tv_user_rank_number;// 用户的排名数字
	private ImageView imv_first_number;// 第一个数字
	private ImageView imv_second_number;// 第二个数字
	private ImageView imv_third_number;// 第三个数字
	private ImageView imv_four_number;// 第四个数字
	private TextView tv_top1_name;// 第一名的名称
	private TextView tv_top2_name;// 第二名的名称
	private TextView tv_top3_name;// 第三名的名称
	private TextView tv_top4_name;// 第四名的名称
	private TextView tv_top5_name;// 第五名的名称
	private ImageView imv_avatar_first_prize;// 第一至第五名的头像
	private ImageView imv_avatar_second_prize;
	private ImageView imv_avatar_third_prize;
	private ImageView imv_avatar_fourth_prize;
	private ImageView imv_avatar_fifth_prize;
	private ImageView imv_top_background;// 顶部背景
	private ImageView imv_user_avatar;// 用户头像
	private TextView tv_user_name;// 用户昵称
	private TextView tv_today_date;// 今天的时间
	private String strUserID = "";
	/**
	 * Screen width in pixels, read in onCreateContentView; the widths 320 and 480 get special
	 * sizing of the digits and the top image.
	 */
	private int mScreenWidth = 0;
	private FlauntResult mFlauntResult;
	private int mFlauntReqType;// 晒图请求类型，为2时隐藏徽章信息
	/**
	 * Indexes both badgeImages and badgeName, so it must be 0 to 5; any other value throws
	 * ArrayIndexOutOfBoundsException when the view is built.
	 */
	private int mBadgeType;// 成就徽章类型
	private FrameLayout frame_first_prize;
	private FrameLayout frame_second_prize;
	private FrameLayout frame_third_prize;
	private FrameLayout frame_fourth_prize;
	private FrameLayout frame_fifth_prize;
	/**
	 * Score badges exist only for places one to three; each is created on the first update and
	 * reused afterwards by changing its text.
	 */
	private BadgeView badge_first_prize;
	private BadgeView badge_second_prize;
	private BadgeView badge_third_prize;

	/**
	 * Nine images, matched by r.nextInt(9), which returns 0 to 8; adding or removing an image
	 * means changing that bound too.
	 */
	private int[] topbackgrounds = { R.drawable.flaunt_bg_1, R.drawable.flaunt_bg_2, R.drawable.flaunt_bg_3,
			R.drawable.flaunt_bg_4, R.drawable.flaunt_bg_5, R.drawable.flaunt_bg_6, R.drawable.flaunt_bg_7,
			R.drawable.flaunt_bg_8, R.drawable.flaunt_bg_9 };
	/**
	 * Replaced in onCreate by initColor, and applied to the verse texts only after the top image
	 * has been resized.
	 */
	private int topTextColor = 0x0;

	private void initColor() {
		topTextColor = getResources().getColor(R.color.color_bg_1);
	}

	/**
	 * Indexed by digit value, so numbers[d] is the image for digit d.
	 */
	private int[] numbers = { R.drawable.number_0, R.drawable.number_1, R.drawable.number_2, R.drawable.number_3,
			R.drawable.number_4, R.drawable.number_5, R.drawable.number_6, R.drawable.number_7, R.drawable.number_8,
			R.drawable.number_9 };
	/**
	 * Parallel to badgeName: the same mBadgeType index picks both the image and its name string.
	 */
	private int[] badgeImages = { R.drawable.badge_cc_0, R.drawable.badge_cc_1, R.drawable.badge_cc_2,
			R.drawable.badge_total_0, R.drawable.badge_total_1, R.drawable.badge_total_2 };
	private int[] badgeName = { R.string.study_expert_badge, R.string.study_genius_badge,
			R.string.study_superman_badge, R.string.study_strive_badge, R.string.study_diligent_badge,
			R.string.study_insistence_badge };

	/**
	 * The values travel in the arguments bundle under the keys that onCreate reads back, so they
	 * survive the fragment being recreated by the system.
	 */
	public static FlauntCommonFragment newInstance(int badgeType, int flauntReqType) {
		FlauntCommonFragment mFragment = new FlauntCommonFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("badge_type", badgeType);
		bundle.putInt("flaunt_req_type", flauntReqType);
		mFragment.setArguments(bundle);
		return mFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initImageCaptureArg(3, 2, "vert_fenxiang.jpg");
		initImageCaptureTitle(new String[] { "拍照作为背景", "从相册中选取背景" });
		initColor();
		// Both values are read here, before onCreateContentView runs, because that method indexes
		// the badge arrays and picks the badge block's visibility from them.
		mFlauntReqType = getArguments().getInt("flaunt_req_type");
		mBadgeType = getArguments().getInt("badge_type");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
		View rootView = inflater.inflate(R.layout.fragment_flaunt_common, container, false);
		LinearLayout llRankChart = (LinearLayout) rootView.findViewById(R.id.layout_badge_info);
		if (mFlauntReqType == 2) {
			// INVISIBLE keeps the block's space in the layout, so the views below it do not move
			// when the badge info is hidden.
			llRankChart.setVisibility(View.INVISIBLE);
		} else {
			llRankChart.setVisibility(View.VISIBLE);
		}

		imv_badge_credits = (ImageView) rootView.findViewById(R.id.imv_badge_credits);
		imv_badge_credits.setImageResource(badgeImages[mBadgeType]);
		tv_badge_name = (TextView) rootView.findViewById(R.id.tv_badge_name);
		tv_badge_name.setText(badgeName[mBadgeType]);

		pbar_loading = (ProgressBar) rootView.findViewById(R.id.pbar_loading);

		tv_user_rank = (TextView) rootView.findViewById(R.id.tv_user_rank);
		tv_user_rank_number = (TextView) rootView.findViewById(R.id.tv_user_rank_number);
		tv_today_date = (TextView) rootView.findViewById(R.id.tv_today_date);
		tv_today_date.setText(TimeDateUtils.getYearDateTime());

		imv_first_number = (ImageView) rootView.findViewById(R.id.imv_first_number);
		imv_second_number = (ImageView) rootView.findViewById(R.id.imv_second_number);
		imv_third_number = (ImageView) rootView.findViewById(R.id.imv_third_number);
		imv_four_number = (ImageView) rootView.findViewById(R.id.imv_four_number);
		DisplayMetrics metric = new DisplayMetrics();
		mHostActivity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		mScreenWidth = metric.widthPixels;
		// On 320 px wide screens each digit is fixed at 35 by 48 pixels; FrameLayout params mean
		// these images must sit inside a FrameLayout.
		if (mScreenWidth == 320) {
			imv_first_number.setLayoutParams(new FrameLayout.LayoutParams(35, 48));
			imv_second_number.setLayoutParams(new FrameLayout.LayoutParams(35, 48));
			imv_third_number.setLayoutParams(new FrameLayout.LayoutParams(35, 48));
			imv_four_number.setLayoutParams(new FrameLayout.LayoutParams(35, 48));
		}
		// The digits first show the locally computed score for today; notifySelfChange replaces it
		// with the server rank score once an account is bound.
		int score = CeScoreRuleUtils.getTodayScore();
		setNumImage(score);

		tv_top1_name = (TextView) rootView.findViewById(R.id.tv_top1_name);
		tv_top2_name = (TextView) rootView.findViewById(R.id.tv_top2_name);
		tv_top3_name = (TextView) rootView.findViewById(R.id.tv_top3_name);
		tv_top4_name = (TextView) rootView.findViewById(R.id.tv_top4_name);
		tv_top5_name = (TextView) rootView.findViewById(R.id.tv_top5_name);
		imv_avatar_first_prize = (ImageView) rootView.findViewById(R.id.imv_avatar_first_prize);
		imv_avatar_second_prize = (ImageView) rootView.findViewById(R.id.imv_avatar_second_prize);
		imv_avatar_third_prize = (ImageView) rootView.findViewById(R.id.imv_avatar_third_prize);
		imv_avatar_fourth_prize = (ImageView) rootView.findViewById(R.id.imv_avatar_fourth_prize);
		imv_avatar_fifth_prize = (ImageView) rootView.findViewById(R.id.imv_avatar_fifth_prize);
		frame_first_prize = (FrameLayout) rootView.findViewById(R.id.frame_first_prize);
		frame_second_prize = (FrameLayout) rootView.findViewById(R.id.frame_second_prize);
		frame_third_prize = (FrameLayout) rootView.findViewById(R.id.frame_third_prize);
		frame_fourth_prize = (FrameLayout) rootView.findViewById(R.id.frame_fourth_prize);
		frame_fifth_prize = (FrameLayout) rootView.findViewById(R.id.frame_fifth_prize);
		frame_first_prize.setOnClickListener(this);
		frame_second_prize.setOnClickListener(this);
		frame_third_prize.setOnClickListener(this);
		frame_fourth_prize.setOnClickListener(this);
		frame_fifth_prize.setOnClickListener(this);

		imv_top_background = (ImageView) rootView.findViewById(R.id.imv_top_background);

		Random r = new Random();
		int number = r.nextInt(9);
		imv_top_background.setImageResource(topbackgrounds[number]);
		imv_top_background.setOnClickListener(this);

		tvSentenceCn = (TextView) rootView.findViewById(R.id.tv_sentence_cn);
		tvSentenceEn = (TextView) rootView.findViewById(R.id.tv_sentence_en);
		tvSentenceCn.setOnClickListener(this);
		tvSentenceEn.setOnClickListener(this);
		ViewTreeObserver vtoTopBg = imv_top_background.getViewTreeObserver();
		vtoTopBg.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				if (!hasTopMeasured) {
					// The height comes from the aspect ratio of flaunt_top_background, not of the
					// image that was randomly picked. For example, a 640 by 400 bitmap on a 480 px
					// screen gives 480 / 640 * 400 = 300, minus 100 = 200 px.
					Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.flaunt_top_background);
					int mHeight = 0;
					double width = bitmap.getWidth();
					double height = bitmap.getHeight();
					if (mScreenWidth == 480) {
						mHeight = (int) ((mScreenWidth / width * height) - 100);
					} else if (mScreenWidth == 320) {
						mHeight = (int) ((mScreenWidth / width * height) - 100);
					} else {
						mHeight = (int) ((mScreenWidth / width * height));
					}

					// RelativeLayout params mean the top image must stay a direct child of a
					// RelativeLayout.
					imv_top_background.setLayoutParams(new RelativeLayout.LayoutParams(mScreenWidth, mHeight));
					hasTopMeasured = true;

					tvSentenceCn.setTextColor(topTextColor);
					tvSentenceEn.setTextColor(topTextColor);
				}
				// Returning true lets the current frame draw as normal.
				return true;
			}
		});

		rootView.findViewById(R.id.btn_back).setOnClickListener(this);
		rootView.findViewById(R.id.btn_settings).setOnClickListener(this);
		rootView.findViewById(R.id.btn_show_off).setOnClickListener(this);

		// 设置前五名的宽高比为1:1
		FrameLayout frame_first_prize = (FrameLayout) rootView.findViewById(R.id.frame_first_prize);
		// These locals refer to the same views as the fields of the same names, and each frame
		// gets its own one-shot listener.
		ViewTreeObserver vto1 = frame_first_prize.getViewTreeObserver();
		vto1.addOnPreDrawListener(new MyViewTreeObserver(frame_first_prize));

		FrameLayout frame_second_prize = (FrameLayout) rootView.findViewById(R.id.frame_second_prize);
		ViewTreeObserver vto2 = frame_second_prize.getViewTreeObserver();
		vto2.addOnPreDrawListener(new MyViewTreeObserver(frame_second_prize));

		FrameLayout frame_third_prize = (FrameLayout) rootView.findViewById(R.id.frame_third_prize);
		ViewTreeObserver vto3 = frame_third_prize.getViewTreeObserver();
		vto3.addOnPreDrawListener(new MyViewTreeObserver(frame_third_prize));

		FrameLayout frame_fourth_prize = (FrameLayout) rootView.findViewById(R.id.frame_fourth_prize);
		ViewTreeObserver vto4 = frame_fourth_prize.getViewTreeObserver();
		vto4.addOnPreDrawListener(new MyViewTreeObserver(frame_fourth_prize));

		FrameLayout frame_fifth_prize = (FrameLayout) rootView.findViewById(R.id.frame_fifth_prize);
		ViewTreeObserver vto5 = frame_fifth_prize.getViewTreeObserver();
		vto5.addOnPreDrawListener(new MyViewTreeObserver(frame_fifth_prize));

		imv_user_avatar = (ImageView) rootView.findViewById(R.id.imv_user_avatar);
		imv_user_avatar.setOnClickListener(this);
		tv_user_name = (TextView) rootView.findViewById(R.id.tv_user_name);

		resetUserInfo();

		// The host must be a FlauntCommonTabActivity or this cast throws. If its result is not
		// loaded yet, the views are filled later, when flushFragment receives code 4.
		mFlauntResult = ((FlauntCommonTabActivity) mHostActivity).mFlauntResult;
		if (mFlauntResult != null) {
			notifySelfChange(mFlauntResult);
		}

		return rootView;
	}

	/**
	 * The score is split into four digits by getUserScore and shown left to right.
	 */
	private void setNumImage(int score) {
		int[] scoreArray = getUserScore(score);
		imv_first_number.setImageResource(numbers[scoreArray[0]]);
		imv_second_number.setImageResource(numbers[scoreArray[1]]);
		imv_third_number.setImageResource(numbers[scoreArray[2]]);
		imv_four_number.setImageResource(numbers[scoreArray[3]]);

	}

	/**
	 * Values above 9999 are clamped, and shorter values are left-padded with zeros; for example,
	 * 57 becomes "57" and then {0, 0, 5, 7}. A negative score such as -5 makes
	 * Integer.valueOf("-") throw, so the catch returns all zeros.
	 */
	private int[] getUserScore(int score) {
		if (score > 9999) {

			score = 9999;
		}
		int[] sArray = new int[4];
		String value = String.valueOf(score);
		try {
			if (value.length() == 1) {
				sArray[0] = 0;
				sArray[1] = 0;
				sArray[2] = 0;
				sArray[3] = Integer.valueOf(value.substring(0, 1));
			} else if (value.length() == 2) {
				sArray[0] = 0;
				sArray[1] = 0;
				sArray[2] = Integer.valueOf(value.substring(0, 1));
				sArray[3] = Integer.valueOf(value.substring(1, 2));
			} else if (value.length() == 3) {
				sArray[0] = 0;
				sArray[1] = Integer.valueOf(value.substring(0, 1));
				sArray[2] = Integer.valueOf(value.substring(1, 2));
				sArray[3] = Integer.valueOf(value.substring(2, 3));
			} else if (value.length() == 4) {
				sArray[0] = Integer.valueOf(value.substring(0, 1));
				sArray[1] = Integer.valueOf(value.substring(1, 2));
				sArray[2] = Integer.valueOf(value.substring(2, 3));
				sArray[3] = Integer.valueOf(value.substring(3, 4));
			}
		} catch (Exception e) {
			sArray[0] = 0;
			sArray[1] = 0;
			sArray[2] = 0;
			sArray[3] = 0;
		}

		return sArray;
	}

	/**
	 * Reads the bound account's nickname and avatar URL from the app config; an empty URL leaves
	 * the current avatar image in place.
	 */
	private void resetUserInfo() {
		String strNickname = ConfigHelper.getAppConfig(mHostActivity).get("BIND_ACCOUNT_NICKNAME", "");
		tv_user_name.setText(strNickname);
		// 加载用户头像
		String avatarurl = ConfigHelper.getAppConfig(mHostActivity).get("BIND_ACCOUNT_IMAGE", "");
		if (!TextUtils.isEmpty(avatarurl)) {
			mBitmapUtils.loadBitmap(avatarurl, imv_user_avatar);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 65 is the login request started from the avatar click; afterwards the parent is
		// told and the name and avatar are reloaded.
		if (requestCode == 65) {
			notifyParentChange(65);
			resetUserInfo();
		}
	}

	@Override
	protected void onImageDone(Bitmap bmp) {
		// A captured or picked image replaces the top background directly.
		super.onImageDone(bmp);
		updateData(bmp);
	}

	@Override
	protected void handleFragmentMessage(Message msg) {
		super.handleFragmentMessage(msg);
		// These four flags are read for every message, including those that never use them.
		boolean bNeedQQWeibo = ConfigHelper.getAppConfig(mHostActivity).getBoolean("FLAUNT_QQ_WEIBO", false);
		boolean bNeedSinaWeibo = ConfigHelper.getAppConfig(mHostActivity).getBoolean("FLAUNT_SINA_WEIBO", false);
		boolean bNeedQZone = ConfigHelper.getAppConfig(mHostActivity).getBoolean("FLAUNT_QZONE", false);
		boolean bNeedWxImage = ConfigHelper.getAppConfig(mHostActivity).getBoolean("FLAUNT_WEIXIN_IMAGE", false);
		switch (msg.what) {
		case 1:
			pbar_loading.setVisibility(View.GONE);
			Toast.makeText(mHostActivity, R.string.get_flaunt_info_fail, Toast.LENGTH_SHORT).show();
			break;
		// Posted by the show-off button with a 300 ms delay.
		case 100: // 执行晒图分享
			executeFlaunt();
			break;
		case 110: // 新浪微博发布成功
			Toast.makeText(mHostActivity, "新浪微博发布成功", Toast.LENGTH_SHORT).show();
			// Finishes only when each need flag equals its published flag, so every requested
			// target has published and no unrequested one was counted.
			if (bNeedQQWeibo == bQQWeiboPublished && bNeedSinaWeibo == bSinaWeiboPublished
					&& bNeedQZone == bQzonePublished) {
				mHostActivity.finish();
			}
			break;
		// Success, cancel and error from this publish all continue the same way: on to the next
		// share step if bNeedWxImage is set, otherwise the activity closes.
		case ERROR_PUBLISH_QZONE_SUCCESS:
		case ERROR_PUBLISH_QZONE_CANCEL:
		case ERROR_PUBLISH_QZONE_ERROR:
			if (bNeedWxImage) {
				FlauntToWeiXin();
			} else {
				mHostActivity.finish();
			}
			break;
		case 1001: // 获取排名信息失败
			pbar_loading.setVisibility(View.INVISIBLE);
			Toast.makeText(mHostActivity, "获取排名信息失败，请稍后重试", Toast.LENGTH_SHORT).show();
			break;
		case ERROR_PUBLISH_QQ_FAILED: // QQ微博发布失败返回
			// msg.obj must be a String here, or this cast throws ClassCastException.
			String strReason = (String) msg.obj;
			Toast.makeText(mHostActivity, "QQ微博发布失败,原因:" + strReason, Toast.LENGTH_SHORT).show();
			if (bNeedQQWeibo == bQQWeiboPublished && bNeedSinaWeibo == bSinaWeiboPublished
					&& bNeedQZone == bQzonePublished) {
				mHostActivity.finish();
			}
			break;
		case ERROR_PUBLISH_QQ_SUCCESS: // QQ微博发布成功返回
			Toast.makeText(mHostActivity, "QQ微博发布成功", Toast.LENGTH_SHORT).show();
			if (bNeedQQWeibo == bQQWeiboPublished && bNeedSinaWeibo == bSinaWeiboPublished
					&& bNeedQZone == bQzonePublished) {
				mHostActivity.finish();
			}
			break;
		case 1101:
		case 1102:
			flauntToSNS();
			break;
		default:
			break;
		}

	}

	/**
	 * Time of the previous click on a verse text, starting at construction, so a click within 500
	 * ms of creating the fragment also counts as a double click.
	 */
	private long lPre = System.currentTimeMillis();

	@SuppressWarnings("deprecation")
	private void notifySelfChange(FlauntResult mFlauntResult) {
		if (mFlauntResult != null) {
			pbar_loading.setVisibility(View.GONE);
			int res = mFlauntResult.getRes();// 返回码
			if (res == 0) {// 执行成功
				String background = mFlauntResult.getBackground();
				if (!TextUtils.isEmpty(background)) {
					mBitmapUtils.loadBitmap(background, imv_top_background);
				}
				Verse verse = mFlauntResult.getVerse();
				// The verse is kept in the inherited sentence fields as well as shown, and
				// showVerseDialog later overwrites both.
				flaunt_sentence_cn = verse.getVerse_cn();
				flaunt_sentence_en = verse.getVerse_content();
				tvSentenceCn.setText(flaunt_sentence_cn);
				tvSentenceEn.setText(flaunt_sentence_en);
				RankInfo rankInfo = mFlauntResult.getRank_info();
				// The rank number and rank score are shown only when bind_account_status is 1;
				// otherwise the digits keep today's local score.
				if (mConfigHelper.getInt("bind_account_status", 0) == 1) {
					tv_user_rank_number.setText(rankInfo.getRank());
					setNumImage(rankInfo.getScore());
				}
				updateTop5(rankInfo.getTop5());

				updateAtList(mFlauntResult);

				// Other components listening for this action receive the custom background content
				// once the result has been applied.
				Intent intent = new Intent("action.flaunt.task.over");// 发出广播
				FlauntCustomContent mCostomContent = mFlauntResult.getCustom_bg();
				intent.putExtra("custom", mCostomContent);
				mHostActivity.sendBroadcast(intent);
			}
		} else {
			pbar_loading.setVisibility(View.GONE);
			Toast.makeText(mHostActivity, R.string.get_flaunt_info_fail, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * List position plus one gives the place, so entries after the fifth are ignored. The nickname
	 * is shown when it is non-empty, otherwise the username. Places one to three also get score
	 * badges with text sizes 8, 7 and 6.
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
				switch (index + 1) {
				case 1:
					if (TextUtils.isEmpty(nickname)) {
						tv_top1_name.setText(username);
					} else {
						tv_top1_name.setText(nickname);
					}
					if (!TextUtils.isEmpty(middleavatar)) {
						mBitmapUtils.loadBitmap(middleavatar, imv_avatar_first_prize);
					}
					if (badge_first_prize == null) {
						badge_first_prize = showScoreBadge(frame_first_prize, score, 8);
					} else {
						badge_first_prize.setText("" + score);
					}
					// show() is called on every update, both after creation and after reuse.
					badge_first_prize.show();
					break;
				case 2:
					if (TextUtils.isEmpty(nickname)) {
						tv_top2_name.setText(username);
					} else {
						tv_top2_name.setText(nickname);
					}
					if (!TextUtils.isEmpty(middleavatar)) {
						mBitmapUtils.loadBitmap(middleavatar, imv_avatar_second_prize);
					}
					if (badge_second_prize == null) {
						badge_second_prize = showScoreBadge(frame_second_prize, score, 7);
					} else {
						badge_second_prize.setText("" + score);
					}
					badge_second_prize.show();
					break;
				case 3:
					if (TextUtils.isEmpty(nickname)) {
						tv_top3_name.setText(username);
					} else {
						tv_top3_name.setText(nickname);
					}
					if (!TextUtils.isEmpty(middleavatar)) {
						mBitmapUtils.loadBitmap(middleavatar, imv_avatar_third_prize);
					}
					if (badge_third_prize == null) {
						badge_third_prize = showScoreBadge(frame_third_prize, score, 6);
					} else {
						badge_third_prize.setText("" + score);
					}
					badge_third_prize.show();
					break;
				case 4:
					if (TextUtils.isEmpty(nickname)) {
						tv_top4_name.setText(username);
					} else {
						tv_top4_name.setText(nickname);
					}
					if (!TextUtils.isEmpty(middleavatar)) {
						mBitmapUtils.loadBitmap(middleavatar, imv_avatar_fourth_prize);
					}
					break;
				case 5:
					if (TextUtils.isEmpty(nickname)) {
						tv_top5_name.setText(username);
					} else {
						tv_top5_name.setText(nickname);
					}
					if (!TextUtils.isEmpty(middleavatar)) {
						mBitmapUtils.loadBitmap(middleavatar, imv_avatar_fifth_prize);
					}
					break;
				}
			}
		}
	}

	@SuppressWarnings("deprecation")
	private BadgeView showScoreBadge(View view, int score, float size) {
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
	 * Rebuilds both shared lists from the top five, skipping the entry whose username matches the
	 * bound account. If no username is bound, the lists are left as they were.
	 */
	public void updateAtList(FlauntResult result) {
		if (result != null) {
			String strMyUserName = mConfigHelper.get("BIND_ACCOUNT_USERNAME", "");
			if (!TextUtils.isEmpty(strMyUserName)) {
				// 重建需要@的微博名单，排除自己
				mTabActivty.listAtQQ.clear();
				mTabActivty.listAtSina.clear();
				for (int index = 0; index < result.getRank_info().getTop5().size(); index++) {
					RankInfo info = result.getRank_info().getTop5().get(index);
					if (!info.getUsername().equals(strMyUserName)) {
						String qqWeiboName = info.getQq_weibo_name();
						if (!TextUtils.isEmpty(qqWeiboName)) {
							addAtQQWeiboName(qqWeiboName);
						}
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
	 * Ignores null and empty names and names already present, so the list holds unique names in
	 * the order they were added.
	 */
	public void addAtSinaWeiboName(String strName) {
		if ((strName != null) && (!strName.equals(""))) {
			for (int i = 0; i < mTabActivty.listAtSina.size(); i++) {
				String strExist = mTabActivty.listAtSina.get(i);
				if (strExist.equals(strName))
					return;
			}
			mTabActivty.listAtSina.add(strName);
			showAtSinaList();
		}
	}

	private void showAtSinaList() {
		String str = "";
		for (int i = 0; i < mTabActivty.listAtSina.size(); i++) {
			String strExist = mTabActivty.listAtSina.get(i);
			str = str + "@" + strExist + " ";
		}
	}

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
	 * Same rules as addAtSinaWeiboName, applied to listAtQQ.
	 */
	public void addAtQQWeiboName(String strName) {
		if ((strName != null) && (!strName.equals(""))) {
			for (int i = 0; i < mTabActivty.listAtQQ.size(); i++) {
				String strExist = mTabActivty.listAtQQ.get(i);
				if (strExist.equals(strName))
					return;
			}
			mTabActivty.listAtQQ.add(strName);
			showAtQQList();
		}
	}

	/**
	 * Removes the first match only; since add rejects duplicates, there is at most one match.
	 */
	public void delAtQQWeiboName(String strName) {
		if ((strName != null) && (!strName.equals(""))) {
			for (int i = 0; i < mTabActivty.listAtQQ.size(); i++) {
				String strExist = mTabActivty.listAtQQ.get(i);
				if (strExist.equals(strName)) {
					mTabActivty.listAtQQ.remove(i);
					showAtQQList();
					return;
				}
			}
		}
	}

	public void showAtQQList() {
		String str = "";
		for (int i = 0; i < mTabActivty.listAtQQ.size(); i++) {
			String strExist = mTabActivty.listAtQQ.get(i);
			str = str + "@" + strExist + " ";
		}
	}

	/** 首次绘制前把布局的高度设为与宽度相同 */
	private class MyViewTreeObserver implements ViewTreeObserver.OnPreDrawListener {
		private FrameLayout frame;
		/**
		 * Kept per frame, so each of the five listeners resizes its own frame only once.
		 */
		private boolean hasMeasured = false;

		public MyViewTreeObserver(FrameLayout frame) {
			this.frame = frame;
		}

		@Override
		public boolean onPreDraw() {
			if (!hasMeasured) {
				int width = frame.getMeasuredWidth();
				// New LinearLayout params carry only width and height, so any weight or margins
				// the frame had in XML are dropped; the frames must be children of a LinearLayout.
				frame.setLayoutParams(new LinearLayout.LayoutParams(width, width));
				hasMeasured = true;
			}
			return true;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back: // 返回
			mHostActivity.finish();
			break;
		case R.id.btn_show_off: // 晒图
			sendFragmentEmptyMessageDelayed(100, 300L);
			break;
		case R.id.btn_settings: // 晒图设置
			directTo(FlauntSettingActivity.class);
			break;
		case R.id.imv_top_background: // 点击顶部背景
			pickupImage();
			break;
		case R.id.tv_sentence_cn:
		case R.id.tv_sentence_en:
			// 500毫秒内连续点击两次时弹出换句对话框
			long lCur = System.currentTimeMillis();
			// Example: clicks at t and t + 400 ms open the dialog. lPre moves on every click, so a
			// third click at t + 800 opens it again.
			if (lCur - lPre <= 500) {
				showVerseDialog();
			}
			lPre = lCur;
			break;
		case R.id.frame_first_prize: // 点击第一名
			// Places map to indices 0 to 4 of the top-five list; showUserInfo checks the upper
			// bound.
			showUserInfo(0);
			break;
		case R.id.frame_second_prize: // 点击第二名
			showUserInfo(1);
			break;
		case R.id.frame_third_prize: // 点击第三名
			showUserInfo(2);
			break;
		case R.id.frame_fourth_prize: // 点击第4名
			showUserInfo(3);
			break;
		case R.id.frame_fifth_prize: // 点击第5名
			showUserInfo(4);
			break;
		case R.id.imv_user_avatar: // 点击我的头像
			String strUserID = mConfigHelper.get("official_user_id", "0");
			// The login screen opens only when no official user id is stored (empty or "0"); its
			// result returns to onActivityResult with code 65.
			if ((strUserID.equals("")) || (strUserID.equals("0"))) {
				Intent intent = new Intent(mHostActivity, UserLoginActivity.class);
				startActivityForResult(intent, 65);
			}
			break;
		}
	}

	private void showVerseDialog() {
		// Needs a loaded result; the chosen verse replaces both the shown texts and the inherited
		// sentence fields.
		if (mFlauntResult != null) {
			new SwitchSentenceDialog(mHostActivity, mFlauntResult.getCustom_bg().getVert().getVerse_list(),
					new SwitchSentenceDialog.CallBack() {

						@Override
						public void onCallBack(String verse_cn, String verse_content) {
							flaunt_sentence_cn = verse_cn;
							flaunt_sentence_en = verse_content;
							tvSentenceCn.setText(flaunt_sentence_cn);
							tvSentenceEn.setText(flaunt_sentence_en);
						}
					}).show();
		}
	}

	private void updateData(Bitmap bitmap) {
		imv_top_background.setImageBitmap(bitmap);
	}

	@Override
	protected void flushFragment(int what) {
		super.flushFragment(what);
		switch (what) {
		case 1: { // 绑定账号变化
			resetUserInfo();
			break;
		}
		case 3: { // 显示加载进度
			if (pbar_loading != null) {
				pbar_loading.setVisibility(View.VISIBLE);
			}
			break;
		}
		case 4: { // 排名信息已获取
			mFlauntResult = ((FlauntCommonTabActivity) mHostActivity).mFlauntResult;
			if (mFlauntResult != null) {
				notifySelfChange(mFlauntResult);
			}
			break;
		}
		}
	}

	/**
	 * An index past the end of the list shows a toast instead of a dialog. The dialog width is the
	 * screen width minus fui_margin, set after show(); for example, a 720 px screen with a 40 px
	 * margin gives 680 px.
	 */
	private void showUserInfo(int nIndex) {
		if ((mFlauntResult != null) && (nIndex >= 0)) {
			if (nIndex >= mFlauntResult.getRank_info().getTop5().size()) {
				Toast.makeText(mHostActivity, "无数据", Toast.LENGTH_SHORT).show();
			} else {
				FurInfoFragmentDialog dlg = new FurInfoFragmentDialog(mHostActivity, this, mFlauntResult
						.getRank_info().getTop5().get(nIndex));
				dlg.show();

				WindowManager windowManager = mHostActivity.getWindowManager();
				Display display = windowManager.getDefaultDisplay();
				WindowManager.LayoutParams lp = dlg.getWindow().getAttributes();
				int nHMargin = getResources().getDimensionPixelSize(R.dimen.fui_margin);
				lp.width = display.getWidth() - nHMargin; // 设置宽度
				dlg.getWindow().setAttributes(lp);
			}
		}
	}

	/**
	 * Sina counterpart of delAtQQWeiboName: removes the single matching name, if present.
	 */
	public void delAtSinaWeiboName(String strName) {
		if ((strName != null) && (!strName.equals(""))) {
			for (int i = 0; i < mTabActivty.listAtSina.size(); i++) {
				String strExist = mTabActivty.listAtSina.get(i);
				if (strExist.equals(strName)) {
					mTabActivty.listAtSina.remove(i);
					showAtSinaList();
					return;
				}
			}
		}
	}
}
