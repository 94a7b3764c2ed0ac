/*
 * Lets the signed-in user edit their profile: initView builds the form and initData fills it from
 * account keys kept in appConfig. A picked avatar comes back through onImageDone, is scaled,
 * written to a file and shown through mAvatarHandler. On the complete button, updateTask checks
 * the nickname and, if a new avatar exists, uploads it before calling updateUserInfo.
 * updateUserInfo checks login and network, then posts the fields as JSON on a background thread.
 * The outcome returns as an activity message to handleActivityMessage, which on a res of 0 writes
 * the form back to the local keys through saveData and closes the screen.
 */
package cn.com.sollelor.obbetia.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.sollelor.obbetia.R;
import cn.com.sollelor.obbetia.app.AppContext;
import cn.com.sollelor.obbetia.app.ConfigHelper;
import cn.com.sollelor.obbetia.bean.URLs;
import cn.com.sollelor.obbetia.result.ImageRsp;
import cn.com.sollelor.obbetia.result.Result;
import cn.com.sollelor.obbetia.update.ImageUpdateManager;
import cn.com.sollelor.obbetia.utils.AppHelper;
import cn.com.sollelor.obbetia.utils.BitmapUtils;
import cn.com.sollelor.obbetia.utils.FileUtils;
import cn.com.sollelor.obbetia.utils.HttpToolKit;
import cn.com.sollelor.obbetia.utils.ImageUtils;
import cn.com.sollelor.obbetia.utils.JsonUtils;
import cn.com.sollelor.obbetia.utils.LogUtils;
import cn.com.sollelor.obbetia.utils.PhotoUtils;
import cn.com.sollelor.obbetia.utils.ScreenShotUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改用户信息
 */

public class UserModifyActivity extends AbsActivity implements View.OnClickListener {
	/**
	 * Message codes sent from the upload thread to handleActivityMessage. MSG_UPDATE_SUCCESS means
	 * a response was received and parsed, even when the server's res reports an error.
	 */
	private static final int MSG_UPDATE_SUCCESS = 2;
	private static final int MSG_UPDATE_FAIL = 3;
	private static final String spit = "-";

	public static int RET_FROM_CAMERA = 101;
	public static int RET_FROM_CROP = 102;
	public static int RET_FROM_ALBUM = 100;

	private AlertDialog dialog;

	private EditText et_nick_name;

	private TextView tv_user_birthday;
	private RadioGroup rgtn_sex;
	private RadioButton rbtn_sex_boy;
	private RadioButton rbtn_sex_girl;

	private Spinner spinner_user_stage;
	private Spinner spinner_user_education;

	private ImageView user_avatar_imv;
	private BitmapUtils mBitmapUtils;
	/**
	 * Path of the scaled avatar saved on the device. It stays null until an image is picked and
	 * saved. When it is non-null, updateTask uploads the file before it sends the profile fields.
	 */
	private String user_avatar_path = null;

	/**
	 * Key-value store for the bound account fields. initData reads them, saveData writes them, and
	 * the avatar upload callback sets the image URL.
	 */
	private ConfigHelper appConfig = ConfigHelper.getAppConfig(this);

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;

		case R.id.user_avatar_btn:
			pickupImage();
			break;

		case R.id.linear_birthday_layout:
			// Dialog id 1 is built by onCreateDialog as the birthday date picker.
			showDialog(1);
			break;

		case R.id.btn_logout:
			showLogoutDialog();
			break;

		case R.id.btn_complete:
			updateTask();

			break;
		}
	}

	private void showLogoutDialog() {
		new AlertDialog.Builder(this)
				.setTitle("注销")
				.setMessage("注销当前账号吗？")
				.setPositiveButton("确定",
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								// Local user info is cleared first. The logout and sync-cancel
								// broadcasts are then sent, and the editor closes.
								AppContext.getInstance().clearUserInfo();
								sendBroadcast(new Intent("action.logout.account"));
								//停止同步
								sendBroadcast(new Intent("obbetia.alldata.cancel.sync"));

								finish();
							}
						})
				.setNegativeButton("取消",
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						}).create().show();
	}

	@Override
	protected void handleActivityMessage(Message msg) {
		// The progress dialog opened by updateUserInfo is dismissed for both message codes.
		cancelInProgress();
		switch (msg.what) {
		case MSG_UPDATE_SUCCESS:

			Result result = (Result) msg.obj;
			// A res of 0 is the only case that persists the form locally and broadcasts the
			// update. Any other code leaves the stored profile as it was and shows the server
			// message with its code, e.g. message "X" with res 5 shows "X：5".
			if (result.getRes() == 0) {
				saveData();
				sendBroadcast(new Intent("action.user.update.success"));
				showToast("修改成功");
				finish();
			} else {
				showToast(result.getMsg() + "：" + result.getRes());
			}
			break;

		case MSG_UPDATE_FAIL:
			// Sent when the response is empty or the JSON body cannot be built.
			showToast("更新失败，请稍后再试");
			break;
		}
	}

	@Override
	protected void initView() {
		setContentView(R.layout.screen_user_modify);
		
		initImageCaptureArg(1, 1, "user_avatar_temp.jpg");
		// The two titles offer the camera or the album as the avatar source. The picked image
		// returns in onImageDone.
		initImageCaptureTitle(new String[] { "拍照作为头像", "从相册中选取头像" });

		Button btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);

		Button btn_user_avatar = (Button) findViewById(R.id.user_avatar_btn);
		btn_user_avatar.setOnClickListener(this);

		user_avatar_imv = (ImageView) findViewById(R.id.user_avatar_imv);

		et_nick_name = (EditText) findViewById(R.id.et_nick_name);

		rgtn_sex = (RadioGroup) findViewById(R.id.rgtn_sex);
		rbtn_sex_boy = (RadioButton) findViewById(R.id.rbtn_sex_boy);
		rbtn_sex_girl = (RadioButton) findViewById(R.id.rbtn_sex_girl);

		tv_user_birthday = (TextView) findViewById(R.id.tv_user_birthday);

		LinearLayout linear_birthday_layout = (LinearLayout) this
				.findViewById(R.id.linear_birthday_layout);
		linear_birthday_layout.setOnClickListener(this);

		spinner_user_stage = (Spinner) findViewById(R.id.spinner_user_stage);
		spinner_user_education = (Spinner) findViewById(R.id.spinner_user_education);
		ArrayAdapter<CharSequence> stageAdapter = ArrayAdapter
				.createFromResource(this, R.array.register_user_stage,
						R.layout.spinner_common_item);

		ArrayAdapter<CharSequence> educationAdapter = ArrayAdapter
				.createFromResource(this, R.array.register_user_education,
						R.layout.spinner_common_item);

		spinner_user_stage.setAdapter(stageAdapter);
		spinner_user_education.setAdapter(educationAdapter);

		// Must run last, because initData sets text, checks and spinner positions on the views and
		// adapters set up above.
		initData();
	}

	private void initData() {
		String strAvatarUrl = appConfig.loadKey("BIND_ACCOUNT_IMAGE", "");
		setUserAvatar(strAvatarUrl, user_avatar_imv);

		String nickname = appConfig.loadKey("BIND_ACCOUNT_NICKNAME", "");
		et_nick_name.setText(nickname);

		// With the default "1", or a stored "1", boy is checked. Any other stored value, including
		// "0", checks girl.
		String sex = appConfig.loadKey("BIND_ACCOUNT_SEX", "1");
		if ("1".equals(sex)) {
			rbtn_sex_boy.setChecked(true);
		} else {
			rbtn_sex_girl.setChecked(true);
		}

		String birthday = appConfig.loadKey("BIND_ACCOUNT_BIRTHDAY", "");
		tv_user_birthday.setText(birthday);

		// Stage and education are stored as spinner positions in string form. A value that fails
		// to parse leaves position 0.
		int stage = 0;
		try {
			stage = Integer.valueOf(appConfig.loadKey("BIND_ACCOUNT_STAGE",
					"0"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		spinner_user_stage.setSelection(stage);

		int education = 0;

		try {
			education = Integer.valueOf(appConfig.loadKey(
					"BIND_ACCOUNT_EDUCATION", "0"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		spinner_user_education.setSelection(education);

	}

	/**
	 * 保存本地
	 */
	private void saveData() {
		appConfig
				.saveKey("BIND_ACCOUNT_NICKNAME", et_nick_name.getText().toString());

		// Sex is saved as "1" for boy and "0" for girl. If neither button is checked, the stored
		// value is not changed.
		if (rbtn_sex_boy.isChecked()) {
			appConfig.saveKey("BIND_ACCOUNT_SEX", "1");
		}

		if (rbtn_sex_girl.isChecked()) {
			appConfig.saveKey("BIND_ACCOUNT_SEX", "0");
		}

		appConfig.saveKey("BIND_ACCOUNT_BIRTHDAY", tv_user_birthday.getText()
				.toString());

		// Positions are saved rather than item labels, which matches how initData restores them.
		int stage = spinner_user_stage.getSelectedItemPosition();
		appConfig.saveKey("BIND_ACCOUNT_STAGE", String.valueOf(stage));

		int education = spinner_user_education.getSelectedItemPosition();

		appConfig.saveKey("BIND_ACCOUNT_EDUCATION", String.valueOf(education));

	}

	DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			// DatePicker months are 0-based, hence month + 1. For example, year 2015, month 2 and
			// day 9 give "2015-3-9", with no zero padding.
			tv_user_birthday.setText(new StringBuilder().append(year)
					.append("-").append(month + 1).append("-").append(day)
					.toString());
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 1:
			// Fallback is 2014, month index 0 (January), day 1, used when the text has fewer than
			// three dash-separated parts. "2015-3-9" opens at 2015, index 2, day 9. With
			// "2015-x-9" the year is already set when parsing fails, so the picker opens at 2015
			// with the default month and day.
			int year = 2014;
			int monthOfYear = 0;
			int dayOfMonth = 1;
			try {
				String[] ss = tv_user_birthday.getText().toString().split("-");
				if (ss.length >= 3) {
					year = Integer.valueOf(ss[0]);
					monthOfYear = Integer.valueOf(ss[1]) - 1;
					dayOfMonth = Integer.valueOf(ss[2]);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			dialog = new DatePickerDialog(this, onDateSetListener, year,
					monthOfYear, dayOfMonth);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	/**
	 * Created on the main thread with the activity. Any message makes it decode the file at
	 * user_avatar_path into the avatar view; the message content is ignored.
	 */
	Handler mAvatarHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			user_avatar_imv.setImageBitmap(ImageUtils
					.getBitemapFromFile(user_avatar_path));
		}
	};

	private void setAvatarView(Bitmap bitmap) {

		// Only the scaled copy is written, into the user info directory under a generated file
		// name.
		Bitmap b = ScreenShotUtil.scaleBitmap(bitmap, 400);
		
		String strFileName = ImageUtils.getPhotoFileName();
		LogUtils.LogeTest("setAvatarView strFileName:" + strFileName);
		user_avatar_path = PhotoUtils.getSavePicAbsolutePath(b,
				FileUtils.USER_INFO_PATH, strFileName);
		LogUtils.LogeTest("setAvatarView user_avatar_path:" + user_avatar_path);
		
		// If the save returns null, user_avatar_path is now null, so the view is not refreshed and
		// updateTask skips the upload.
		if(user_avatar_path != null) {
			mAvatarHandler.sendEmptyMessage(0);
		}
	}

	@Override
	protected void onImageDone(Bitmap bmp) {
		super.onImageDone(bmp);
		setAvatarView(bmp);
	}

	private void setUserAvatar(String url, final ImageView image) {

		// A null or empty URL shows the bundled default head. Otherwise a single loader is created
		// on first use and reused.
		if (!TextUtils.isEmpty(url)) {
			if (mBitmapUtils == null) {
				mBitmapUtils = new BitmapUtils();
			}
			mBitmapUtils.loadBitmap(url, image);
		} else {
			user_avatar_imv.setImageResource(R.drawable.user_head_small);
		}
		
	}

	/**
	 * 更新
	 */

	private void updateTask() {

		String nickname = et_nick_name.getText().toString();

		// A nickname that is empty or only whitespace is rejected before any network work.
		if (nickname == null || "".equals(nickname.trim())) {
			showToast("亲，请填写昵称哦！");
		} else {

			// With a new avatar, the profile update waits for the upload callback. A null response
			// shows an error toast. Only a res of 0 stores the returned image URL and goes on to
			// updateUserInfo.
			if (user_avatar_path != null) {
				ImageUpdateManager manager = new ImageUpdateManager(this);
				manager.update(true, "avatar",
						user_avatar_path,
						new ImageUpdateManager.ImageListener() {
							@Override
							public void complete(ImageRsp imageRsp) {
								if (imageRsp == null) {
									showToast("上传头像出错！");
								} else {
									if (imageRsp.getRes() == 0) {
										appConfig.set("BIND_ACCOUNT_IMAGE", imageRsp.getImage_url());
										updateUserInfo();
									}
									LogUtils.printLoge_WEB_HQX(
											AppAboutActivity.class, "imageRsp:"
													+ imageRsp.getRes());
								}

							}
						});

			} else {
				updateUserInfo();
			}
		}
	}

	private void updateUserInfo() {
		String nickname = et_nick_name.getText().toString();
		// The default "0" is used when no id is stored, and an id of "0" is treated as not logged
		// in.
		String userid = ConfigHelper.getAppConfig(this).get(
				"official_user_id", "0");

		// Sex is sent as "1" for boy and otherwise "0", including when neither button is checked.
		String sex = "0";
		if (rbtn_sex_boy.isChecked()) {
			sex = "1";
		}

		if (rbtn_sex_girl.isChecked()) {
			sex = "0";
		}

		String birthday = tv_user_birthday.getText().toString();

		String stage = String.valueOf(spinner_user_stage
				.getSelectedItemPosition());

		String education = String.valueOf(spinner_user_education
				.getSelectedItemPosition());

		if (!"0".equals(userid)) {

			if (AppHelper.isNetworkConnected(this)) {
				updateUserInfo(userid, nickname, sex, birthday, stage, education);
			} else {
				showToast("亲！您好像没连网哦");
			}
		} else {
			showToast("请先登录！");
		}

	}

	private void updateUserInfo(final String userid, final String nickname,
			final String sex, final String birthday, final String stage,
			final String education) {

		// Shown before the thread starts and dismissed in handleActivityMessage.
		showInProgress("修改用户信息中", false, true);

		// The HTTP post runs off the main thread. Results return only as activity messages, never
		// by touching views here.
		new Thread() {
			@Override
			public void run() {

				try {
					JSONObject json = new JSONObject();
					json.put("user_id", userid);
					json.put("nickname", nickname);
					json.put("sex", sex);
					json.put("birthday",
							birthday);
					json.put("stage", stage);
					json.put("education", education);

					LogUtils.printLoge_WEB_HQX(UserModifyActivity.class,
							"updateUserInfo:" + json.toString());

					String response = HttpToolKit
							.post2(
									URLs.getUrlUserModify(),
									json);

					LogUtils.printLoge_WEB_HQX(UserModifyActivity.class,
							"response:" + response);

					// Any non-empty response is parsed and sent as MSG_UPDATE_SUCCESS, whatever
					// its res. handleActivityMessage then branches on that code.
					if (!TextUtils.isEmpty(response)) {
						Result result = JsonUtils.getResult(response,
								Result.class);

						Message message = Message.obtain();
						message.what = MSG_UPDATE_SUCCESS;
						message.obj = result;
						sendActivityMessage(message);

					} else {
						sendActivityEmptyMessage(MSG_UPDATE_FAIL);
					}

				} catch (JSONException e) {
					sendActivityEmptyMessage(MSG_UPDATE_FAIL);
				}

			}
		}.start();
	}

}
