/*
 * Drives a menu screen that starts practice sessions in ScreenPractice, each tagged with a
 * train_mode extra, and opens level settings when the ScaleView is tapped. Level data is loaded
 * into the shared AppContext.levelMasterInfoList on a worker thread. A delayed MSG_UPDATE_SCALE
 * message then draws that data into the ScaleView. The same list is reloaded whenever a registered
 * broadcast reports a refresh, a login or a logout. The avatar on the setting button is resolved
 * off the calling thread and delivered through MSG_UPDATE_ICON.
 */
package cn.com.sollelor.obbetia.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.sollelor.obbetia.R;
import cn.com.sollelor.obbetia.ScreenPractice;
import cn.com.sollelor.obbetia.WinnyUtils;
import cn.com.sollelor.obbetia.activity.ObbeTiaActivity;
import cn.com.sollelor.obbetia.activity.LevelManaActivity;
import cn.com.sollelor.obbetia.app.AppContext;
import cn.com.sollelor.obbetia.app.ConfigHelper;
import cn.com.sollelor.obbetia.db.extend.utils.CeQuestionUtils;
import cn.com.sollelor.obbetia.db.extend.utils.CeVocabStatusUtils;
import cn.com.sollelor.obbetia.utils.AsyncImageLoader;
import cn.com.sollelor.obbetia.utils.LogUtils;
import cn.com.sollelor.obbetia.view.DialogImportantSetting;
import cn.com.sollelor.obbetia.view.MaskImage;
import cn.com.sollelor.obbetia.view.ReviewNoticeDialog;
import cn.com.sollelor.obbetia.view.ScaleView;
import cn.com.sollelor.obbetia.view.XueBaNoticeDialog;

public class StudyModeFragment extends BaseFragment implements OnClickListener {
	private LinearLayout llScaleContainer = null;
	private ScaleView svMain = null;
	private MaskImage miUserSetting;

	/**
	 * Registered in onCreateContentView through initBroastcastReceiver and unregistered in
	 * onDestroy; null once unregistered.
	 */
	private BroadcastReceiver mBroadcastReceiver;

	/**
	 * Time in milliseconds when the last settings dialog was opened from the scale container;
	 * starting at 0 lets the first tap through.
	 */
	private long clickTime = 0;
	/**
	 * Minimum gap between two settings dialogs, for example a tap 1500 ms after the last dialog is
	 * ignored while one 2500 ms after opens another.
	 */
	private static final long CLICK_INTERVAL = 2000;

	@Override
	protected View onCreateContentView(LayoutInflater inflater,
			ViewGroup container) {
		View rootView = inflater.inflate(R.layout.fragment_study_mode,
				container, false);
		((TextView) rootView.findViewById(R.id.tv_title_name))
				.setText(R.string.drill_mode);

		Button btn_standard_mode = (Button) rootView
				.findViewById(R.id.btn_standard_mode);
		btn_standard_mode.setOnClickListener(this);

		Button btn_review_mode = (Button) rootView
				.findViewById(R.id.btn_review_mode);
		btn_review_mode.setOnClickListener(this);

		Button btn_study_demon_mode = (Button) rootView
				.findViewById(R.id.btn_study_demon_mode);
		btn_study_demon_mode.setOnClickListener(this);

		Button btn_study_tyrant_mode = (Button) rootView
				.findViewById(R.id.btn_study_tyrant_mode);
		btn_study_tyrant_mode.setOnClickListener(this);

		Button btn_study_deity_mode = (Button) rootView
				.findViewById(R.id.btn_study_deity_mode);
		btn_study_deity_mode.setOnClickListener(this);

		initBroastcastReceiver();

		llScaleContainer = (LinearLayout) rootView
				.findViewById(R.id.ll_container);

		// Inflated with a null parent so it can be added to the container below, where it becomes
		// the only child after removeAllViews.
		svMain = (ScaleView) getActivity().getLayoutInflater().inflate(
				R.layout.layout_scaleview, null);

		// Reads level data off the calling thread and stores it in the shared AppContext field,
		// then asks for MSG_UPDATE_SCALE 200 ms later; handleFragmentMessage passes that list and
		// nLevelMasterIndex to svMain.
		new Thread(new Runnable() {

			@Override
			public void run() {
				AppContext.getInstance().levelMasterInfoList = CeVocabStatusUtils
						.getLevelMasterInfo();
				sendFragmentEmptyMessageDelayed(MSG_UPDATE_SCALE, 200);
			}
		}).start();

		llScaleContainer.removeAllViews();
		llScaleContainer.addView(svMain);
		// A tap anywhere on the container reaches the ll_container case of onClick, which opens
		// the settings dialog.
		llScaleContainer.setOnClickListener(this);

		miUserSetting = (MaskImage) rootView.findViewById(R.id.mi_setting);
		miUserSetting.setOnClickListener(this);

		updateIconUser();

		return rootView;
	}

	@Override
	public void onClick(View v) {
		// The display is fetched up front because several cases size their dialog from its width.
		WindowManager windowManager = getActivity()
				.getWindowManager();
		Display display = windowManager.getDefaultDisplay();

		switch (v.getId()) {
		case R.id.mi_setting:
			// Requires the host to be a ObbeTiaActivity, or the cast throws.
			if (mHostActivity != null) {
				((ObbeTiaActivity) mHostActivity).side_drawer
						.showMenu();
			}
			break;
		case R.id.btn_standard_mode: {
			Intent in = new Intent(getActivity(), ScreenPractice.class);
			in.putExtra("train_mode", 0);
			startActivity(in);
		}
			break;
		case R.id.btn_review_mode: {
			// The pending review count picks one of three outcomes: 0 or less shows a toast and
			// starts nothing, 1 to 20 asks for confirmation first, and more than 20 starts mode 1
			// directly; for example 15 opens the dialog and 25 skips it.
			int nPrepare = CeQuestionUtils.getReviewCount();
			if (nPrepare <= 0) {
				Toast.makeText(getActivity(), "没有需要复习的题目，请做一些题目之后再来复习",
						Toast.LENGTH_SHORT).show();
			} else if (nPrepare <= 20) {
				final ReviewNoticeDialog rDlg = new ReviewNoticeDialog(
						getActivity(), nPrepare);
				rDlg.show();
				rDlg.setNotice("你所需要复习的题目数量为:" + nPrepare
						+ ", 题目数量过少将导致复习时题目重复率较高。\n是否进入复习？？");

				WindowManager.LayoutParams lpr = rDlg.getWindow()
						.getAttributes();
				int nHMarginR = getResources().getDimensionPixelSize(
						R.dimen.fui_margin);
				// The width is the display width less the fui_margin dimension, e.g. 1080 px minus
				// 60 px gives 1020 px, applied to the window after show().
				lpr.width = display.getWidth() - nHMarginR;
				rDlg.getWindow().setAttributes(lpr);

				rDlg.btnConfirm.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						rDlg.dismiss();
						Intent in = new Intent(getActivity(),
								ScreenPractice.class);
						in.putExtra("train_mode", 1);
						startActivity(in);
					}
				});

				rDlg.btnCancel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						rDlg.dismiss();
					}
				});
			} else {
				Intent in = new Intent(getActivity(), ScreenPractice.class);
				in.putExtra("train_mode", 1);
				startActivity(in);
			}
		}
			break;
		case R.id.btn_study_demon_mode: {
			// The SHOW_XUEMO_DLG preference defaults to true, so the notice dialog appears unless
			// it is stored as false; when false, mode 30 starts at once and break leaves the
			// switch.
			boolean bShow = ConfigHelper.getAppConfig(getActivity()).getBoolean(
					"SHOW_XUEMO_DLG", true);
			LogUtils.LogdTest("xuemo " + bShow);
			if (!bShow) {
				Intent ins = new Intent(getActivity(), ScreenPractice.class);
				ins.putExtra("train_mode", 30);
				startActivity(ins);
				break;
			}

			// The same value 30 goes to the dialog and, on confirm, into the train_mode extra;
			// cancel only dismisses.
			final XueBaNoticeDialog dlg = new XueBaNoticeDialog(getActivity(),
					30);
			dlg.show();
			WindowManager.LayoutParams lp = dlg.getWindow().getAttributes();
			int nHMargin = getResources().getDimensionPixelSize(
					R.dimen.fui_margin);
			lp.width = display.getWidth() - nHMargin;
			dlg.getWindow().setAttributes(lp);
			dlg.btnConfirm.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dlg.dismiss();
					Intent in = new Intent(getActivity(), ScreenPractice.class);
					in.putExtra("train_mode", 30);
					startActivity(in);
				}
			});

			dlg.btnCancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dlg.dismiss();
				}
			});
		}
			break;
		case R.id.btn_study_tyrant_mode: {
			// Same flow as the previous case, using the SHOW_XUEBA_DLG preference and mode 60.
			boolean bShow = ConfigHelper.getAppConfig(getActivity()).getBoolean(
					"SHOW_XUEBA_DLG", true);
			if (!bShow) {
				Intent ins = new Intent(getActivity(), ScreenPractice.class);
				ins.putExtra("train_mode", 60);
				startActivity(ins);
				break;
			}

			final XueBaNoticeDialog dlg = new XueBaNoticeDialog(getActivity(),
					60);
			dlg.show();
			WindowManager.LayoutParams lp = dlg.getWindow().getAttributes();
			int nHMargin = getResources().getDimensionPixelSize(
					R.dimen.fui_margin);
			lp.width = display.getWidth() - nHMargin;
			dlg.getWindow().setAttributes(lp);
			dlg.btnConfirm.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dlg.dismiss();
					Intent in = new Intent(getActivity(), ScreenPractice.class);
					in.putExtra("train_mode", 60);
					startActivity(in);
				}
			});

			dlg.btnCancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dlg.dismiss();
				}
			});
		}
			break;
		case R.id.btn_study_deity_mode: {
			// Same flow again, using the SHOW_XUESHENG_DLG preference and mode 100.
			boolean bShow = ConfigHelper.getAppConfig(getActivity()).getBoolean(
					"SHOW_XUESHENG_DLG", true);
			if (!bShow) {
				Intent ins = new Intent(getActivity(), ScreenPractice.class);
				ins.putExtra("train_mode", 100);
				startActivity(ins);
				break;
			}

			final XueBaNoticeDialog dlg = new XueBaNoticeDialog(getActivity(),
					100);
			dlg.show();
			WindowManager.LayoutParams lp = dlg.getWindow().getAttributes();
			int nHMargin = getResources().getDimensionPixelSize(
					R.dimen.fui_margin);
			lp.width = display.getWidth() - nHMargin;
			dlg.getWindow().setAttributes(lp);
			dlg.btnConfirm.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dlg.dismiss();
					Intent in = new Intent(getActivity(), ScreenPractice.class);
					in.putExtra("train_mode", 100);
					startActivity(in);
				}
			});

			dlg.btnCancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dlg.dismiss();
				}
			});
		}
			break;
		case R.id.ll_container:
			// Ignore repeated clicks within the interval
			if (System.currentTimeMillis() - clickTime > CLICK_INTERVAL) {
				// When no level data has been loaded, the tap opens LevelManaActivity instead;
				// clickTime is not updated on this path, so the next tap is not throttled.
				if (AppContext.getInstance().levelMasterInfoList == null
						|| AppContext.getInstance().levelMasterInfoList.size() == 0) {
					directTo(LevelManaActivity.class);
					break;
				}

				// Stamped only when the dialog is about to open, so the interval counts from the
				// last dialog shown.
				clickTime = System.currentTimeMillis();
				DialogImportantSetting di = new DialogImportantSetting(
						getActivity(), svMain.getSelectedLmi());
				di.show();

				WindowManager.LayoutParams lp = di.getWindow().getAttributes();
				int nHMargin = getResources().getDimensionPixelSize(
						R.dimen.fui_margin);
				lp.width = display.getWidth() - nHMargin;
				// Integer division runs before the multiply, so a 1001 px display gives 1001 / 4 =
				// 250, times 3 = 750 px.
				lp.height = display.getHeight() / 4 * 3;
				di.getWindow().setAttributes(lp);
			}
			break;
		}
	}

	@Override
	protected void handleFragmentMessage(Message msg) {
		// MSG_UPDATE_ICON with a null bitmap returns early and skips super.handleFragmentMessage;
		// every other path reaches it.
		switch (msg.what) {
		case MSG_UPDATE_ICON:
			LogUtils.LogdTest("StudyModeFragment Update ICON");
			if (miUserSetting != null) {
				Bitmap bmp = (Bitmap) msg.obj;
				if (bmp != null) {
					LogUtils.LogdTest("StudyModeFragment" + " Update ICON OK");
					miUserSetting.setImageSource(bmp);
				} else {
					return;
				}
			}
			break;
		case MSG_UPDATE_SCALE:
			// Uses the list and index in the shared AppContext fields as they stand when the
			// message arrives.
			svMain.initData(AppContext.getInstance().levelMasterInfoList,
					AppContext.getInstance().nLevelMasterIndex);
			break;
		}

		super.handleFragmentMessage(msg);
	}

	/**
	 * Resolves the avatar on a new thread and hands the bitmap to handleFragmentMessage through
	 * MSG_UPDATE_ICON.
	 */
	protected void updateIconUser() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				LogUtils.LogBind("updateIconUser");
				String strUserID = mConfigHelper.loadKey("official_user_id", "");
				String strAvatarUrl = mConfigHelper.get("BIND_ACCOUNT_IMAGE",
						"");

				// An empty or "0" user id, or an empty avatar URL, selects the bundled default
				// icon and no load is attempted.
				if (strUserID.equals("") || strUserID.equals("0")
						|| strAvatarUrl.equals("")) {
					Bitmap bmp = BitmapFactory.decodeResource(getResources(),
							R.drawable.icon_user_default);
					Message msg = new Message();
					msg.what = MSG_UPDATE_ICON;
					msg.obj = bmp;
					sendFragmentMessage(msg);
					return;
				}

				LogUtils.LogBind("loading:" + strAvatarUrl);
				// There are two delivery paths: the callback posts a bitmap when imageLoaded
				// fires, and a non-null return value is posted right away, so the icon may be set
				// twice.
				Drawable da = AppContext.getInstance().asyncImageLoader
						.loadDrawable(getActivity(), strAvatarUrl,
								new AsyncImageLoader.ImageCallback() {

									@Override
									public void imageLoaded(
											Drawable imageDrawable,
											String imageUrl) {
										LogUtils.LogBind("update image:"
												+ imageUrl);
										BitmapDrawable bd = (BitmapDrawable) imageDrawable;
										Bitmap bmp = bd.getBitmap();
										Message msg = new Message();
										msg.what = MSG_UPDATE_ICON;
										msg.obj = bmp;
										sendFragmentMessage(msg);
									}
								});
				if (da != null) {
					LogUtils.LogBind("da not null");
					BitmapDrawable bd = (BitmapDrawable) da;
					Bitmap bmp = bd.getBitmap();
					Message msg = new Message();
					msg.what = MSG_UPDATE_ICON;
					msg.obj = bmp;
					sendFragmentMessage(msg);
				}
			}
		}).start();
	}

	private void initBroastcastReceiver() {
		// Both matching branches reload the level list into AppContext and re-initialise svMain;
		// login and logout also refresh the avatar.
		mBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action.equals(WinnyUtils.ACTION_CRASHING_REFRESH_SCALEVIEW)) {
					AppContext.getInstance().levelMasterInfoList = CeVocabStatusUtils
							.getLevelMasterInfo();
					svMain.initData(
							AppContext.getInstance().levelMasterInfoList,
							AppContext.getInstance().nLevelMasterIndex);
				} else if (action.equals("action.login.success")
						|| action.equals("action.logout.account")) {
					LogUtils.LogdTest("StudyModeFragment:" + action);
					updateIconUser();
					AppContext.getInstance().levelMasterInfoList = CeVocabStatusUtils
							.getLevelMasterInfo();
					svMain.initData(
							AppContext.getInstance().levelMasterInfoList,
							AppContext.getInstance().nLevelMasterIndex);
				}
			}
		};

		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(WinnyUtils.ACTION_CRASHING_REFRESH_SCALEVIEW);
		mFilter.addAction("action.login.success");
		mFilter.addAction("action.logout.account");
		getActivity().registerReceiver(mBroadcastReceiver, mFilter);
	}

	private void uninitBroadcastReceiver() {
		// The null check and reset keep a second call from unregistering twice.
		if (null != mBroadcastReceiver) {
			getActivity().unregisterReceiver(mBroadcastReceiver);
			mBroadcastReceiver = null;
		}
	}

	@Override
	public void onDestroy() {
		// The receiver was registered on the host activity, so it is removed there before
		// super.onDestroy runs.
		uninitBroadcastReceiver();
		super.onDestroy();
	}
}
