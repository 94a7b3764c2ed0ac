/*
 * Lets the user choose which of four share targets are used and bind Sina or QQ accounts. onCreate
 * binds the four check boxes and three buttons, with this dialog as their listener, and initView
 * then restores their state from ConfigHelper. Each bind button is shown only while its stored
 * account id is empty, and each box reflects one boolean key. Every toggle is written straight
 * back through saveFlauntSetting, so the config and the boxes share one state with no separate
 * save step. QQ binding goes through WeiboLoginHelper, whose result messages are handled by the
 * Handler built in initHandler.
 */
package cn.com.sollelor.obbetia.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import cn.com.sollelor.obbetia.R;
import cn.com.sollelor.obbetia.api.WeiboHelper;
import cn.com.sollelor.obbetia.api.WeiboLoginHelper;
import cn.com.sollelor.obbetia.app.ConfigHelper;

/**
 * 分享设置dialog
 */
public class DialogFlauntSetting extends Dialog implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	private CheckBox cbSinaWeibo = null;
	private CheckBox cbQQTalk = null;
	private CheckBox cbQQSpace = null;
	private CheckBox cbQQWeibo = null;

	private Button btnBindSina = null;
	private Button btnBindQQ = null;
	private Button btnConfirm = null;

	private Context mContext = null;
	/**
	 * Fetched once in the constructor using the application context; it holds both the
	 * bound-account ids and the four share flags.
	 */
	private ConfigHelper configHelper = null;
	/**
	 * Passed to WeiboLoginHelper in onClick; only initHandler assigns it.
	 */
	private Handler mHandler;

	public DialogFlauntSetting(Context context) {
		super(context);
		mContext = context;

		configHelper = ConfigHelper.getAppConfig(mContext
				.getApplicationContext());
	}

	private void initHandler() {
		// Handles the QQ login result. A failure shows a toast. A success with arg1 equal to 0
		// hides the bind button and ticks all three QQ boxes; because the listeners are
		// registered, each tick that changes a box also saves its key as true. Any other arg1
		// value is ignored.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case WeiboLoginHelper.MSG_QQ_LOGIN_FAILED:
					Toast.makeText(getContext(), "绑定QQ失败，请稍后重试",
							Toast.LENGTH_SHORT).show();
					break;
				case WeiboLoginHelper.MSG_QQ_LOGIN_SUCCESS:
					int what = msg.arg1;
					if (what == 0) {
						btnBindQQ.setVisibility(View.INVISIBLE);
						Toast.makeText(getContext(), "绑定QQ成功",
								Toast.LENGTH_SHORT).show();

						cbQQSpace.setChecked(true);
						cbQQTalk.setChecked(true);
						cbQQWeibo.setChecked(true);

					}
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
		setContentView(R.layout.dialog_flaunt_setting);

		cbSinaWeibo = (CheckBox) findViewById(R.id.cb_sina_weibo);
		cbQQTalk = (CheckBox) findViewById(R.id.cb_qq_talk);
		cbQQSpace = (CheckBox) findViewById(R.id.cb_qq_space);
		cbQQWeibo = (CheckBox) findViewById(R.id.cb_qq_weibo);
		// The listeners are attached before initView runs, so restoring a stored true value fires
		// onCheckedChanged and writes the same value back to the config.
		cbSinaWeibo.setOnCheckedChangeListener(this);
		cbQQTalk.setOnCheckedChangeListener(this);
		cbQQSpace.setOnCheckedChangeListener(this);
		cbQQWeibo.setOnCheckedChangeListener(this);

		btnBindQQ = (Button) findViewById(R.id.btn_bind_qq);
		btnBindSina = (Button) findViewById(R.id.btn_bind_sina);
		btnConfirm = (Button) findViewById(R.id.btn_confirm);
		btnBindQQ.setOnClickListener(this);
		btnBindSina.setOnClickListener(this);
		btnConfirm.setOnClickListener(this);

		setTitle("分享设置");
		initView();
	}

	private void initView() {
		// An empty stored id means the account is not bound, so the bind button is shown.
		// INVISIBLE, unlike GONE, keeps the button's space in the layout.
		String strId = configHelper.get("SINA_AUTH_ID", "");
		if (!strId.equals("")) {
			btnBindSina.setVisibility(View.INVISIBLE);
		} else {
			btnBindSina.setVisibility(View.VISIBLE);
		}
		String strQQOpenId = configHelper.get("qq_open_id", "");
		if (!strQQOpenId.equals("")) {
			btnBindQQ.setVisibility(View.INVISIBLE);
		} else {
			btnBindQQ.setVisibility(View.VISIBLE);
		}
		

		// 初始化分享设置
		boolean bFltSinaWeibo = configHelper.getBoolean(
				"FLAUNT_SINA_WEIBO", false);
		// Each box mirrors one boolean key and defaults to unchecked when that key was never
		// saved.
		if (!bFltSinaWeibo) {
			cbSinaWeibo.setChecked(false);
		} else {
			cbSinaWeibo.setChecked(true);
		}

		boolean bFltQQWeibo = configHelper.getBoolean(
				"FLAUNT_QQ_WEIBO", false);
		if (!bFltQQWeibo) {
			cbQQWeibo.setChecked(false);
		} else {
			cbQQWeibo.setChecked(true);
		}

		boolean bFltQQSpace = configHelper.getBoolean("FLAUNT_QZONE",
				false);
		if (!bFltQQSpace) {
			cbQQSpace.setChecked(false);
		} else {
			cbQQSpace.setChecked(true);
		}

		boolean bFltQQTalk = configHelper.getBoolean(
				"FLAUNT_QQ_TALK", false);
		if (!bFltQQTalk) {
			cbQQTalk.setChecked(false);
		} else {
			cbQQTalk.setChecked(true);
		}

	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Confirm only dismisses the dialog; every change was already stored when its box toggled,
		// so there is nothing to commit here.
		case R.id.btn_confirm:
			dismiss();
			break;
		case R.id.btn_bind_sina:
			break;
		case R.id.btn_bind_qq:
			new WeiboLoginHelper(getContext(), mHandler).login(WeiboHelper.QQ_DEFAULT);
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Maps each box id to its config key; any id not listed is ignored.
		switch (buttonView.getId()) {
		case R.id.cb_sina_weibo:
			saveFlauntSetting("FLAUNT_SINA_WEIBO", isChecked);
			break;
		case R.id.cb_qq_talk:
			saveFlauntSetting("FLAUNT_QQ_TALK", isChecked);
			break;
		case R.id.cb_qq_space:
			saveFlauntSetting("FLAUNT_QZONE", isChecked);
			break;
		case R.id.cb_qq_weibo:
			saveFlauntSetting("FLAUNT_QQ_WEIBO", isChecked);
			break;

		}
	}

	/**
	 * 保存状态
	 * 
	 * @param bChecked
	 */
	private void saveFlauntSetting(String str, boolean bChecked) {
		// Stores the value on every toggle, so closing the dialog any other way keeps the changes
		// too.
		configHelper.saveKey(str, bChecked);
	}

}
