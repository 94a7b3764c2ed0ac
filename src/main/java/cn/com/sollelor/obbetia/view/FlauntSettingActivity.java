/*
 * Keeps on/off share flags for Sina weibo, QQ weibo, Qzone and Weixin image as boolean FLAUNT_*
 * keys in ConfigHelper, and binds or unbinds the Sina and QQ accounts those switches depend on.
 * onCreate wires the views and builds mHandler, then initView restores switch and account state
 * from the stored keys. The bind buttons start logins whose results come back as messages to
 * mHandler, which updates the views and stored flags. Tapping a shown account name asks to unbind
 * it. Each switch change is written at once by onCheckedChanged, so the confirm button only closes
 * the screen.
 */
package cn.com.sollelor.obbetia.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.sollelor.obbetia.R;
import cn.com.sollelor.obbetia.api.QQWeiboHelper;
import cn.com.sollelor.obbetia.api.WeiboHelper;
import cn.com.sollelor.obbetia.api.WeiboLoginHelper;
import cn.com.sollelor.obbetia.app.ConfigHelper;
import cn.com.sollelor.obbetia.function.WeiboBindFunction;
import cn.com.sollelor.obbetia.utils.LogUtils;

/**
 * Serves as its own click listener for the bind buttons, account name texts and confirm button,
 * and as the checked-change listener for all four switches, dispatching on view id.
 */
public class FlauntSettingActivity extends Activity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	/**
	 * Public message codes in two blocks: 1021 to 1024 for bind results and 1121 to 1124 for
	 * unbind results, each block holding a Sina and a QQ success and failure code.
	 */
	public static final int BIND_SINA_WEIBO_SUCCESS = 1021;
	public static final int BIND_SINA_WEIBO_FAILED = 1022;
	public static final int BIND_QQ_WEIBO_SUCCESS = 1023;
	public static final int BIND_QQ_WEIBO_FAILED = 1024;

	public static final int UNBIND_SINA_WEIBO_SUCCESS = 1121;
	public static final int UNBIND_SINA_WEIBO_FAILED = 1122;
	public static final int UNBIND_QQ_WEIBO_SUCCESS = 1123;
	public static final int UNBIND_QQ_WEIBO_FAILED = 1124;
	private TextView tvSinaAccount = null;
	private Button btnBindSina = null;
	private TextView tvQQAccount = null;
	private Button btnBindQQ = null;
	/**
	 * Each switch mirrors one FLAUNT_* key through onCheckedChanged.
	 */
	private SwitchCheckButton scbtnSinaWeibo = null;
	private SwitchCheckButton scbtnQQWeibo = null;
	private SwitchCheckButton scbtnQzone = null;
	private Button btnConfirm = null;

	/**
	 * Obtained in onCreate, so nothing may read or write settings through it before then.
	 */
	private ConfigHelper configHelper = null;

	private LinearLayout llWeixinMain = null;
	private LinearLayout llWeixinText = null;
	private LinearLayout llWeixinImage = null;
	private SwitchCheckButton scbtnWeixinImage = null;

	/**
	 * Built with the no-argument Handler constructor while onCreate runs, so messages posted to it
	 * are handled on that thread, where the views may be changed.
	 */
	private Handler mHandler;

	private void initHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case WeiboLoginHelper.MSG_WEIBO_LOGIN_SUCCESS:
					// A login-success message only changes anything when arg1 is 0; any other arg1
					// leaves the screen and stored flags as they were.
					if (msg.arg1 == 0) {
						btnBindSina.setVisibility(View.INVISIBLE);
						tvSinaAccount.setVisibility(View.VISIBLE);
						tvSinaAccount.setText(configHelper.get(
								"SINA_AUTH_NICKNAME", ""));
						scbtnSinaWeibo.setEnabled(true);
						scbtnSinaWeibo.setChecked(true);

						// For Sina the bind request goes out as soon as login succeeds; for QQ it
						// waits until MSG_QQ_GETWEIBO_SUCCESS arrives.
						WeiboBindFunction wbf = new WeiboBindFunction(
								WeiboBindFunction.BIND_TYPE_SINA, FlauntSettingActivity.this,
								mHandler);
						wbf.requestWeiboBind();

						// 绑定后自动设置显示至微博
						saveFlauntSetting("FLAUNT_SINA_WEIBO", true);
					}
					break;
				case WeiboLoginHelper.MSG_WEIBO_LOGIN_FAIL_WEIBO_ERROR:
				case WeiboLoginHelper.MSG_WEIBO_LOGIN_FAIL_IO_ERROR:
					// Both Sina failure kinds are handled alike. The flag is stored as false
					// explicitly because setChecked is only saved when it raises a change event.
					scbtnSinaWeibo.setEnabled(false);
					scbtnSinaWeibo.setChecked(false);
					saveFlauntSetting("FLAUNT_SINA_WEIBO", false);
					break;
				case WeiboLoginHelper.MSG_QQ_LOGIN_SUCCESS:
					if (msg.arg1 == 0) {
						btnBindQQ.setVisibility(View.INVISIBLE);
						tvQQAccount.setVisibility(View.VISIBLE);
						tvQQAccount.setText(configHelper.get(
								"QQ_AUTH_NICKNAME", ""));
						// Qzone is only unlocked here and keeps whatever checked state it had,
						// while QQ weibo is both unlocked and checked.
						scbtnQzone.setEnabled(true);
						scbtnQQWeibo.setEnabled(true);
						scbtnQQWeibo.setChecked(true);

						// 绑定后自动设置显示至微博
						saveFlauntSetting("FLAUNT_QQ_WEIBO", true);
					}

					break;
				case WeiboLoginHelper.MSG_QQ_LOGIN_FAILED:
					scbtnQQWeibo.setEnabled(false);
					scbtnQQWeibo.setChecked(false);
					saveFlauntSetting("FLAUNT_QQ_WEIBO", false);
					break;
				// The unregistered and lookup-error results both disable the QQ weibo switch and
				// store false, differing only in the toast text.
				case WeiboLoginHelper.MSG_QQ_GETWEIBO_UNREGISTER:
					Toast.makeText(getApplicationContext(),
							"未注册QQ微博", Toast.LENGTH_SHORT).show();
					scbtnQQWeibo.setEnabled(false);
					saveFlauntSetting("FLAUNT_QQ_WEIBO", false);
					break;
				case WeiboLoginHelper.MSG_QQ_GETWEIBO_ERROR:
					Toast.makeText(getApplicationContext(),
							"无法获得QQ微博名称", Toast.LENGTH_SHORT).show();
					scbtnQQWeibo.setEnabled(false);
					saveFlauntSetting("FLAUNT_QQ_WEIBO", false);
					break;
				// Reached once the QQ weibo name is known: it unlocks and checks the switch, sends
				// the QQ bind request with mHandler for its reply, and stores true.
				case WeiboLoginHelper.MSG_QQ_GETWEIBO_SUCCESS:
					scbtnQQWeibo.setEnabled(true);
					scbtnQQWeibo.setChecked(true);
					WeiboBindFunction wbf = new WeiboBindFunction(
							WeiboBindFunction.BIND_TYPE_QQ, FlauntSettingActivity.this,
							mHandler);
					wbf.requestWeiboBind();
					saveFlauntSetting("FLAUNT_QQ_WEIBO", true);
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views can only be found after setContentView. Every listener is attached before initView
		// runs, so setChecked calls there can reach onCheckedChanged and be saved.
		setContentView(R.layout.spinner_flaunt_setting_new);

		configHelper = ConfigHelper.getAppConfig(getApplicationContext());

		tvSinaAccount = (TextView) findViewById(R.id.tv_sina_account);
		tvQQAccount = (TextView) findViewById(R.id.tv_qq_account);
		tvSinaAccount.setOnClickListener(this);
		tvQQAccount.setOnClickListener(this);

		scbtnSinaWeibo = (SwitchCheckButton) findViewById(R.id.scbtn_sina_weibo);
		scbtnQQWeibo = (SwitchCheckButton) findViewById(R.id.scbtn_qq_weibo);
		scbtnQzone = (SwitchCheckButton) findViewById(R.id.scbtn_qzone);
		scbtnWeixinImage = (SwitchCheckButton) findViewById(R.id.scbtn_weixin_image);
		scbtnSinaWeibo.setOnCheckedChangeListener(this);
		scbtnQQWeibo.setOnCheckedChangeListener(this);
		scbtnQzone.setOnCheckedChangeListener(this);
		scbtnWeixinImage.setOnCheckedChangeListener(this);

		btnBindQQ = (Button) findViewById(R.id.btn_bind_qq);
		btnBindQQ.setOnClickListener(this);
		btnBindSina = (Button) findViewById(R.id.btn_bind_sina);
		btnBindSina.setOnClickListener(this);
		btnConfirm = (Button) findViewById(R.id.btn_confirm);
		btnConfirm.setOnClickListener(this);

		// initHandler runs before any click can arrive, so mHandler exists when a bind button
		// starts a login.
		initHandler();
		initView();
	}

	/**
	 * Restores the screen in two passes: first each share switch takes its FLAUNT_* flag, with a
	 * missing key counting as true, then account state may override it. For example, with
	 * FLAUNT_SINA_WEIBO true and no stored SINA_AUTH_ID, the Sina switch is first checked, then
	 * unchecked and disabled while the bind button shows.
	 */
	private void initView() {
		boolean bFltSinaWeibo = configHelper.getBoolean(
				"FLAUNT_SINA_WEIBO", true);
		if (!bFltSinaWeibo) {
			scbtnSinaWeibo.setChecked(false);
		} else {
			scbtnSinaWeibo.setChecked(true);
		}
		boolean bFltQQWeibo = configHelper.getBoolean(
				"FLAUNT_QQ_WEIBO", true);
		LogUtils.LogdTest("QQ weibo:" + bFltQQWeibo);
		if (!bFltQQWeibo) {
			scbtnQQWeibo.setChecked(false);
		} else {
			scbtnQQWeibo.setChecked(true);
		}
		boolean bFltQzone = configHelper.getBoolean(
				"FLAUNT_QZONE", true);

		if (!bFltQzone) {
			scbtnQzone.setChecked(false);
		} else {
			scbtnQzone.setChecked(true);
		}

		// An account counts as bound when its stored auth id differs from the default empty
		// string. The nickname then replaces the bind button, and tapping it opens the unbind
		// dialog.
		if (!configHelper.get("SINA_AUTH_ID", "")
				.equals("")) {
			btnBindSina.setVisibility(View.INVISIBLE);
			tvSinaAccount.setVisibility(View.VISIBLE);
			tvSinaAccount.setText(configHelper.get("SINA_AUTH_NICKNAME",
					""));
			scbtnSinaWeibo.setEnabled(true);
		} else {
			btnBindSina.setVisibility(View.VISIBLE);
			tvSinaAccount.setVisibility(View.INVISIBLE);
			scbtnSinaWeibo.setChecked(false);
			scbtnSinaWeibo.setEnabled(false);
		}
		String strQQID = configHelper.get("QQ_AUTH_ID",
				"");
		LogUtils.LogdTest("QQ Open ID:" + strQQID + " nickname:"
				+ configHelper.get("QQ_AUTH_NICKNAME", ""));
		String strQQWeibo = configHelper.get("QQ_AUTH_WEIBO_NICKNAME",
				"");
		// QQ needs two stored values: the auth id to count as bound, and QQ_AUTH_WEIBO_NICKNAME
		// for the QQ weibo switch to be usable. Qzone is only locked when QQ is not bound at all.
		if (!strQQID.equals("")) {
			btnBindQQ.setVisibility(View.INVISIBLE);
			tvQQAccount.setVisibility(View.VISIBLE);
			tvQQAccount.setText(configHelper.get("QQ_AUTH_NICKNAME",
					""));
			if (!strQQWeibo.equals("")) {
				scbtnQQWeibo.setEnabled(true);
			} else {
				scbtnQQWeibo.setChecked(false);
				scbtnQQWeibo.setEnabled(false);
			}
		} else {
			btnBindQQ.setVisibility(View.VISIBLE);
			tvQQAccount.setVisibility(View.INVISIBLE);
			scbtnQQWeibo.setChecked(false);
			scbtnQQWeibo.setEnabled(false);
			scbtnQzone.setChecked(false);
			scbtnQzone.setEnabled(false);
		}

		llWeixinMain = (LinearLayout) findViewById(R.id.ll_weixin_main);
		llWeixinImage = (LinearLayout) findViewById(R.id.ll_weixin_image);
		scbtnWeixinImage = (SwitchCheckButton) findViewById(R.id.scbtn_weixin_image);
		// Without Weixin installed both Weixin rows are hidden with GONE. Otherwise the stored
		// image flag, default true, can only check the switch here, never uncheck it.
		boolean isWeixinInstall = QQWeiboHelper.isWeixinInstalled(this);
		if (!isWeixinInstall) {
			llWeixinMain.setVisibility(View.GONE);
			llWeixinImage.setVisibility(View.GONE);
		} else {
			boolean bFltWxImage = configHelper.getBoolean(
					"FLAUNT_WEIXIN_IMAGE", true);
			if (bFltWxImage) {
				scbtnWeixinImage.setChecked(true);
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:
			// No save step is needed on confirm because each change was stored when it happened.
			this.finish();
			break;
		case R.id.btn_bind_sina:
			bindSinaAccount();
			break;
		case R.id.btn_bind_qq:
			bindQQAccount();
			break;
		// The account name is only visible while bound, and tapping it is how an account gets
		// unbound.
		case R.id.tv_sina_account:
			unbindSinaAccount();
			break;
		case R.id.tv_qq_account:
			unbindQQAccount();
			break;

		default:
			break;
		}
	}

	/**
	 * Asks for confirmation first, and only the positive button acts. It sends the unbind request
	 * through WeiboBindFunction with mHandler, then clears the stored Sina fields and resets the
	 * views right away without waiting for a reply.
	 */
	private void unbindSinaAccount() {
		new AlertDialog.Builder(this).setTitle("解绑操作")
				.setMessage("你是否解除对新浪账号的绑定?")
				.setPositiveButton("解除", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						WeiboBindFunction wbf = new WeiboBindFunction(
								WeiboBindFunction.BIND_TYPE_SINA, FlauntSettingActivity.this,
								mHandler);
						wbf.requestWeiboUnBind();

						// SINA_AUTH_ID is the field initView checks, so clearing it makes the
						// account read as unbound on the next visit.
						ConfigHelper
								.getAppConfig(getApplicationContext())
								.saveKey("SINA_AUTH_ID",
										"");
						ConfigHelper
								.getAppConfig(getApplicationContext())
								.saveKey("SINA_AUTH_NICKNAME",
										"");
						ConfigHelper
								.getAppConfig(getApplicationContext())
								.saveKey("SINA_AUTH_IMAGE_URL",
										"");

						btnBindSina.setVisibility(View.VISIBLE);
						tvSinaAccount.setVisibility(View.INVISIBLE);

						scbtnSinaWeibo.setEnabled(false);
						scbtnSinaWeibo.setChecked(false);
						saveFlauntSetting("FLAUNT_SINA_WEIBO",
								false);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).create().show();
	}

	/**
	 * Same flow as the Sina unbind. It also clears QQ_AUTH_WEIBO_NICKNAME and turns off and locks
	 * Qzone, since initView ties both to the QQ account.
	 */
	private void unbindQQAccount() {
		new AlertDialog.Builder(this).setTitle("解绑操作")
				.setMessage("你是否解除对QQ账号的绑定?")
				.setPositiveButton("解除", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						WeiboBindFunction wbf = new WeiboBindFunction(
								WeiboBindFunction.BIND_TYPE_QQ, FlauntSettingActivity.this,
								mHandler);
						wbf.requestWeiboUnBind();
						ConfigHelper
								.getAppConfig(getApplicationContext())
								.saveKey("QQ_AUTH_ID",
										"");
						ConfigHelper
								.getAppConfig(getApplicationContext())
								.saveKey("QQ_AUTH_NICKNAME",
										"");
						ConfigHelper
								.getAppConfig(getApplicationContext())
								.saveKey("QQ_AUTH_IMAGE_URL",
										"");
						ConfigHelper
								.getAppConfig(getApplicationContext())
								.saveKey("QQ_AUTH_WEIBO_NICKNAME",
										"");
						btnBindQQ.setVisibility(View.VISIBLE);
						tvQQAccount.setVisibility(View.INVISIBLE);

						scbtnQQWeibo.setEnabled(false);
						scbtnQQWeibo.setChecked(false);
						saveFlauntSetting("FLAUNT_QQ_WEIBO",
								false);
						scbtnQzone.setChecked(false);
						scbtnQzone.setEnabled(false);
						saveFlauntSetting("FLAUNT_QZONE", false);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Starts a QQ login through WeiboLoginHelper. The outcome arrives later in mHandler as
	 * MSG_QQ_* messages, not as a return value.
	 */
	private void bindQQAccount() {
		WeiboLoginHelper weiboLoginHelper = new WeiboLoginHelper(
				FlauntSettingActivity.this, mHandler);
		weiboLoginHelper.login(WeiboHelper.QQ_DEFAULT);
	}

	/**
	 * Starts a Sina login whose outcome arrives in mHandler as a MSG_WEIBO_LOGIN_* message.
	 */
	private void bindSinaAccount() {
		LogUtils.LogdTest("bindSinaAccount");
		WeiboLoginHelper weiboLoginHelper = new WeiboLoginHelper(
				FlauntSettingActivity.this, mHandler);
		weiboLoginHelper.login(WeiboHelper.SINA_WEIBO);
	}

	/**
	 * Writes each switch change straight to its FLAUNT_* key. This includes changes made by
	 * setChecked elsewhere in this class when they raise an event, so the stored flags follow the
	 * switches without a separate save.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.scbtn_sina_weibo:
			LogUtils.LogeTest("scbtn_sina_weibo :" + isChecked);
			saveFlauntSetting("FLAUNT_SINA_WEIBO", isChecked);
			break;
		case R.id.scbtn_qq_weibo:
			LogUtils.LogeTest("scbtn_qq_weibo :" + isChecked);
			saveFlauntSetting("FLAUNT_QQ_WEIBO", isChecked);
			break;
		case R.id.scbtn_qzone:
			LogUtils.LogeTest("scbtn_qzone :" + isChecked);
			saveFlauntSetting("FLAUNT_QZONE", isChecked);
			break;
		case R.id.scbtn_weixin_image:
			LogUtils.LogeTest("scbtn_weixin_image :" + isChecked);
			saveFlauntSetting("FLAUNT_WEIXIN_IMAGE", isChecked);
			break;
		default:
			break;
		}
	}

	/**
	 * Single write path for the boolean share flags; every caller passes one of the four FLAUNT_*
	 * keys.
	 */
	private void saveFlauntSetting(String key, boolean bChecked) {
		configHelper.saveKey(key, bChecked);
	}
}
