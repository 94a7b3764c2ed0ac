/*
 * Shows a user's profile page: counts of gathered training records, today's and cumulative scores,
 * six badge counts, a six-cell footprint grid, praise and comment counts, a cover image and
 * QQ/Sina binding icons. initView decides between own mode and visitor mode by comparing the
 * intent's user_id with the stored official_user_id. It fills placeholders, using local database
 * utilities in own mode, then calls loadViewData to start a UserInfoTask. onPostResult, the
 * IResultCallback side, then overwrites the views with server data. The shared mListFootMark is
 * rebuilt by initFootMarkList and onPostResult and drawn by AdapterFootMark. mHandler turns login
 * messages into bind requests, and a picked cover image goes through onImageDone into updateData
 * for upload.
 */
package cn.com.sollelor.obbetia.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.sollelor.obbetia.R;
import cn.com.sollelor.obbetia.api.WeiboHelper;
import cn.com.sollelor.obbetia.api.WeiboLoginHelper;
import cn.com.sollelor.obbetia.app.AppContext;
import cn.com.sollelor.obbetia.app.ConfigHelper;
import cn.com.sollelor.obbetia.bean.AppConstants;
import cn.com.sollelor.obbetia.bean.MedalItem;
import cn.com.sollelor.obbetia.bean.URLs;
import cn.com.sollelor.obbetia.bean.UserFootMark;
import cn.com.sollelor.obbetia.db.extend.utils.CeLangLevelUtils;
import cn.com.sollelor.obbetia.db.extend.utils.CeScoreRuleUtils;
import cn.com.sollelor.obbetia.db.extend.utils.CeUserBadgeUtils;
import cn.com.sollelor.obbetia.db.extend.utils.CeUserTrainRecordUtils;
import cn.com.sollelor.obbetia.function.InteractionFunction;
import cn.com.sollelor.obbetia.function.WeiboBindFunction;
import cn.com.sollelor.obbetia.result.ImageRsp;
import cn.com.sollelor.obbetia.result.Result;
import cn.com.sollelor.obbetia.result.UserInfoResult;
import cn.com.sollelor.obbetia.task.IResultCallback;
import cn.com.sollelor.obbetia.task.TaskMark;
import cn.com.sollelor.obbetia.task.UserInfoTask;
import cn.com.sollelor.obbetia.update.ImageUpdateManager;
import cn.com.sollelor.obbetia.utils.AsyncImageLoader;
import cn.com.sollelor.obbetia.utils.BitmapUtils;
import cn.com.sollelor.obbetia.utils.DensityUtil;
import cn.com.sollelor.obbetia.utils.FileUtils;
import cn.com.sollelor.obbetia.utils.ImageUtils;
import cn.com.sollelor.obbetia.utils.LogUtils;
import cn.com.sollelor.obbetia.utils.PhotoUtils;
import cn.com.sollelor.obbetia.utils.ScreenShotUtil;
import cn.com.sollelor.obbetia.view.LeaveMessageDialog;
import cn.com.sollelor.obbetia.view.MaskImage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户资料：收藏统计、成绩、徽章、足迹、点赞留言、更换封面、绑定新浪和QQ账号
 */
public class UserProfilesActivity extends AbsActivity implements
		IResultCallback {
	private static final String TAG = UserProfilesActivity.class
			.getSimpleName();
	public static int RET_FROM_ALBUM = 100;
	public static int RET_FROM_CAMERA = 101;
	public static int RET_FROM_CROP = 102;
	private AlertDialog dialog;
	/**
	 * Kept so that onPostResult can dismiss the dialog once a leave-message request reports
	 * success.
	 */
	private LeaveMessageDialog mLeaveMessageDialog;
	/**
	 * Backing list shared by reference with adpFootMark; both fill paths leave exactly six cells,
	 * five slots plus a last "more" or empty cell.
	 */
	private ArrayList<UserFootMark> mListFootMark = new ArrayList<UserFootMark>();
	private AdapterFootMark adpFootMark;
	/**
	 * 0自己，1别人
	 */
	private int type;
	// 第三方登录图标
	private ImageView imv_login_qq, imv_login_sina;
	// 背景封面
	private ImageView imv_user_profile_top_bg;

	// 达人支持次数评论
	private TextView tv_support_count, tv_comment_count;
	// 掌握难点未标记收藏全部
	private TextView tv_mastered_count, tv_difficulty_count, tv_no_mark_count,
			tv_wrong_question_collection, tv_all_train_record;
	// 学习目标
	private TextView tv_user_study_tag;

	// 今日成绩：积分、排名、练习题数、正确数、错误数
	private TextView tv_today_score, tv_today_rank, tv_exercise_questions,
			tv_question_correct_number, tv_question_wrong_number;

	// 历史成绩：积分、排名、练习题数、正确数、错误数
	private TextView tv_history_score, tv_all_rank, tv_all_exercise_questions,
			tv_all_question_correct_number, tv_all_question_wrong_number;
	// 徽章数目
	private TextView tv_badge_cattle_count, tv_badge_daren_count,
			tv_badge_superman_count, tv_badge_strive_count,
			tv_badge_diligent_count, tv_badge_dedication_count;
	// gridview足记
	private GridView gvFootMark;
	// 用户信息
	private TextView tv_user_name;
	private ImageView imv_user_sex, imv_user_profile_avatar;

	/**
	 * Made visible in onPrepareTask only for the user-info task, but hidden by onPostResult for
	 * every task mark.
	 */
	private ProgressBar pbar_loading;
	/**
	 * Created in initHandler and handed to WeiboLoginHelper and WeiboBindFunction, so it must
	 * exist before any bind or unbind click; initView builds it before loading data.
	 */
	private Handler mHandler;
	/**
	 * Replaced in initView by the real screen width; sizes the cover view and scales uploaded
	 * covers.
	 */
	private int deviceWidth = 480;

	// 用户封面路径
	private String user_cover_path;

	// 本人id和访客id
	private String user_id, from_id;
	// 描述信息
	private String mStudyTag;

	/**
	 * Login success carries arg1 == 0; any other arg1 is ignored. Sina starts its bind request
	 * directly on login success. QQ only updates its icon and flag on login success and sends its
	 * bind request on the separate MSG_QQ_GETWEIBO_SUCCESS message.
	 */
	private void initHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case WeiboLoginHelper.MSG_WEIBO_LOGIN_SUCCESS:
					// 绑定新浪微博成功
					if (msg.arg1 == 0) {
						// Mark the Sina account as shown-bound locally before asking the server to
						// bind it.
						Toast.makeText(getApplicationContext(), "绑定新浪微博成功", Toast.LENGTH_SHORT)
								.show();
						imv_login_sina.setImageResource(R.drawable.icon_logo_sina);
						ConfigHelper.getAppConfig(getApplicationContext())
								.saveKey("FLAUNT_SINA_WEIBO", true);
						// The same handler is passed on, so any message the bind call sends comes
						// back through this switch.
						WeiboBindFunction wbf1 = new WeiboBindFunction(WeiboBindFunction.BIND_TYPE_SINA,
								UserProfilesActivity.this, mHandler);
						wbf1.requestWeiboBind();
					}
					break;
				case WeiboLoginHelper.MSG_QQ_LOGIN_SUCCESS:
					// 绑定QQ微博成功
					if (msg.arg1 == 0) {
						Toast.makeText(getApplicationContext(), "QQ绑定成功", Toast.LENGTH_SHORT)
								.show();
						imv_login_qq.setImageResource(R.drawable.icon_logo_qq);
						ConfigHelper.getAppConfig(getApplicationContext())
								.saveKey("FLAUNT_QQ_WEIBO", true);
					}
					break;
				case WeiboLoginHelper.MSG_QQ_GETWEIBO_SUCCESS:
					// 请求绑定QQ微博
				{
					// The QQ bind request is sent only here, not on MSG_QQ_LOGIN_SUCCESS.
					WeiboBindFunction wbf = new WeiboBindFunction(WeiboBindFunction.BIND_TYPE_QQ,
							UserProfilesActivity.this, mHandler);
					wbf.requestWeiboBind();
				}
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * Builds the placeholder grid used before server data arrives: five empty cells plus a sixth
	 * that is "more" in own mode and empty for visitors. It reads type, so it must run after
	 * initView has resolved the mode.
	 */
	private void initFootMarkList() {
		mListFootMark.clear();
		for (int i = 0; i < 5; i++) {
			UserFootMark mark = new UserFootMark();
			mark.setGridType(AppConstants.FOOT_TYPE_NULL);
			mListFootMark.add(mark);
		}
		if (type == 0) {
			UserFootMark mark = new UserFootMark();
			mark.setGridType(AppConstants.FOOT_TYPE_MORE);
			mListFootMark.add(mark);
		} else {
			UserFootMark mark = new UserFootMark();
			mark.setGridType(AppConstants.FOOT_TYPE_NULL);
			mListFootMark.add(mark);
		}
	}

	@Override
	protected void initView() {
		// Clears every pending notification of the app as soon as the profile opens.
		AppContext.getInstance().getNotification().cancelAll();
		initImageCaptureArg(3, 2, "user_cover_temp.jpg");
		initImageCaptureTitle(new String[] { "拍照作为背景", "从相册中选取背景" });

		Intent intent = getIntent();
		// The extra read here is always overwritten just below, so mode depends only on the id
		// comparison. For example, user_id "42" with stored official_user_id "42" gives own mode
		// (0); a null user_id gives visitor mode (1).
		type = intent.getIntExtra("user_profiles_type", 0);
		user_id = intent.getStringExtra("user_id");
		from_id = mConfigHelper.loadKey("official_user_id", "");
		if(from_id.equals(user_id)){
			type = 0;
		}else{
			type = 1;
		}
		// Placeholder strings reused for every field the local data cannot supply.
		String nothing = getString(R.string.nothing);
		String zero = getString(R.string.zero);
		// The layout must be set before any findViewById call below.
		setContentView(R.layout.screen_user_profiles);
		deviceWidth = DensityUtil.getScreenWidthHeight(this)[0];

		imv_login_qq = (ImageView) findViewById(R.id.imv_login_qq);
		imv_login_sina = (ImageView) findViewById(R.id.imv_login_sina);

		// 背景图片
		imv_user_profile_top_bg = (ImageView) findViewById(R.id.imv_user_profile_top_bg);
		// Cover height is two thirds of the width, for example 1080 px wide gives 1080 *
		// 0.6666667f = 720.00004, truncated to 720 px; the default 480 gives 320.
		ViewGroup.LayoutParams lp = imv_user_profile_top_bg.getLayoutParams();
		lp.width = deviceWidth;
		lp.height = (int) (deviceWidth * 0.6666666666666666666666666666666f);
		imv_user_profile_top_bg.setLayoutParams(lp);
		// The built-in cover is shown first; a cached URL in own mode or the server's
		// cover_image_url replaces it later.
		Bitmap mBitmap = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.flaunt_bg_1);
		Bitmap bitmap = ImageUtils.zoomImg(mBitmap, deviceWidth);
		imv_user_profile_top_bg.setImageBitmap(bitmap);

		// 达人支持评论
		tv_support_count = (TextView) findViewById(R.id.tv_support_count);
		tv_comment_count = (TextView) findViewById(R.id.tv_comment_count);
		// 掌握、难点、未标记、错题、全部
		tv_mastered_count = (TextView) findViewById(R.id.tv_mastered_count);
		tv_difficulty_count = (TextView) findViewById(R.id.tv_difficulty_count);
		tv_no_mark_count = (TextView) findViewById(R.id.tv_no_mark_count);
		tv_wrong_question_collection = (TextView) findViewById(R.id.tv_wrong_question_collection);
		tv_all_train_record = (TextView) findViewById(R.id.tv_all_train_record);
		// 学习目标
		tv_user_study_tag = (TextView) findViewById(R.id.tv_user_study_tag);
		// 今日排名
		tv_today_score = (TextView) findViewById(R.id.tv_today_score);
		tv_today_rank = (TextView) findViewById(R.id.tv_today_rank);
		tv_exercise_questions = (TextView) findViewById(R.id.tv_exercise_questions);
		// 正确、错误题数
		tv_question_correct_number = (TextView) findViewById(R.id.tv_question_correct_number);
		tv_question_wrong_number = (TextView) findViewById(R.id.tv_question_wrong_number);
		// 总排名
		tv_history_score = (TextView) findViewById(R.id.tv_history_score);
		tv_all_rank = (TextView) findViewById(R.id.tv_all_rank);
		tv_all_exercise_questions = (TextView) findViewById(R.id.tv_all_exercise_questions);
		tv_all_question_correct_number = (TextView) findViewById(R.id.tv_all_question_correct_number);
		tv_all_question_wrong_number = (TextView) findViewById(R.id.tv_all_question_wrong_number);
		// 用户信息
		tv_user_name = (TextView) findViewById(R.id.tv_user_name);
		imv_user_sex = (ImageView) findViewById(R.id.imv_user_sex);
		imv_user_profile_avatar = (ImageView) findViewById(R.id.imv_user_profile_avatar);
		// 徽章
		tv_badge_cattle_count = (TextView) findViewById(R.id.tv_badge_cattle_count);
		tv_badge_daren_count = (TextView) findViewById(R.id.tv_badge_daren_count);
		tv_badge_superman_count = (TextView) findViewById(R.id.tv_badge_superman_count);
		tv_badge_strive_count = (TextView) findViewById(R.id.tv_badge_strive_count);
		tv_badge_diligent_count = (TextView) findViewById(R.id.tv_badge_diligent_count);
		tv_badge_dedication_count = (TextView) findViewById(R.id.tv_badge_dedication_count);
		// 足记
		initFootMarkList();
		gvFootMark = (GridView) findViewById(R.id.gv_foot_mark);
		// The adapter keeps the same list object, so onPostResult's clear/add calls appear after
		// notifyDataSetChanged.
		adpFootMark = new AdapterFootMark();
		adpFootMark.setData(mListFootMark);
		gvFootMark.setAdapter(adpFootMark);
		adpFootMark.notifyDataSetChanged();

		pbar_loading = (ProgressBar) findViewById(R.id.pbar_loading);

		if (type == 0) {
			// BIND_ACCOUNT_COVER_URL is written by updateData after a successful cover upload, so
			// a user's own new cover shows before the server answers.
			String strCoverUrl = mConfigHelper.get("BIND_ACCOUNT_COVER_URL",
					"");
			if (!TextUtils.isEmpty(strCoverUrl)) {
				BitmapUtils mBitmapUtils_cover = getBitmapUtils();
				mBitmapUtils_cover.loadBitmap(strCoverUrl,
						imv_user_profile_top_bg);
			}
			// 显示收藏
			tv_mastered_count.setText(String.valueOf(CeUserTrainRecordUtils
					.getGatherNum(1)));
			tv_difficulty_count.setText(String
					.valueOf(CeUserTrainRecordUtils
							.getGatherNum(2)));
			tv_no_mark_count.setText(String.valueOf(CeUserTrainRecordUtils
					.getGatherNum(3)));
			tv_wrong_question_collection.setText(String
					.valueOf(CeUserTrainRecordUtils
							.getGatherNum(4)));
			tv_all_train_record.setText(String
					.valueOf(CeUserTrainRecordUtils
							.getGatherNum(5)));
			// 显示学习目标
			String localWord = CeLangLevelUtils.getLocalWords();
			// A null or empty local word list falls back to the "nothing" text inside the same
			// format string.
			if (localWord != null && localWord.length() > 0) {
				mStudyTag = getString(R.string.user_study_target_info,
						localWord);
			} else {
				mStudyTag = getString(R.string.user_study_target_info, nothing);
			}
			// 显示分数
			tv_today_score
					.setText(String.valueOf(CeScoreRuleUtils.getTodayScore()));
			// Rank and today's question counts are not known locally, so they stay as placeholders
			// until today_info arrives.
			tv_today_rank.setText(nothing);

			int today_wrong_number = 0;
			int today_correct_number = 0;
			tv_question_wrong_number.setText(String
					.valueOf(today_wrong_number));
			tv_question_correct_number.setText(String
					.valueOf(today_correct_number));
			tv_exercise_questions.setText(String.valueOf(0));

			// Local medal types 0 to 5 fill the six badge views; other types are skipped, and a
			// null list leaves the layout's own text. Server badge ids in onPostResult use "1" to
			// "6" for the same views.
			List<MedalItem> lstMedal = CeUserBadgeUtils.getMedalItem();
			if (lstMedal != null) {
				for (int i = 0; i < lstMedal.size(); i++) {
					MedalItem medalItem = lstMedal.get(i);
					String medalCount = String.valueOf(medalItem
							.getMedalCount());
					switch (medalItem.getMedalType()) {
					case 0:
						tv_badge_cattle_count.setText(medalCount);
						break;
					case 1:
						tv_badge_daren_count.setText(medalCount);
						break;
					case 2:
						tv_badge_superman_count.setText(medalCount);
						break;
					case 3:
						tv_badge_strive_count.setText(medalCount);
						break;
					case 4:
						tv_badge_diligent_count.setText(medalCount);
						break;
					case 5:
						tv_badge_dedication_count.setText(medalCount);
						break;
					default:
						break;
					}
				}
			}

		} else {
			// Visitor mode shows zeros everywhere; badge and history views keep layout text until
			// the server replies.
			tv_mastered_count.setText(zero);
			tv_difficulty_count.setText(zero);
			tv_no_mark_count.setText(zero);
			tv_wrong_question_collection.setText(zero);
			tv_all_train_record.setText(zero);
			// 显示学习目标
			mStudyTag = getString(R.string.user_study_target_info, nothing);
			// 显示分数
			tv_today_score.setText(zero);
			tv_today_rank.setText(nothing);

			tv_question_wrong_number.setText(zero);
			tv_question_correct_number.setText(zero);
			tv_exercise_questions.setText(zero);
		}

		tv_user_study_tag.setText(mStudyTag);

		// The handler must exist before loadViewData, which may call finish() in own mode.
		initHandler();
		loadViewData();
	}

	/**
	 * 个人模式需已绑定账号并有用户id才从服务器获取资料，否则提示未登录并退出
	 */
	private void loadViewData() {
		if (type == 0) {

			// A stored status of 0 is treated as not logged in; own mode then needs a non-empty
			// user_id as well before the request is sent.
			int loginType = mConfigHelper.loadKey("bind_account_status", 0);
			if (loginType != 0) {
				if (!TextUtils.isEmpty(user_id)) {
					getUserProfileByNetWork();
				} else {
					showToast(R.string.user_no_login);
					finish();
				}
			} else {
				showToast(R.string.user_no_login);
				finish();
			}

		} else {
			// 网络从服务器上获取
			getUserProfileByNetWork();
		}
	}

	/**
	 * In own mode the praise and message buttons open footprint lists, and the other targets act.
	 * In visitor mode only praise and leave-message do anything; every other id is ignored.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		// 点赞
		case R.id.btn_praise:
			if (type == 0) {
				directToFootMarkList(InteractionFunction.INTERACTION_TYPE_PRAISE);
			} else {
				// mapLike lives in the application object, so the limit holds only while the
				// process runs. The time is stored when the request is sent, not when it succeeds.
				Long lTimeCur = System.currentTimeMillis();
				Long lLike = AppContext.getInstance().mapLike.get(user_id);
				if (lLike == null) {
					InteractionFunction mInteractionFunction = new InteractionFunction(
							UserProfilesActivity.this, TaskMark.SUPPORT_TASK_MARK, UserProfilesActivity.this);
					mInteractionFunction.commint(InteractionFunction.INTERACTION_TYPE_PRAISE,
							user_id, from_id, "");
					AppContext.getInstance().mapLike.put(user_id, lTimeCur);
				} else {
					// 一天之内只能赞一次
					if((lLike + 86400000L) < lTimeCur){
						InteractionFunction mInteractionFunction = new InteractionFunction(
								UserProfilesActivity.this, TaskMark.SUPPORT_TASK_MARK, UserProfilesActivity.this);
						mInteractionFunction.commint(InteractionFunction.INTERACTION_TYPE_PRAISE,
								user_id, from_id, "");
						AppContext.getInstance().mapLike.put(user_id, lTimeCur);
					}else{
						Toast.makeText(getApplicationContext(), "你今天已赞过，一天之内不能再赞", Toast.LENGTH_SHORT).show();
					}
				}
			}
			break;
		case R.id.btn_leave_message:
			if (type == 0) {
				directToFootMarkList(InteractionFunction.INTERACTION_TYPE_LEAVE_MESSAGE);
			} else {
				// The activity is passed as the dialog's result callback; onPostResult's
				// LEAVE_MESSAGE_MARK branch dismisses the dialog and bumps the count.
				mLeaveMessageDialog = new LeaveMessageDialog(this, user_id,
						from_id, this);
				mLeaveMessageDialog.show();
			}
			break;
		case R.id.imv_user_profile_top_bg:
			if (type == 0) {
				// Only the owner may change the cover; pickupImage comes from the base activity.
				pickupImage();
			}
			break;
		case R.id.imv_login_qq:
			if (type == 0) {
				bindQQAccount();
			}
			break;
		case R.id.imv_login_sina:
			if (type == 0) {
				bindSinaAccount();
			}
			break;
		case R.id.tv_user_study_tag:
			if (type == 0) {
				showToast(mStudyTag);
			}
			break;
		case R.id.frame_mastered_count:
			if (type == 0) {
				directToTrainRecord(getString(R.string.have_mastered_count),
						"1");
			}
			break;
		case R.id.frame_difficulty_count:
			if (type == 0) {
				directToTrainRecord(getString(R.string.have_difficulty_count),
						"2");
			}
			break;
		case R.id.frame_no_mark_count:
			if (type == 0) {
				directToTrainRecord(getString(R.string.no_mark_count),
						"3");
			}
			break;
		case R.id.frame_wrong_question_collection:
			if (type == 0) {
				directToTrainRecord(
						getString(R.string.wrong_question_collection),
						"4");
			}
			break;
		case R.id.frame_all_train_record:
			if (type == 0) {
				directToTrainRecord(getString(R.string.all_train_record),
						"5");
			}
			break;
		}
	}

	/**
	 * 绑定QQ账号
	 */
	private void bindQQAccount() {
		// Acts as a toggle: an empty or whitespace-only QQ_AUTH_ID starts a QQ login, and anything
		// else asks to unbind.
		String strQQ = (ConfigHelper.getAppConfig(
				getApplicationContext()).get("QQ_AUTH_ID", ""));
		if (strQQ.trim().equals("")) {
			WeiboLoginHelper weiboHelper = new WeiboLoginHelper(this, mHandler);
			weiboHelper.login(WeiboHelper.QQ_DEFAULT);
		} else {
			unbindQQAccount();
		}
	}

	/**
	 * 解绑QQ账号
	 */
	private void unbindQQAccount() {
		// On confirm, the local QQ keys and flag are cleared and the icon is greyed right away,
		// without waiting for the server's unbind reply; cancel only closes the dialog.
		new AlertDialog.Builder(this)
				.setTitle("解绑操作")
				.setMessage("你是否解除对QQ账号的绑定?")
				.setPositiveButton("解除", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
						WeiboBindFunction wbf = new WeiboBindFunction(WeiboBindFunction.BIND_TYPE_QQ,
								UserProfilesActivity.this, mHandler);
						wbf.requestWeiboUnBind();
						ConfigHelper.getAppConfig(getApplicationContext()).saveKey(
								"QQ_AUTH_ID", "");
						ConfigHelper.getAppConfig(getApplicationContext()).saveKey(
								"QQ_AUTH_NICKNAME", "");
						ConfigHelper.getAppConfig(getApplicationContext()).saveKey(
								"QQ_AUTH_IMAGE_URL", "");
						ConfigHelper.getAppConfig(getApplicationContext()).saveKey(
								"QQ_AUTH_WEIBO_NICKNAME", "");

						ConfigHelper.getAppConfig(getApplicationContext()).saveKey(
								"FLAUNT_QQ_WEIBO", false);
						imv_login_qq.setImageResource(R.drawable.icon_logo_qq_gray);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				}).create().show();
	}

	/**
	 * 绑定新浪账号
	 */
	private void bindSinaAccount() {
		// Same toggle as QQ, keyed on SINA_AUTH_ID.
		String strSina = (ConfigHelper.getAppConfig(
				getApplicationContext()).get("SINA_AUTH_ID", ""));
		if (strSina.trim().equals("")) {
			WeiboLoginHelper weiboHelper = new WeiboLoginHelper(this, mHandler);
			weiboHelper.login(WeiboHelper.SINA_WEIBO);
		} else {
			unbindSinaAccount();
		}
	}

	/**
	 * 解绑新浪账号
	 */
	private void unbindSinaAccount() {
		LogUtils.LogdTest("UserProfileActivity unbindSinaAccount");
		new AlertDialog.Builder(this)
				.setTitle("解绑操作")
				.setMessage("你是否解除对新浪账号的绑定?")
				.setPositiveButton("解除", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
						WeiboBindFunction wbf = new WeiboBindFunction(WeiboBindFunction.BIND_TYPE_SINA,
								UserProfilesActivity.this, mHandler);
						wbf.requestWeiboUnBind();
						// Sina clears three auth keys and its flag, while QQ also clears a weibo
						// nickname key.
						ConfigHelper.getAppConfig(getApplicationContext()).saveKey(
								"SINA_AUTH_ID", "");
						ConfigHelper.getAppConfig(getApplicationContext()).saveKey(
								"SINA_AUTH_NICKNAME", "");
						ConfigHelper.getAppConfig(getApplicationContext()).saveKey(
								"SINA_AUTH_IMAGE_URL", "");
						ConfigHelper.getAppConfig(getApplicationContext()).saveKey(
								"FLAUNT_SINA_WEIBO", false);
						imv_login_sina
								.setImageResource(R.drawable.icon_logo_sina_gray);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				}).create().show();
	}

	/**
	 * The type parameter shadows the mode field; here it is the record category string "1" to "5".
	 */
	private void directToTrainRecord(String title, String type) {
		Intent intent = new Intent(this, TrainRecordActivity.class);
		intent.putExtra("train_record_title", title);
		intent.putExtra("train_record_type", type);
		startActivity(intent);
	}

	/**
	 * 通过网络获取用户资料信息
	 */
	private void getUserProfileByNetWork() {
		// Sends both the viewed user's id and the stored own id as a JSON body. If building the
		// JSON throws, no task is started and nothing is shown.
		try {
			UserInfoTask task = new UserInfoTask(this, this);
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("user_id", user_id);
			jsonObject.put("from_id", from_id);
			task.execute(URLs.getUrlUserProfiles(), jsonObject.toString());
		} catch (JSONException e) {
		}
	}

	@Override
	protected void handleActivityMessage(Message msg) {

	}

	/**
	 * Dispatches on the task mark after hiding the progress bar; a null result of any kind only
	 * shows the network toast.
	 */
	@Override
	public void onPostResult(TaskMark taskMark, Result result) {
		pbar_loading.setVisibility(View.GONE);
		if (result == null) {
			showToast(R.string.network_ungeliable);
		} else if (TaskMark.SUPPORT_TASK_MARK == taskMark) {
			if (result.getRes() == 0) {
				try {
					// The shown count is parsed and incremented locally, for example "12" becomes
					// "13". Text that is not an integer makes the catch leave it unchanged.
					String support = tv_support_count.getText().toString();
					int count = Integer.valueOf(support);
					count++;
					tv_support_count.setText(Integer.toString(count));
				} catch (Exception e) {
				}
			}else{
				showToast(R.string.hint_support_fail);
			}
		} else if (TaskMark.LEAVE_MESSAGE_MARK == taskMark) {
			if (result.getRes() == 0) {
				try {
					if (mLeaveMessageDialog != null
							&& mLeaveMessageDialog.isShowing()) {
						mLeaveMessageDialog.dismiss();
					}
					String comment = tv_comment_count.getText().toString();
					int count = Integer.valueOf(comment);
					count++;
					tv_comment_count.setText(Integer.toString(count));
				} catch (Exception e) {
				}
				showToast(R.string.hint_leave_message_success);
			}else{
				showToast(R.string.hint_leave_message_fail);
			}
		} else if (TaskMark.USER_INFO_TASK_MARK == taskMark) {
			// The cast assumes the user-info task always returns a UserInfoResult.
			UserInfoResult userInfo = (UserInfoResult) result;
			if (userInfo.getRes() == 0) {
				// 显示点赞次数和留言次数
				UserInfoResult.UserItem userItem = userInfo.getPerson_info();
				String praise_cnt = userInfo.getPraise_cnt();
				String comment_cnt = userInfo.getComment_cnt();
				tv_support_count.setText(praise_cnt);
				tv_comment_count.setText(comment_cnt);
				// 显示用户信息
				if (userItem != null) {
					// 显示用户名
					String nickName = userItem.getNickname();
					// An empty nickname falls back to the username.
					if (!TextUtils.isEmpty(nickName)) {
						tv_user_name.setText(nickName);
					} else {
						tv_user_name.setText(userItem.getUsername());
					}
					// 显示用户性别
					String sex = userItem.getSex();
					// Only "1" gets the boy icon; any other value, null included, gets the girl
					// icon.
					if ("1".equals(sex)) {
						imv_user_sex.setImageResource(R.drawable.icon_sex_boy);
					} else {
						imv_user_sex
								.setImageResource(R.drawable.icon_sex_girl);
					}
					// 显示用户头像
					final BitmapUtils mBitmapUtils = getBitmapUtils();
					String avatar_url = userItem.getAvatar();
					if (!TextUtils.isEmpty(avatar_url)) {
						mBitmapUtils.loadBitmap(avatar_url,
								imv_user_profile_avatar);
					}
					// 显示背景图片
					String topBackground = userItem.getCover_image_url();
					if (!TextUtils.isEmpty(topBackground)) {
						mBitmapUtils.loadBitmap(topBackground,
								imv_user_profile_top_bg);
					}
					String qq_weibo_name = userItem.getQq_weibo_name();
					String sina_weibo_name = userItem.getSina_weibo_name();
					// Icons are only greyed here when a name is empty; they are never switched to
					// colour in this method.
					if (TextUtils.isEmpty(qq_weibo_name)) {
						imv_login_qq.setImageResource(R.drawable.icon_logo_qq_gray);
					}
					if (TextUtils.isEmpty(sina_weibo_name)) {
						imv_login_sina.setImageResource(R.drawable.icon_logo_sina_gray);
					}
				}

				// 显示学习目标与收藏
				UserInfoResult.StudyItem studyItem = userInfo.getStudy_info();
				if (studyItem != null) {
					String studyTag = studyItem.getStudy_goal();
					if (!TextUtils.isEmpty(studyTag)) {
						// TextUtils.split treats its pattern as a regex, and "\\#" matches a
						// literal '#'. Only the first part is shown, so "A#B" uses "A".
						String[] studyTags = TextUtils.split(studyTag, "\\#");
						String wordTag = getStudyTags(0, studyTags[0]);
						if (wordTag != null && wordTag.length() > 0) {
							tv_user_study_tag.setText(getString(
									R.string.user_study_target_info, wordTag));
						} else {
							tv_user_study_tag.setText(getString(
									R.string.user_study_target_info,
									getString(R.string.nothing)));
						}
					}
					// 显示收藏
					tv_mastered_count.setText(studyItem.getOnestar_num());
					tv_difficulty_count.setText(studyItem.getThreestar_num());
					tv_no_mark_count.setText(studyItem.getTwostar_num());
					tv_wrong_question_collection
							.setText(studyItem.getError_num());
					tv_all_train_record.setText(studyItem.getTotal_num());
				}
				// 显示足迹信息
				List<UserFootMark> lstUserFootMark = userInfo
						.getInteraction_info();
				// A null or empty server list keeps the placeholder grid; otherwise the six cells
				// are rebuilt from scratch.
				if (lstUserFootMark != null) {
					int size = lstUserFootMark.size();
					if (size > 0) {
						mListFootMark.clear();
						// With five or more marks, own mode shows five marks plus "more". Visitors
						// see a sixth mark when one exists, so seven marks show indices 0 to 5,
						// while exactly five end with an empty cell.
						if (size >= 5) {
							for (int i = 0; i < 5; i++) {
								UserFootMark mark = lstUserFootMark.get(i);
								// Sets the grid type on the server's own objects, which the
								// adapter then reads.
								mark.setGridType(AppConstants.FOOT_TYPE_GRID);
								mListFootMark.add(mark);
							}
							if (type == 0) {
								UserFootMark mark = new UserFootMark();
								mark.setGridType(AppConstants.FOOT_TYPE_MORE);
								mListFootMark.add(mark);
							} else {
								if (size > 5) {
									UserFootMark mark = lstUserFootMark.get(5);
									mark.setGridType(AppConstants.FOOT_TYPE_GRID);
									mListFootMark.add(mark);
								} else {
									UserFootMark mark = new UserFootMark();
									mark.setGridType(AppConstants.FOOT_TYPE_NULL);
									mListFootMark.add(mark);
								}
							}
						} else {
							int i = 0;
							for (i = 0; i < lstUserFootMark.size(); i++) {
								UserFootMark mark = lstUserFootMark.get(i);
								mark.setGridType(AppConstants.FOOT_TYPE_GRID);
								mListFootMark.add(mark);
							}
							// Fills to five cells. For example three marks in own mode give 3 grid
							// + 2 empty + "more" = 6 cells.
							int nRemain = 5 - lstUserFootMark.size();
							for (i = 0; i < nRemain; i++) {
								UserFootMark mark = new UserFootMark();
								mark.setGridType(AppConstants.FOOT_TYPE_NULL);
								mListFootMark.add(mark);
							}
							if (type == 0) {
								UserFootMark mark = new UserFootMark();
								mark.setGridType(AppConstants.FOOT_TYPE_MORE);
								mListFootMark.add(mark);
							} else {
								UserFootMark mark = new UserFootMark();
								mark.setGridType(AppConstants.FOOT_TYPE_NULL);
								mListFootMark.add(mark);
							}
						}
						adpFootMark.notifyDataSetChanged();
					}
				}

				UserInfoResult.UserScoreInfo todayScoreInfo = userInfo
						.getToday_info();
				if (todayScoreInfo != null) {
					tv_today_score.setText(todayScoreInfo.getScore());
					tv_today_rank.setText(todayScoreInfo.getRank());
					tv_exercise_questions.setText(todayScoreInfo.getTotal_num());
					tv_question_correct_number.setText(todayScoreInfo
							.getRight_num());
					tv_question_wrong_number.setText(todayScoreInfo
							.getWrong_num());
				}
				// History views are only ever filled from here; initView never sets them.
				UserInfoResult.UserScoreInfo historyScoreInfo = userInfo
						.getHistory_info();
				if (historyScoreInfo != null) {
					tv_history_score.setText(historyScoreInfo.getScore());
					tv_all_rank.setText(historyScoreInfo.getRank());
					tv_all_exercise_questions.setText(historyScoreInfo.getTotal_num());
					tv_all_question_correct_number.setText(historyScoreInfo.getRight_num());
					tv_all_question_wrong_number.setText(historyScoreInfo.getWrong_num());
				}
				List<UserInfoResult.UserBadgeInfo> lstBadgeInfo = userInfo
						.getBadge_info();
				if (lstBadgeInfo != null) {
					for (UserInfoResult.UserBadgeInfo badgeInfo : lstBadgeInfo) {
						String id = badgeInfo.getId();
						if ("1".equals(id)) {
							tv_badge_cattle_count.setText(badgeInfo
									.getTotal_num());
						} else if ("2".equals(id)) {
							tv_badge_daren_count.setText(badgeInfo
									.getTotal_num());
						} else if ("3".equals(id)) {
							tv_badge_superman_count.setText(badgeInfo
									.getTotal_num());
						} else if ("4".equals(id)) {
							tv_badge_strive_count.setText(badgeInfo
									.getTotal_num());
						} else if ("5".equals(id)) {
							tv_badge_diligent_count.setText(badgeInfo
									.getTotal_num());
						} else if ("6".equals(id)) {
							tv_badge_dedication_count.setText(badgeInfo
									.getTotal_num());
						} 
					}
				}
			}
		}
	}

	/**
	 * 把学习目标中的词汇标签转换为显示文字
	 */
	private String getStudyTags(int type, String tags) {
		// Returns the "nothing" text for an empty value or the literal string "null"; otherwise
		// returns whatever CeLangLevelUtils.getRWords gives for the tag. The type argument is not
		// read.
		String s = "";
		if (TextUtils.isEmpty(tags) || "null".equals(tags)) {
			s = getString(R.string.nothing);
		} else {
			StringBuffer sb = new StringBuffer();
			if (tags != null && tags.length() > 0) {
				sb.append(CeLangLevelUtils.getRWords(tags));
				s = sb.toString();
			}
		}
		return s;
	}

	/**
	 * 进入足迹列表
	 */
	private void directToFootMarkList(int footMarkType) {
		Intent intent = new Intent(this, FootMarkListActivity.class);
		intent.putExtra("foot_print_type", footMarkType);
		startActivity(intent);
	}

	/**
	 * 进入其他人信息
	 */
	private void directToOtherProfiles(String user_id) {
		// Asks for visitor mode, but the new activity recomputes the mode from the ids, so a
		// footprint left by the current user opens in own mode.
		Intent intent = new Intent(this, UserProfilesActivity.class);
		intent.putExtra("user_profiles_type",
				1);
		intent.putExtra("user_id", user_id);
		startActivity(intent);
	}

	/**
	 * Draws each cell from its grid type: an empty placeholder, a "more" link, or a footprint with
	 * an avatar, an interaction sign and a name.
	 */
	private class AdapterFootMark extends BaseAdapter {

		public List<UserFootMark> mData;

		private LayoutInflater mInflater = null;

		public AdapterFootMark() {
			mInflater = LayoutInflater.from(UserProfilesActivity.this);
		}

		public void setData(ArrayList<UserFootMark> data) {
			this.mData = data;
		}

		@Override
		public int getCount() {
			// A missing list reports zero cells instead of failing.
			return mData == null ? 0 : mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses recycled views through ViewHolder, so every branch below must reset the fields it
		 * uses.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.layout_item_footmark,
						null);
				holder.llItem = (LinearLayout) convertView
						.findViewById(R.id.ll_item);
				holder.miIcon = (MaskImage) convertView
						.findViewById(R.id.mi_icon);
				holder.ivSign = (ImageView) convertView
						.findViewById(R.id.iv_sign);
				holder.tvName = (TextView) convertView
						.findViewById(R.id.tv_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			UserFootMark mark = mData.get(position);
			// 2：空位，1：更多，其他：足迹
			if (AppConstants.FOOT_TYPE_NULL == mark.getGridType()) {
				holder.ivSign.setVisibility(View.GONE);
				holder.tvName.setText("无");
				Bitmap bmp = BitmapFactory.decodeResource(
						UserProfilesActivity.this.getResources(),
						R.drawable.icon_user_default);
				holder.miIcon.setImageSource(bmp);
			} else if (AppConstants.FOOT_TYPE_MORE == mark.getGridType()) {
				holder.ivSign.setVisibility(View.GONE);
				holder.tvName.setText("更多");
				Bitmap bmp = BitmapFactory.decodeResource(
						UserProfilesActivity.this.getResources(),
						R.drawable.icon_foot_more);
				holder.miIcon.setImageSource(bmp);
				// A "more" cell opens the full footprint list for every interaction type.
				holder.llItem.setOnClickListener(new ItemClickListener("",
						1));
			} else {
				holder.ivSign.setVisibility(View.VISIBLE);
				// A final copy is needed for the anonymous callback, which may run after getView
				// has returned.
				final ViewHolder vh = holder;
				String strImageUrl = mark.getFrom_avatar();
				// The loader returns a cached drawable at once or null, and it may call back later
				// with the image. Both paths cast to BitmapDrawable and fall back to the default
				// avatar.
				Drawable cachedImage = AppContext.getInstance().asyncImageLoader
						.loadDrawable(UserProfilesActivity.this, strImageUrl,
								new AsyncImageLoader.ImageCallback() {

									@Override
									public void imageLoaded(
											Drawable imageDrawable,
											String imageUrl) {
										if (imageDrawable != null) {
											BitmapDrawable bd = (BitmapDrawable) imageDrawable;
											Bitmap bmp = bd.getBitmap();
											vh.miIcon.setImageSource(bmp);
										} else {
											Bitmap bmp = BitmapFactory
													.decodeResource(
															UserProfilesActivity.this
																	.getResources(),
															R.drawable.icon_user_default);
											vh.miIcon.setImageSource(bmp);
										}
									}
								});
				if (cachedImage == null) {
					Bitmap bmp = BitmapFactory.decodeResource(
							UserProfilesActivity.this.getResources(),
							R.drawable.icon_user_default);
					holder.miIcon.setImageSource(bmp);
				} else {
					BitmapDrawable bd = (BitmapDrawable) cachedImage;
					Bitmap bmp = bd.getBitmap();
					holder.miIcon.setImageSource(bmp);
				}
				// The sign follows the interaction type, and type 0 also gets the comment icon.
				// Any other type keeps whatever image the recycled view already had.
				if (mark.getType() == InteractionFunction.INTERACTION_TYPE_FOOT_MARK) {
					holder.ivSign.setImageResource(R.drawable.item_mark_foot);
				} else if (mark.getType() == InteractionFunction.INTERACTION_TYPE_PRAISE) {
					holder.ivSign.setImageResource(R.drawable.item_mark_like);
				} else if (mark.getType() == InteractionFunction.INTERACTION_TYPE_LEAVE_MESSAGE) {
					holder.ivSign
							.setImageResource(R.drawable.item_mark_comment);
				} else if (mark.getType() == 0) {
					holder.ivSign
							.setImageResource(R.drawable.item_mark_comment);
				}
				String strNick = mark.getFrom_nickname();
				String strUser = mark.getFrom_username();
				// Shows the nickname, then the username, then "未知" when both are empty strings.
				if (strNick.equals("")) {
					strNick = strUser;
				}
				if (strNick.equals("")) {
					holder.tvName.setText("未知");
				} else {
					holder.tvName.setText(strNick);
				}
				String strUserId = mark.getFrom_id();
				// Tapping a footprint opens the profile of the user who left it.
				holder.llItem.setOnClickListener(new ItemClickListener(
						strUserId, 2));
			}
			return convertView;
		}

		public final class ViewHolder {
			public LinearLayout llItem;
			public MaskImage miIcon;
			public ImageView ivSign;
			public TextView tvName;
		}

		/**
		 * mType 1 opens the footprint list and mType 2 opens strUserID's profile; any other value
		 * does nothing.
		 */
		private class ItemClickListener implements View.OnClickListener {
			private String strUserID = "";
			private int mType = 1;

			private ItemClickListener(String userID, int type) {
				this.strUserID = userID;
				this.mType = type;
			}

			@Override
			public void onClick(View v) {
				if (mType == 1) {
					directToFootMarkList(InteractionFunction.INTERACTION_TYPE_ALL);
				} else if (mType == 2) {
					directToOtherProfiles(strUserID);
				}
			}
		}
	}

	@Override
	public void onPrepareTask(TaskMark taskMark) {
		// Only the user-info request shows the spinner; praise and message requests run without
		// it.
		if (TaskMark.USER_INFO_TASK_MARK == taskMark) {
			pbar_loading.setVisibility(View.VISIBLE);
		}
	}

	// 更新上传
	private void updateData(Bitmap bitmap) {
		String strFileName = ImageUtils.getPhotoFileName();
		bitmap = ScreenShotUtil.scaleWidthBitmap(bitmap, deviceWidth);
		user_cover_path = PhotoUtils.getSavePicAbsolutePath(bitmap,
				FileUtils.USER_COVER_PATH, strFileName);
		if (user_cover_path != null) {
			// 上传封面
			ImageUpdateManager imageManager = new ImageUpdateManager(this);
			// Uploads as "cover". On res 0 the view shows the saved local file and the returned
			// URL is stored for initView; any other res is only logged.
			imageManager.update(true,
					"cover", user_cover_path,
					new ImageUpdateManager.ImageListener() {

						@Override
						public void complete(ImageRsp imageRsp) {
							if (imageRsp == null) {
								showToast("上传封面图片出错！");
							} else {
								if (imageRsp.getRes() == 0) {
									imv_user_profile_top_bg
											.setImageBitmap(ImageUtils
													.getBitemapFromFile(user_cover_path));
									ConfigHelper.getAppConfig(getApplicationContext()).saveKey(
											"BIND_ACCOUNT_COVER_URL",
											imageRsp.getImage_url());
								}
								LogUtils.printLoge_WEB_HQX(UserProfilesActivity.class, "imageRsp:" + imageRsp.getRes());
							}
						}
					});
		}
	}
	
	@Override
	protected void onImageDone(Bitmap bmp) {
		// The base handling runs first, then the image is scaled, saved and uploaded as the new
		// cover.
		super.onImageDone(bmp);
		updateData(bmp);
	}
	
}
