/*
 * Posts a screenshot of the current activity, captioned with a Chinese sentence, an English
 * sentence and a per-platform suffix, to a study feed and then to QQ Weibo, Sina Weibo, Qzone and
 * the WeChat timeline. execFlaunt checks login, network and the chosen platforms, saves a scaled
 * JPEG screenshot and uploads it through ImageUpdateManager. The upload callback sends a message
 * to mHandler, which calls flauntToSNS to start each chosen platform. Each platform's callback
 * sets its published flag, and isFlauntFinished and execFlaunt compare those flags with the need
 * flags fixed in the constructor. Progress, errors and cancellations go to the
 * OnFlauntStateProcessor given at construction.
 */
package cn.com.sollelor.obbetia.utils;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.com.sollelor.obbetia.activity.AbsActivity;
import cn.com.sollelor.obbetia.activity.UserLoginActivity;
import cn.com.sollelor.obbetia.api.QQWeiboHelper;
import cn.com.sollelor.obbetia.api.SinaWeiboHelper;
import cn.com.sollelor.obbetia.app.AppContext;
import cn.com.sollelor.obbetia.app.ConfigHelper;
import cn.com.sollelor.obbetia.result.ImageRsp;
import cn.com.sollelor.obbetia.update.ImageUpdateManager;

import com.tencent.open.HttpStatusException;
import com.tencent.open.NetworkUnavailableException;
import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class FlauntUtils {

	/**
	 * Both codes lead to flauntToSNS, so a failed feed upload still lets the other platforms be
	 * attempted.
	 */
	public final static int MSG_FLAUNT_FEED_SUCCESS = 1101;
	public final static int MSG_FLAUNT_FEED_FAILED = 1102;

	/**
	 * A platform's flag becomes true once its attempt ends, whether it succeeded, failed or was
	 * canceled, so it means done rather than succeeded.
	 */
	private boolean bQQWeiboPublished = false;
	private boolean bSinaWeiboPublished = false;
	private boolean bQzonePublished = false;
	private boolean bWeixinPublished = false;

	/**
	 * Platforms the caller asked for; set only in the constructor.
	 */
	private boolean bNeedQQWeibo = false;
	private boolean bNeedSinaWeibo = false;
	private boolean bNeedQzone = false;
	private boolean bNeedWeixin = false;

	private AbsActivity actMain = null;
	private ConfigHelper mConfig = null;
	private String strSuffixQQWeibo = "";
	private String strSuffixSina = "";
	private String strSuffixQzone = "";
	private String strSuffixWeiXin = "";
	private String strSentenceEN = "";
	private String strSentenceCN = "";
	private OnFlauntStateProcessor listener = null;
	private int mExtarFlag = 0;

	/**
	 * Bit values that FlauntToStudyFeed adds into one mask; for example, Sina plus Qzone gives 1 +
	 * 4 = 5, and all four give 15.
	 */
	private int nSignSina = 1;
	private int nSignQQweibo = 2;
	private int nSignQzone = 4;
	private int nSignWeixin = 8;

	/**
	 * Filled from the upload response; FlauntToQZone shares nothing while either one is empty.
	 */
	private String strQQImageUrl = "";
	private String strTargetUrl = "";

	/**
	 * The bitmap is kept so FlauntQQWeibo can re-encode it, while the JPEG at strFile is read by
	 * the upload, the Sina share and the WeChat share.
	 */
	private Bitmap bmpAct = null;
	private String strFile = FileUtils.getShareImagePath() + "flaunt_temp.jpg";

	public FlauntUtils(AbsActivity act, OnFlauntStateProcessor processor,
			boolean bQQWeibo, boolean bSina, boolean bQzone, boolean bWeixin) {
		this.actMain = act;
		this.listener = processor;
		this.mConfig = ConfigHelper.getAppConfig(act);
		this.bNeedQQWeibo = bQQWeibo;
		this.bNeedQzone = bQzone;
		this.bNeedSinaWeibo = bSina;
		this.bNeedWeixin = bWeixin;
	}

	public boolean isFlauntWeixinSended() {
		return bWeixinPublished;
	}

	public void setSentenceEN(String sentence) {
		strSentenceEN = sentence;
	}

	public void setSentenceCN(String sentence) {
		strSentenceCN = sentence;
	}

	public void setSuffixQQWeibo(String suffix) {
		strSuffixQQWeibo = suffix;
	}

	public void setSuffixSina(String suffix) {
		strSuffixSina = suffix;
	}

	public void setSuffixQzone(String suffix) {
		strSuffixQzone = suffix;
	}

	public void setSuffixWeixin(String suffix) {
		strSuffixWeiXin = suffix;
	}

	/**
	 * The caption is CN, EN and suffix joined by single spaces; the other three appendix methods
	 * differ only in the suffix they use.
	 */
	private String getQQWeiboAppendix() {
		return strSentenceCN + " " + strSentenceEN + " " + strSuffixQQWeibo;
	}

	private String getQQZoneAppendix() {
		return strSentenceCN + " " + strSentenceEN + " " + strSuffixQzone;
	}

	private String getSinaWeiboAppendix() {
		return strSentenceCN + " " + strSentenceEN + " " + strSuffixSina;
	}

	private String getWeiXinAppendix() {
		return strSentenceCN + " " + strSentenceEN + " " + strSuffixWeiXin;
	}

	public boolean isNeedFlauntWeixin() {
		return bNeedWeixin;
	}

	public boolean isFlauntWeixinPublished() {
		return bWeixinPublished;
	}

	/**
	 * Returns true only when WeChat is not requested and each of QQ Weibo, Sina and Qzone has its
	 * published flag equal to its need flag; for example, QQ and Sina needed with only QQ done
	 * gives false, and any request that includes WeChat always gives false.
	 */
	public boolean isFlauntFinished() {
		boolean ret = false;
		LogUtils.LogeTest("bNeedQQWeibo:" + bNeedQQWeibo + " bQQWeiboPublished:" + bQQWeiboPublished);
		LogUtils.LogeTest("bNeedSinaWeibo:" + bNeedSinaWeibo + " bSinaWeiboPublished:" + bSinaWeiboPublished);
		LogUtils.LogeTest("bNeedQzone:" + bNeedQzone + " bQzonePublished:" + bQzonePublished);
		LogUtils.LogeTest("bNeedWeixin:" + bNeedWeixin + " bWeixinPublished:" + bWeixinPublished);

		if (!bNeedWeixin) {
			if ((bNeedQQWeibo && bQQWeiboPublished)
					|| (!bNeedQQWeibo && !bQQWeiboPublished)) {
				if ((bNeedSinaWeibo && bSinaWeiboPublished)
						|| (!bNeedSinaWeibo && !bSinaWeiboPublished)) {
					if ((bNeedQzone && bQzonePublished)
							|| (!bNeedQzone && !bQzonePublished)) {
						LogUtils.LogdTest("true");
						ret = true;
					} else
						LogUtils.LogdTest("false");
				} else
					LogUtils.LogdTest("false");
			} else
				LogUtils.LogdTest("false");
		}

		return ret;
	}

	/**
	 * Path for users who are not logged in: it shares only to WeChat and skips both the login
	 * check and the upload.
	 */
	public void execUnloginFlaunt() {
		if (!bNeedWeixin) {
			Toast.makeText(actMain, "你未设置微信炫耀选项，请点右下角的设置按钮进行设置。或按back键退出。", Toast.LENGTH_SHORT).show();
			return;
		}

		// The screenshot must be written to strFile before FlauntToWeiXin reads that file.
		bmpAct = ScreenShotUtil.takeScreenShot(actMain);
		bmpAct = ScreenShotUtil.scaleBitmap(bmpAct, 720);
		ScreenShotUtil.savePic(bmpAct, strFile, Bitmap.CompressFormat.JPEG, 100);
		FlauntToWeiXin();
	}

	/**
	 * Each check below shows a message and returns before any screenshot or upload, so a failed
	 * check leaves every flag unchanged.
	 */
	public void execFlaunt() {
		// A missing id defaults to "0", which is treated as not logged in, just like an empty id.
		String userid = ConfigHelper.getAppConfig(AppContext.getInstance()).get(
				"official_user_id", "0");
		if ("0".equals(userid) || "".equals(userid)) {
			new AlertDialog.Builder(actMain)
					.setTitle("未登录用户")
					.setMessage("你还未登录，或未注册。登录后方可炫耀成绩")
					.setPositiveButton("登录/注册",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
									Intent intent = new Intent(actMain,
											UserLoginActivity.class);
									// The login result comes back to the activity under request
									// code 65, and the activity has to handle it.
									actMain.startActivityForResult(intent,
											65);
								}
							})
					.setNegativeButton("退出炫耀",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
									listener.onFlauntCanceled();
								}
							}).create().show();
			return;
		}

		boolean bConnected = AppHelper.isNetworkConnected(actMain);
		if (!bConnected) {
			Toast.makeText(actMain, "网络未连接，无法炫耀，请连接网络后重试.",
					Toast.LENGTH_SHORT).show();
			return;
		}

		if (!bNeedQQWeibo && !bNeedSinaWeibo && !bNeedQzone && !bNeedWeixin) {
			Toast.makeText(actMain,
					"你没有设置需要发布的平台，请点右下角设置按钮，重设之后，才能进行炫耀",
					Toast.LENGTH_SHORT).show();
			return;
		}

		// When every need flag matches its published flag, nothing is left to post; for example,
		// calling again after all chosen platforms have finished only reports completion and
		// cancels.
		if (bNeedQQWeibo == bQQWeiboPublished
				&& bNeedSinaWeibo == bSinaWeiboPublished
				&& bNeedQzone == bQzonePublished
				&& bNeedWeixin == bWeixinPublished) {
			Toast.makeText(actMain, "已发布完成", Toast.LENGTH_SHORT).show();
			listener.onFlauntCanceled();
			return;
		}

		LogUtils.LogdTest("need QQ:" + bNeedQQWeibo + " need Sina:" + bNeedSinaWeibo);

		bmpAct = ScreenShotUtil.takeScreenShot(actMain);
		bmpAct = ScreenShotUtil.scaleBitmap(bmpAct, 720);
		ScreenShotUtil.savePic(bmpAct, strFile, Bitmap.CompressFormat.JPEG, 100);

		// The progress dialog is closed in the upload callback, on both the failure path and the
		// success path.
		if (actMain != null)
			actMain.showInProgress("正在发布到朋友圈", "数据上传中,请稍候...", false, false);
		
		FlauntToStudyFeed();
	}

	/**
	 * Joins the upload callback to flauntToSNS; the success and failure codes are handled the same
	 * way.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case MSG_FLAUNT_FEED_SUCCESS:
			case MSG_FLAUNT_FEED_FAILED: {
				flauntToSNS();
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * QQ Weibo and Sina are tried only when a stored auth id is non-empty. When Qzone is needed,
	 * WeChat is not started here but from the Qzone result in doShareToQQ, so the two shares run
	 * one after the other.
	 */
	private void flauntToSNS() {
		String strSinaID = mConfig.get("SINA_AUTH_ID", "");
		String strQQID = mConfig.get("QQ_AUTH_ID", "");

		LogUtils.LogdTest("Sina ID:" + strSinaID + " need sina:" + bNeedSinaWeibo);

		if (!strQQID.equals("") && bNeedQQWeibo) {
			LogUtils.LogdTest("FlauntQQWeibo");
			FlauntQQWeibo();
		}
		if (!strSinaID.equals("") && bNeedSinaWeibo)
			FlauntSinaWeibo();
		if (bNeedQzone) {
			LogUtils.LogdTest("FlauntToQZone");
			FlauntToQZone();
		} else {
			if (bNeedWeixin) {
				LogUtils.LogdTest("FlauntToWeiXin");
				FlauntToWeiXin();
			}
		}
	}

	/**
	 * Builds the platform mask from the need flags, then uploads the saved screenshot together
	 * with both sentences.
	 */
	private void FlauntToStudyFeed() {
		int nFullSign = 0;
		if (bNeedSinaWeibo)
			nFullSign += nSignSina;
		if (bNeedQQWeibo)
			nFullSign += nSignQQweibo;
		if (bNeedQzone)
			nFullSign += nSignQzone;
		if (bNeedWeixin)
			nFullSign += nSignWeixin;
		ImageUpdateManager imageUpManager = new ImageUpdateManager(actMain);
		imageUpManager.update(true, "flaunt_image", nFullSign, strSentenceEN,
				strSentenceCN, strFile, new ImageUpdateManager.ImageListener() {

					@Override
					public void complete(ImageRsp imageRsp) {
						// Setting bQzonePublished here stops FlauntToQZone from trying to share
						// without image URLs, and the failed message still lets the other
						// platforms post.
						if (imageRsp == null) {
							Toast.makeText(actMain, "上传图像出错, 此次炫耀无法发布到学习圈与Qzone, 还请谅解",
									Toast.LENGTH_SHORT).show();
							bQzonePublished = true;
							mHandler.sendEmptyMessage(MSG_FLAUNT_FEED_FAILED);
							if (actMain != null)
								actMain.cancelInProgress();
						} else {
							if (imageRsp.getRes() == 0) {
								strQQImageUrl = imageRsp.getImage_url();
								strTargetUrl = imageRsp.getTarget_url();
								if (strQQImageUrl.equals("")
										|| strTargetUrl.equals("")) {
									Toast.makeText(actMain,
											"上传图像出错, 此次炫耀无法发布到学习圈与Qzone, 还请谅解",
											Toast.LENGTH_SHORT).show();
									bQzonePublished = true;
									mHandler.sendEmptyMessage(MSG_FLAUNT_FEED_FAILED);
									if (actMain != null)
										actMain.cancelInProgress();
									return;
								}
							}
							// A nonzero res still sends the success message, with the URLs left at
							// their previous values.
							mHandler.sendEmptyMessage(MSG_FLAUNT_FEED_SUCCESS);
							if (actMain != null)
								actMain.cancelInProgress();
						}
					}

				});
	}

	/**
	 * Marks WeChat as published as soon as the share is handed off, without waiting for any
	 * result.
	 */
	private void FlauntToWeiXin() {
		File file = new File(strFile);
		QQWeiboHelper.shareToWxTimelineByIntent(actMain, file,
				getWeiXinAppendix());
		bWeixinPublished = true;
	}

	private void FlauntToQZone() {
		// The published flag guards against sharing twice. With an empty URL the method returns
		// without setting any flag and without starting WeChat.
		if (!bQzonePublished) {
			try {
				LogUtils.LogdTest("QQ Image:" + strQQImageUrl + " TargetUrl:" + strTargetUrl);

				if (strQQImageUrl.equals("") || strTargetUrl.equals(""))
					return;

				Toast.makeText(actMain, "上传图像完成，准备跳转到QQ界面，请稍候...", Toast.LENGTH_SHORT).show();

				final Bundle params = new Bundle();
				params.putString("imageUrl", strQQImageUrl);
				params.putString("appName", "开屏英语");
				params.putString("title", strSentenceCN);
				params.putString("summary", strSentenceEN);
				params.putInt("req_type", 1);
				params.putString("targetUrl", strTargetUrl);
				// flag 1 makes the share open Qzone automatically
				params.putInt("cflag", mExtarFlag | 1);

				doShareToQQ(params);
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Every outcome (complete, error or cancel) marks Qzone published, starts WeChat if it is
	 * needed, and then notifies the listener.
	 */
	private void doShareToQQ(final Bundle params) {
		Tencent tencent = Tencent.createInstance("YOUR_QQ_APP_ID", actMain);
		new Thread(new Runnable() {
			public void run() {
				tencent.shareToQQ(actMain, params, new IUiListener() {
					public void onComplete(JSONObject response) {
						bQzonePublished = true;
						if (bNeedWeixin)
							FlauntToWeiXin();
						listener.onFlauntQzoneFinished();
					}

					public void onError(UiError e) {
						bQzonePublished = true;
						if (bNeedWeixin)
							FlauntToWeiXin();
						listener.onFlauntQzoneError(e.errorMessage);
					}

					public void onCancel() {
						bQzonePublished = true;
						if (bNeedWeixin)
							FlauntToWeiXin();
						listener.onFlauntQzoneCanceled();
					}

				});
			}
		}).start();
	}

	private void FlauntQQWeibo() {
		Tencent t = AppContext.getInstance().getTencent();
		// An invalid session counts as finished with an error, so isFlauntFinished can still reach
		// true.
		if (!t.isSessionValid()) {
			LogUtils.LogdTest("Session invalid");
			bQQWeiboPublished = true;
			listener.onFlauntQQWeiboError("Session invalid");
		} else {
			if (!bQQWeiboPublished) {
				LogUtils.LogdTest("FlauntQQWeibo");

				Bundle bundle = new Bundle();
				bundle.putString("format", "json");
				bundle.putString("content", getQQWeiboAppendix());

				// The kept bitmap is re-encoded as a JPEG at quality 70 and sent as raw bytes,
				// instead of reading the quality-100 file at strFile.
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bmpAct.compress(Bitmap.CompressFormat.JPEG, 70, baos);
				byte[] buff = baos.toByteArray();

				bundle.putByteArray("pic", buff);

				// The result comes back asynchronously to BaseApiListener, which sets
				// bQQWeiboPublished.
				t.requestAsync("t/add_pic_t", bundle, "POST",
						new BaseApiListener("add_pic_t", false), null);

				listener.onFlauntQQWeiboStart("正在发布QQ微博...");
			}
		}
	}

	private void FlauntSinaWeibo() {
		// The start message is sent after the asynchronous request is issued, and each of the
		// three outcomes marks Sina published.
		String strContent = getSinaWeiboAppendix();
		SinaWeiboHelper.shareImageMessage(actMain, strContent, strFile,
				new RequestListener() {

					@Override
					public void onIOException(IOException arg0) {
						bSinaWeiboPublished = true;
						listener.onFlauntSinaWeiboError(arg0.getMessage());
					}

					@Override
					public void onError(WeiboException arg0) {
						bSinaWeiboPublished = true;
						listener.onFlauntSinaWeiboError(arg0.getMessage());
					}

					@Override
					public void onComplete(String arg0) {
						bSinaWeiboPublished = true;
						listener.onFlauntSinaWeiboFinished();
					}

				});
		listener.onFlauntSinaWeiboStart("正在发布新浪微博...");
	}

	/**
	 * Handles the QQ Weibo post result; every error callback marks QQ Weibo published and passes
	 * on the exception message.
	 */
	private class BaseApiListener implements IRequestListener {
		private String mScope = "all";
		private Boolean mNeedReAuth = false;

		public BaseApiListener(String scope, boolean needReAuth) {
			mScope = scope;
			mNeedReAuth = needReAuth;
		}

		@Override
		public void onComplete(final JSONObject response, Object state) {
			doComplete(response, state);
		}

		/**
		 * A ret of 0 reports success, and 1 to 7 map to fixed Chinese error texts. Any other value
		 * sets the flag but makes no listener call. A response without "ret" throws before the
		 * flag is set, so the flag stays false.
		 */
		protected void doComplete(JSONObject response, Object state) {
			try {
				int ret = response.getInt("ret");
				bQQWeiboPublished = true;
				switch (ret) {
				case 0:
					listener.onFlauntQQWeiboFinished();
					break;
				case 1:
					listener.onFlauntQQWeiboError("参数错误");
					break;
				case 2:
					listener.onFlauntQQWeiboError("频率受限");
					break;
				case 3:
					listener.onFlauntQQWeiboError("鉴权失败");
					break;
				case 4:
					listener.onFlauntQQWeiboError("服务器内部错误");
					break;
				case 5:
					listener.onFlauntQQWeiboError("用户误操作");
					break;
				case 6:
					listener.onFlauntQQWeiboError("该账号未开通微博");
					break;
				case 7:
					listener.onFlauntQQWeiboError("用户未实名认证");
					break;
				default:
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onIOException(final IOException e, Object state) {
			bQQWeiboPublished = true;
			listener.onFlauntQQWeiboError(e.getMessage());
		}

		@Override
		public void onMalformedURLException(final MalformedURLException e,
				Object state) {
			bQQWeiboPublished = true;
			listener.onFlauntQQWeiboError(e.getMessage());
		}

		@Override
		public void onJSONException(final JSONException e, Object state) {
			bQQWeiboPublished = true;
			listener.onFlauntQQWeiboError(e.getMessage());
		}

		@Override
		public void onConnectTimeoutException(
				final ConnectTimeoutException e, Object state) {
			bQQWeiboPublished = true;
			listener.onFlauntQQWeiboError(e.getMessage());
		}

		@Override
		public void onSocketTimeoutException(final SocketTimeoutException e,
				Object state) {
			bQQWeiboPublished = true;
			listener.onFlauntQQWeiboError(e.getMessage());
		}

		@Override
		public void onUnknowException(Exception e, Object state) {
			bQQWeiboPublished = true;
			listener.onFlauntQQWeiboError(e.getMessage());
		}

		@Override
		public void onHttpStatusException(HttpStatusException e, Object state) {
			bQQWeiboPublished = true;
			listener.onFlauntQQWeiboError(e.getMessage());
		}

		@Override
		public void onNetworkUnavailableException(
				NetworkUnavailableException e, Object state) {
			bQQWeiboPublished = true;
			listener.onFlauntQQWeiboError(e.getMessage());
		}
	}

	/**
	 * Implemented by the caller to receive per-platform start, finish, error and cancel events,
	 * plus an overall cancel.
	 */
	public interface OnFlauntStateProcessor {
		void onFlauntQQWeiboStart(String msg);

		void onFlauntQQWeiboFinished();

		void onFlauntQQWeiboError(String msg);

		void onFlauntQQWeiboCanceled();

		void onFlauntSinaWeiboStart(String msg);

		void onFlauntSinaWeiboFinished();

		void onFlauntSinaWeiboError(String msg);

		void onFlauntSinaWeiboCanceled();

		void onFlauntQzoneStart(String msg);

		void onFlauntQzoneFinished();

		void onFlauntQzoneError(String msg);

		void onFlauntQzoneCanceled();

		void onFlauntFinished();

		void onFlauntCanceled();
	}
}
