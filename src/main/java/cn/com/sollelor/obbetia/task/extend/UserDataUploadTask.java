/*
 * Uploads pending local user data (badges, vocab importance, scores, train records) batch by batch
 * until the database returns an empty batch. Each pass asks CeUserDataDBUtils for a batch and
 * posts it. After a zero res the batch goes to successUserDataUploadReq. On every failure path,
 * including exceptions, it goes to resetUserDataUploadReq before the loop stops. Errors are shown
 * as toasts through the handler, and the task always returns null.
 */
package cn.com.sollelor.obbetia.task.extend;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import cn.com.sollelor.obbetia.app.AppContext;
import cn.com.sollelor.obbetia.app.ConfigHelper;
import cn.com.sollelor.obbetia.bean.URLs;
import cn.com.sollelor.obbetia.db.extend.utils.CeUserDataDBUtils;
import cn.com.sollelor.obbetia.db.sync.UserDataUploadReq;
import cn.com.sollelor.obbetia.db.sync.UserDataUploadRsp;
import cn.com.sollelor.obbetia.task.CommonTask;
import cn.com.sollelor.obbetia.task.IResultCallback;
import cn.com.sollelor.obbetia.task.TaskMark;
import cn.com.sollelor.obbetia.utils.AppHelper;
import cn.com.sollelor.obbetia.utils.HttpToolKit;
import cn.com.sollelor.obbetia.utils.JsonUtils;
import cn.com.sollelor.obbetia.utils.LogUtils;

public class UserDataUploadTask extends CommonTask<UserDataUploadRsp> {

	private static final int NET_WORK_ERROR = 11;
	private static final int REQ_ERROR = 12;

	/**
	 * Passed unchanged to getUserDataUploadReq on every pass to choose which records make up the
	 * batch.
	 */
	private boolean isToday;



	public UserDataUploadTask(Context target, IResultCallback callback,boolean isToday) {
		 super(target, TaskMark.USER_DATA_UPLOAD_MARK, callback,
				 UserDataUploadRsp.class);
		this.isToday = isToday;
	}
	
	private void showToast(String text){
		 Context context = mTarget.get();
	        if (context != null) {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	        }
	}
	
	/**
	 * Bound to the Looper of the thread that constructs the task, so the toasts are not shown from
	 * the background thread.
	 */
	private Handler handler =new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case NET_WORK_ERROR:
				showToast("亲，您的网络不给力！");
				break;
			case REQ_ERROR:
				showToast("请求服务器出错！");
				break;
			}
		}
	};
	
	private void sendMsg(int which){
		handler.obtainMessage(which).sendToTarget();
	}
	

	@Override
	protected UserDataUploadRsp doInBackground(Context target, String... params) {
		String userid = ConfigHelper.getAppConfig(AppContext.getInstance()).get("official_user_id", "0");
		if (!"0".equals(userid)) {
			// The device id is read once and reused for every batch.
			String deviceId =AppHelper.getDeviceId(AppContext.getInstance());
			boolean isupdate = true;
			// isupdate is never set to false, so a successful upload always goes on to request the
			// next batch. The loop ends only on an empty batch, a failed request or an exception.
			while (true) {
				UserDataUploadReq uploadReq = null;
				UserDataUploadRsp rsp = null;
				try {
					uploadReq= 	CeUserDataDBUtils.getUserDataUploadReq(userid, deviceId, isToday);
					
					// All four lists must be non-null here. A batch with no rows in any list stops
					// without a request, which is also the normal exit after the last upload.
					if (uploadReq.getUser_badges().size()<= 0&&uploadReq.getImportance_infos().size()<=0&&uploadReq.getScores().size()<=0&&uploadReq.getTrain_records().size()<=0) {
						LogUtils.printLogi_WEB_HQX(UserDataUploadTask.class, "不需要同步上传信息...");
						break;
					}
					String req = JsonUtils.toJson(uploadReq);
					LogUtils.printLogi_WEB_HQX(UserDataUploadTask.class, req);
					String response = HttpToolKit.post2(
							URLs.getUrlUserDataUpload(), req);
					if (!TextUtils.isEmpty(response)) {
						rsp = JsonUtils.getResult(response,
								UserDataUploadRsp.class);
					}
					// An empty response body or a null parse result both count as a network
					// failure.
					if (rsp == null) {
						//请求服务器异常，稍后再来同步上传数据
						CeUserDataDBUtils.resetUserDataUploadReq(uploadReq);
						sendMsg(NET_WORK_ERROR);
						break;
					}

					if (rsp.getRes() != 0) {
						//请求服务器异常，稍后再来同步上传数据
						CeUserDataDBUtils.resetUserDataUploadReq(uploadReq);
						sendMsg(REQ_ERROR);
						break;
					}
					//请求服务器成功，清除数据库相应记录
					CeUserDataDBUtils.successUserDataUploadReq(uploadReq,userid);
					if(!isupdate){
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
					//请求服务器异常，稍后再来同步上传数据
					CeUserDataDBUtils.resetUserDataUploadReq(uploadReq);
					handleException();
					break;
				}
			}
		}
		return null;
	}

	@Override
	protected void handleException() {
		super.handleException();
	}
	
	
	

}
