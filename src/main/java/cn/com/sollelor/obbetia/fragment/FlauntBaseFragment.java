/*
 * Shares the current screen and a pair of sentences (Chinese and English) to the social platforms
 * switched on in the app config. executeFlaunt checks login and network, saves a screenshot to a
 * shared file and calls FlauntToStudyFeed, which uploads it with a platform bitmask and reports
 * the outcome as fragment message 1101 or 1102. flauntToSNS then posts to QQ Weibo and Sina Weibo,
 * and to either Qzone or WeChat. Qzone relies on the image and target URLs that the upload stored.
 * The per-platform published flags are shared state: callbacks set them, and executeFlaunt
 * compares them with the config switches to decide whether anything is left to publish.
 */
package cn.com.sollelor.obbetia.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.com.sollelor.obbetia.activity.FlauntCommonTabActivity;
import cn.com.sollelor.obbetia.activity.UserLoginActivity;
import cn.com.sollelor.obbetia.api.QQWeiboHelper;
import cn.com.sollelor.obbetia.api.SinaWeiboHelper;
import cn.com.sollelor.obbetia.app.AppContext;
import cn.com.sollelor.obbetia.app.ConfigHelper;
import cn.com.sollelor.obbetia.result.ImageRsp;
import cn.com.sollelor.obbetia.update.ImageUpdateManager;
import cn.com.sollelor.obbetia.utils.AppHelper;
import cn.com.sollelor.obbetia.utils.BitmapUtils;
import cn.com.sollelor.obbetia.utils.FileUtils;
import cn.com.sollelor.obbetia.utils.LogUtils;
import cn.com.sollelor.obbetia.utils.ScreenShotUtil;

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

public class FlauntBaseFragment extends BaseFragment {

    public BitmapUtils		mBitmapUtils = new BitmapUtils();
    private boolean 		hasTopMeasured = false;	
    /**
     * Set in onAttach by casting the host activity, so the host must be a FlauntCommonTabActivity.
     * It supplies the @-mention lists for the captions and the isWxShare flag.
     */
    protected FlauntCommonTabActivity mTabActivty;
    /**
     * executeFlaunt compares each published flag with its FLAUNT_* config switch. When all four
     * match, it reports that publishing is finished and closes the host.
     */
    protected boolean       bQQWeiboPublished = false;
    protected boolean       bSinaWeiboPublished = false;
    protected boolean       bQzonePublished = false;
    protected boolean       bWeixinPublished = false;
    /**
     * Both sentences start empty. They are sent with the upload and used in every caption and
     * share bundle.
     */
    protected String		flaunt_sentence_en = "";
    protected String		flaunt_sentence_cn = "";
    /**
     * ORed with 1 to form the "cflag" value in the Qzone share bundle.
     */
    private int				mExtarFlag = 0;
    /**
     * Each platform has its own bit, so summing them in FlauntToStudyFeed gives the same result as
     * a bitwise OR. For example, Sina plus Qzone gives 0x01 + 0x04 = 5.
     */
    private int				nSignSina = 0x01;
    private int				nSignQQweibo = 0x02;
    private int				nSignQzone = 0x04;
    private int				nSignWeixin = 0x08;
    /**
     * Both URLs are filled only from a successful upload response. FlauntToQZone shares only when
     * both are non-empty.
     */
    private String			strQQImageUrl = "";
    private String			strTargetUrl = "";

    // Error 1000 to 1099
	public static final int ERROR_LOAD_INFO 						= 1001;
	/**
	 * Codes 1002 and 1003 report QQ Weibo results, and 1004 to 1006 report the Qzone share
	 * listener's outcome. Upload results use the literal codes 1101 and 1102, and Sina success
	 * uses 110.
	 */
	public static final int ERROR_PUBLISH_QQ_FAILED 				= 1002;
	public static final int ERROR_PUBLISH_QQ_SUCCESS 				= 1003;
	public static final int ERROR_PUBLISH_QZONE_SUCCESS 			= 1004;
	public static final int ERROR_PUBLISH_QZONE_CANCEL 				= 1005;
	public static final int ERROR_PUBLISH_QZONE_ERROR 				= 1006;

	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the fragment is attached to any other activity
        // type.
        mTabActivty = (FlauntCommonTabActivity) activity;
    }
    @Override
	protected View onCreateContentView(LayoutInflater inflater,
			ViewGroup container) {
		// This fragment builds no content view of its own.
		return null;
	}


	protected void executeFlaunt(){
		// A stored user id of "0" (the default) or an empty id counts as not logged in.
		String userid = ConfigHelper.getAppConfig(AppContext.getInstance()).get(
				"official_user_id", "0");
		if( "0".equals(userid) || "".equals(userid) ) {
			AlertDialog.Builder alert = new AlertDialog.Builder(mHostActivity);

			alert.setTitle("未登录用户");
			alert.setMessage("你还未登录，或未注册。登录后方可炫耀成绩");
			alert.setPositiveButton("登录/注册", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
					Intent intent = new Intent(mHostActivity,UserLoginActivity.class);
					// Opens the login screen with request code 65.
					startActivityForResult(intent, 65);
				}
			});
			alert.setNegativeButton("退出炫耀", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					// Declining to log in closes the host activity.
					mHostActivity.finish();
				}
			});
			
			alert.create().show();
			return;
		}
		
		boolean bConnected = AppHelper.isNetworkConnected(mHostActivity);
		
		// With no network, the method only shows a toast and saves no screenshot.
		if( !bConnected ) {
			Toast.makeText(mHostActivity, "网络未连接，无法炫耀，请连接网络后重试.", Toast.LENGTH_SHORT).show();
		}
		else {
			boolean bNeedQQWeibo = mConfigHelper.getBoolean("FLAUNT_QQ_WEIBO", false);
			boolean bNeedQzone = mConfigHelper.getBoolean("FLAUNT_QZONE", false);
			boolean bNeedSinaWeibo = mConfigHelper.getBoolean("FLAUNT_SINA_WEIBO", false);
			boolean bNeedWxImage = mConfigHelper.getBoolean("FLAUNT_WEIXIN_IMAGE", false);
			if( !bNeedQQWeibo && !bNeedSinaWeibo && !bNeedQzone && !bNeedWxImage) {
				Toast.makeText(mHostActivity, "你没有设置需要发布的平台，请点右下角设置按钮，重设之后，才能进行炫耀", Toast.LENGTH_SHORT).show();
			}
			else if( bNeedQQWeibo != bQQWeiboPublished  || bNeedSinaWeibo != bSinaWeiboPublished || 
					 bNeedQzone != bQzonePublished || bNeedWxImage != bWeixinPublished	) {
				LogUtils.LogdTest("need QQ:" + bNeedQQWeibo + " need Sina:" + bNeedSinaWeibo);
				// The screenshot is scaled to 720 and written at JPEG quality 100 to wxtest.jpg.
				// FlauntToStudyFeed uploads that same path and FlauntToWeiXin shares it, so it
				// must be written before either runs.
				Bitmap bmFull = ScreenShotUtil.takeScreenShot(mHostActivity);
				Bitmap bmResize = ScreenShotUtil.scaleBitmap(bmFull, 720);
				String strFile = FileUtils.getShareImagePath()+"wxtest"+".jpg";
				ScreenShotUtil.savePic(bmResize, strFile, Bitmap.CompressFormat.JPEG, 100);
				// The upload callback in FlauntToStudyFeed dismisses this progress dialog on every
				// path.
				this.showInProgress("正在发布到朋友圈", "数据上传中,请稍候...", false, false);
				FlauntToStudyFeed();
			}
			else {
				Toast.makeText(mHostActivity, "已发布完成", Toast.LENGTH_SHORT).show();
				mHostActivity.finish();
			}
		}
		
	}
	
	/**
	 * QQ Weibo and Sina Weibo each also need a saved auth id, or they are skipped without any
	 * message. Qzone and WeChat are exclusive: if both are enabled, only Qzone is shared.
	 */
	protected void flauntToSNS(){
		
		String strSinaID = mConfigHelper.get("SINA_AUTH_ID", "");
		String strQQID = mConfigHelper.get("QQ_AUTH_ID", "");

		boolean bNeedQQWeibo = mConfigHelper.getBoolean("FLAUNT_QQ_WEIBO", false);
		boolean bNeedQzone = mConfigHelper.getBoolean("FLAUNT_QZONE", false);
		boolean bNeedSinaWeibo = mConfigHelper.getBoolean("FLAUNT_SINA_WEIBO", false);
		boolean bNeedWxImage = mConfigHelper.getBoolean("FLAUNT_WEIXIN_IMAGE", false);
	
		LogUtils.LogdTest("Sina ID:"+strSinaID+" need sina:" + bNeedSinaWeibo);

		if( !strQQID.equals("") && bNeedQQWeibo ) {
			LogUtils.LogdTest("FlauntQQWeibo");
			FlauntQQWeibo();
		}
		
		if( !strSinaID.equals("") && bNeedSinaWeibo ) {
			FlauntSinaWeibo();
		}
		
		if( bNeedQzone ) {
			LogUtils.LogdTest("FlauntToQZone");
			FlauntToQZone();
		}
		else if( bNeedWxImage ){
			LogUtils.LogdTest("FlauntToWeiXin");
			FlauntToWeiXin();
		}
	}
	
	/**
	 * Builds the platform mask from the config switches. For example, Sina, QQ Weibo and WeChat
	 * give 1 + 2 + 8 = 11. It then uploads the saved screenshot and both sentences.
	 */
	private void FlauntToStudyFeed(){
		
		int nFullSign = 0;
		boolean bNeedQQWeibo = mConfigHelper.getBoolean("FLAUNT_QQ_WEIBO", false);
		boolean bNeedQzone = mConfigHelper.getBoolean("FLAUNT_QZONE", false);
		boolean bNeedSinaWeibo = mConfigHelper.getBoolean("FLAUNT_SINA_WEIBO", false);
		boolean bNeedWxImage = mConfigHelper.getBoolean("FLAUNT_WEIXIN_IMAGE", false);

		if( bNeedSinaWeibo ) {
			nFullSign += nSignSina;
		}
		
		if( bNeedQQWeibo ) {
			nFullSign += nSignQQweibo;
		}
		
		if( bNeedQzone ) {
			nFullSign += nSignQzone;
		}
		
		if( bNeedWxImage ){
			nFullSign += nSignWeixin;
		}
		
		
		String strFile = FileUtils.getShareImagePath()+"wxtest"+".jpg";
		
		ImageUpdateManager imageUpdateManager = new ImageUpdateManager(mHostActivity);
		imageUpdateManager.update(true,"flaunt_image",nFullSign,flaunt_sentence_en,flaunt_sentence_cn, strFile, new ImageUpdateManager.ImageListener() {
		            @Override
		            public void complete(ImageRsp imageRsp) {
		    			// A null response marks Qzone as published so FlauntToQZone skips it, then
		    			// sends 1102.
		    			if( null == imageRsp ) {
			    			Toast.makeText(mHostActivity, "上传图像出错, 此次炫耀无法发布到学习圈与Qzone, 还请谅解", Toast.LENGTH_SHORT).show();
			            	bQzonePublished = true;
			    			sendFragmentEmptyMessage(1102);
			    			cancelInProgress();
		    			}
		    			else {
		    				// On res 0, both URLs are stored. If either is empty, this takes the
		    				// same path as a null response and returns early.
		    				if( imageRsp.getRes() == 0 ) {
		    					strQQImageUrl = imageRsp.getImage_url();
		    					strTargetUrl = imageRsp.getTarget_url();
		    					
		    					if( strQQImageUrl.equals("") || strTargetUrl.equals("") ) {
		    			    		Toast.makeText(mHostActivity, "上传图像出错, 此次炫耀无法发布到学习圈与Qzone, 还请谅解", Toast.LENGTH_SHORT).show();
			    			    	bQzonePublished = true;
			    			    	sendFragmentEmptyMessage(1102);
		    						cancelInProgress();
		    						return;
		    					}
		    				}
		    				// A non-zero res also reaches this line with 1101, leaving the URLs
		    				// unchanged. Qzone then shares only if an earlier upload had already
		    				// set them.
		    				sendFragmentEmptyMessage(1101);
		    				cancelInProgress();
		    			}
		            }
		});
	}
	
	
	@Override
	protected void handleFragmentMessage(Message msg) {
		super.handleFragmentMessage(msg);
		
		int what = msg.what;
	}
	
	protected void FlauntToWeiXin(){
		// The tab activity's isWxShare flag is set before handing the saved screenshot and caption
		// to WeChat Timeline.
		mTabActivty.isWxShare = true;
		String strFile = FileUtils.getShareImagePath()+"wxtest"+".jpg";		
		String strDesc = flaunt_sentence_cn + " " + flaunt_sentence_en + " http://www.learning-site.example";
						
		File file = new File(strFile);	        
		QQWeiboHelper.shareToWxTimelineByIntent(mHostActivity, file, strDesc);
	}
	
	
	private void FlauntToQZone(){
    	
		// Skipped once Qzone is marked published, including when the image upload failed. Any
		// exception while building or starting the share is caught and dropped.
		if( !bQzonePublished ) {
			try {
				LogUtils.LogdTest("QQ Image:"+strQQImageUrl+" TargetUrl:"+strTargetUrl);

				if (!strQQImageUrl.equals("") && !strTargetUrl.equals("")) {
					Toast.makeText(mHostActivity, "上传图像完成，准备跳转到QQ界面，请稍候...",
							Toast.LENGTH_SHORT).show();

					Bundle params = new Bundle();

					params.putString("imageUrl",
							strQQImageUrl);
					params.putString("appName", "开屏英语");
					params.putString("title",
							flaunt_sentence_en);
					params.putString("summary",
							flaunt_sentence_cn);
					params.putInt("req_type",
							1);
					params.putString("targetUrl",
							strTargetUrl);
					params.putInt(
							"cflag",
							mExtarFlag
									| 1);
					// The bundle carries the uploaded image URL, both sentences and the target
					// URL. The share itself starts on a background thread.
					doShareToQQ(params);
				}
			} catch (Exception e) {

			}
		}
	}
	
	private void FlauntQQWeibo(){
    	
    	LogUtils.LogdTest("postQQWeibo");
    	                    
        Tencent t = AppContext.getInstance().getTencent();
        // An invalid session still marks QQ Weibo as published, then reports
        // ERROR_PUBLISH_QQ_FAILED with the reason as the message object.
        if (!t.isSessionValid()) {
        	LogUtils.LogdTest("Session invalid");
        	bQQWeiboPublished = true;
        	Message msg = new Message();
        	msg.what = ERROR_PUBLISH_QQ_FAILED;
        	msg.obj = "Session invalid";
        	sendFragmentMessage(msg);
        }
        else {
        	
			if( !bQQWeiboPublished ) {
				Bundle bundle = new Bundle();
				bundle.putString("format", "json");
				// The post content comes from getQQWeiboAppendix. The picture is a fresh
				// screenshot scaled to 720 and compressed as JPEG at quality 70 into a byte array.
				bundle.putString("content", getQQWeiboAppendix());
				                
				Bitmap bitmap = ScreenShotUtil.takeScreenShot(mHostActivity);
				Bitmap bmResize = ScreenShotUtil.scaleBitmap(bitmap, 720);
                
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bmResize.compress(Bitmap.CompressFormat.JPEG, 70, baos);
				byte[] buff = baos.toByteArray();
				            
				bundle.putByteArray("pic", buff);
				            
				// Sends an async POST to the t/add_pic_t endpoint. BaseApiListener handles the
				// result and dismisses the progress dialog that follows.
				t.requestAsync("t/add_pic_t", bundle, "POST", new BaseApiListener("add_pic_t", false), null);
				showInProgress("正在发布QQ微博...", true, true);
				// The full screenshot can be recycled here because its compressed bytes are
				// already in buff.
				bitmap.recycle();
	        }
        }
    }
	
	private void FlauntSinaWeibo(){
    	LogUtils.LogdTest("postSinaWeibo");
    	
    	// Uses a separate file at JPEG quality 70, so the wxtest.jpg used for the upload and
    	// WeChat is left untouched.
    	Bitmap bmFull = ScreenShotUtil.takeScreenShot(mHostActivity);
		Bitmap bmResize = ScreenShotUtil.scaleBitmap(bmFull, 720);
		String strContent = getSinaWeiboAppendix();
		String strFile = FileUtils.getShareImagePath()+"sina_weibo_img"+".jpg";
		ScreenShotUtil.savePic(bmResize, strFile, Bitmap.CompressFormat.JPEG, 70);
    	
		SinaWeiboHelper.shareImageMessage(mHostActivity, strContent, strFile, new RequestListener() {
			
			@Override
			public void onIOException(IOException arg0) {
				// On an IO or Weibo error, the method only dismisses the dialog.
				// bSinaWeiboPublished stays false, so executeFlaunt still treats Sina as pending.
				cancelInProgress();
			}
			
			@Override
			public void onError(WeiboException arg0) {
				cancelInProgress();
			}
			
			@Override
			public void onComplete(String arg0) {
				cancelInProgress();
				// Only a completed request marks Sina as published and sends message 110.
				bSinaWeiboPublished = true;
				sendFragmentEmptyMessage(110);
			}
		});
		showInProgress("正在发布新浪微博...", true, true);
    }
    
	// Shares to QQ on a background thread
	private void doShareToQQ(final Bundle params) {
		// A new Tencent instance is created for each share. The listener maps error, cancel and
		// complete to codes 1006, 1005 and 1004.
		final Tencent tencent = Tencent.createInstance(
				"YOUR_QQ_APP_ID", mHostActivity);
		new Thread(new Runnable() {
			@Override
			public void run() {
				tencent.shareToQQ(mHostActivity, params, new IUiListener() {

							@Override
							public void onError(final UiError e) {
								LogUtils.LogdTest("sendFragmentEmptyMessage(ERROR_PUBLISH_QZONE_ERROR);");
								sendFragmentEmptyMessage(ERROR_PUBLISH_QZONE_ERROR);
							}

							@Override
							public void onCancel() {
								LogUtils.LogdTest("sendFragmentEmptyMessage(ERROR_PUBLISH_QZONE_CANCEL);");
								sendFragmentEmptyMessage(ERROR_PUBLISH_QZONE_CANCEL);
							}

							@Override
							public void onComplete(JSONObject response) {
								LogUtils.LogdTest("sendFragmentEmptyMessage(ERROR_PUBLISH_QZONE_SUCCESS);");
								sendFragmentEmptyMessage(ERROR_PUBLISH_QZONE_SUCCESS);
							}
						});
			}
		}).start();
	}
    
    
    /**
	 * 自定义API请求回调监听器
	 */
	private class BaseApiListener implements IRequestListener {

		private String mScope = "all";
		private Boolean mNeedReAuth = false;

		public BaseApiListener(String scope, boolean needReAuth) {
			mScope = scope;
			mNeedReAuth = needReAuth;
		}

		@Override
		public void onComplete(JSONObject response, Object state) {
			// The progress dialog is dismissed before the response is parsed, so it closes even if
			// parsing fails.
			cancelInProgress();
			doComplete(response, state);
		}

		protected void doComplete(JSONObject response, Object state) {
			/**
			 * ret 0 means success; 1 to 7 are reported as
			 * ERROR_PUBLISH_QQ_FAILED with the reason as message object.
			 */
			try {
				// A response without "ret" throws JSONException, which is only printed, and
				// bQQWeiboPublished stays false.
				int ret = response.getInt("ret");

				// The flag is set for any ret value. A ret outside 0 to 7 sends no message at all.
				bQQWeiboPublished = true;
				// The obtained Message is filled in and sent only in the failure cases. Success
				// uses an empty message instead.
				Message msg = Message.obtain();
				switch (ret) {
				case 0:
					sendFragmentEmptyMessage(ERROR_PUBLISH_QQ_SUCCESS);
					break;
				case 1:
					msg.what = ERROR_PUBLISH_QQ_FAILED;
					msg.obj = "参数错误";
					sendFragmentMessage(msg);
					break;
				case 2:
					msg.what = ERROR_PUBLISH_QQ_FAILED;
					msg.obj = "频率受限";
					sendFragmentMessage(msg);
					break;
				case 3:
					msg.what = ERROR_PUBLISH_QQ_FAILED;
					msg.obj = "鉴权失败";
					sendFragmentMessage(msg);
					break;
				case 4:
					msg.what = ERROR_PUBLISH_QQ_FAILED;
					msg.obj = "服务器内部错误";
					sendFragmentMessage(msg);
					break;
				case 5:
					msg.what = ERROR_PUBLISH_QQ_FAILED;
					msg.obj = "用户误操作";
					sendFragmentMessage(msg);
					break;
				case 6:
					msg.what = ERROR_PUBLISH_QQ_FAILED;
					msg.obj = "该账号未开通微博";
					sendFragmentMessage(msg);
					break;
				case 7:
					msg.what = ERROR_PUBLISH_QQ_FAILED;
					msg.obj = "用户未实名认证";
					sendFragmentMessage(msg);
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onIOException(final IOException e, Object state) {
			// Every transport and parse failure callback only dismisses the dialog and leaves
			// bQQWeiboPublished false, so the post counts as pending again.
			cancelInProgress();
		}

		@Override
		public void onMalformedURLException(final MalformedURLException e,
				Object state) {
			cancelInProgress();
		}

		@Override
		public void onJSONException(final JSONException e, Object state) {
			cancelInProgress();
		}

		@Override
		public void onConnectTimeoutException(ConnectTimeoutException e,
				Object arg1) {
			cancelInProgress();
		}

		@Override
		public void onSocketTimeoutException(SocketTimeoutException e,
				Object arg1) {
			cancelInProgress();
		}

		@Override
		public void onUnknowException(Exception e, Object arg1) {
			cancelInProgress();
		}

		@Override
		public void onHttpStatusException(HttpStatusException e, Object arg1) {
			cancelInProgress();
		}

		@Override
		public void onNetworkUnavailableException(NetworkUnavailableException e,
				Object arg1) {
			cancelInProgress();
		}
	}

	private String getQQWeiboAppendix() {
		String strName = "";
		String strAppendix = flaunt_sentence_cn;
		String strAt = "";
		boolean bCEWeibo = false;

		strName = mConfigHelper.get("QQ_AUTH_NICKNAME", "");

		for (int i = 0; i < mTabActivty.listAtQQ.size(); i++) {
			String strAtNode = mTabActivty.listAtQQ.get(i);

			LogUtils.LogdTest("QQ at node:" + strAtNode);

			// The user's own nickname is never mentioned.
			if (!strAtNode.equals(strName)) {
				// A case-insensitive match in the mention list sets bCEWeibo. That entry is
				// already in strAt, so @Studyaccount is not appended a second time.
				if( strAtNode.toLowerCase().equals("studyaccount") ) {
					bCEWeibo = true;
				}
				strAt = strAt + " @" + strAtNode + " ";
			}
		}

		// The extra @Studyaccount is also left out when the logged-in nickname itself matches,
		// ignoring case.
		if( strName.toLowerCase().equals("studyaccount") || bCEWeibo ) {
			strAppendix = strAppendix
				+ " "
				+ flaunt_sentence_en
				+ strAt
				+ " http://www.learning-site.example";
		}
		else {
			strAppendix = strAppendix
					+ " "
					+ flaunt_sentence_en
					+ strAt
					+ " @Studyaccount http://www.learning-site.example";
		}

		return strAppendix;
	}
	
	/**
	 * Builds the Sina caption the same way as the QQ one, with the same sentence, mention and link
	 * order.
	 */
	private String getSinaWeiboAppendix() {
    	
    	String strName = "";
    	String strAppendix = flaunt_sentence_cn; 
    	String strAt = "";
    	
    	strName = mConfigHelper.get("SINA_AUTH_NICKNAME", "");
    	    	
    	for(int i=0;i < mTabActivty.listAtSina.size();i++){
    		String strAtNode = mTabActivty.listAtSina.get(i);
    		
    		LogUtils.LogdTest(strAtNode);
    		
    		// Mentions that match the user's nickname are dropped.
    		if( !strAtNode.equals(strName)) {
    			strAt = strAt+" @"+strAtNode+" ";
    		}
    	}
    	
    	// Unlike the QQ caption, only the logged-in nickname is checked for studyaccount, so a
    	// matching mention-list entry still gets an extra @Studyaccount appended.
    	if( strName.toLowerCase().equals("studyaccount") ) {
    		strAppendix = strAppendix + " " + flaunt_sentence_en +  strAt+ " http://www.learning-site.example";
    	}
    	else {
    		strAppendix = strAppendix + " " + flaunt_sentence_en +  strAt + " @Studyaccount http://www.learning-site.example";
    	}
    	
    	return strAppendix;
    }
}
