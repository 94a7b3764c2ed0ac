/*
 * Routes app and system broadcasts, chosen by action string, to background work. That work covers
 * syncing changed settings, refreshing config and resources when connectivity changes, uploading
 * records and scores, pulling all user data, and refilling the AppContext lists of preloaded
 * questions and review questions. Each refill method starts one worker thread that pulls
 * selections from CeQuestionUtils until its list holds ten items. Both share a static counter, so
 * only one refill thread of either kind runs at a time. Network work is handed to tasks, managers
 * and services, which reach the Context through mContext.
 */
package cn.com.sollelor.obbetia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.com.sollelor.obbetia.app.AppContext;
import cn.com.sollelor.obbetia.app.ConfigHelper;
import cn.com.sollelor.obbetia.bean.URLs;
import cn.com.sollelor.obbetia.db.extend.utils.CeQuestionUtils;
import cn.com.sollelor.obbetia.question.QuestionBase;
import cn.com.sollelor.obbetia.qzelibrary.UploadService;
import cn.com.sollelor.obbetia.qzelibrary.task.extend.DocumentFetchTask;
import cn.com.sollelor.obbetia.result.Result;
import cn.com.sollelor.obbetia.service.ResourceDownloadService;
import cn.com.sollelor.obbetia.task.IResultCallback;
import cn.com.sollelor.obbetia.task.TaskMark;
import cn.com.sollelor.obbetia.task.extend.UserDataDownTask;
import cn.com.sollelor.obbetia.task.extend.UserDataUploadTask;
import cn.com.sollelor.obbetia.update.AutoDataUpdateService;
import cn.com.sollelor.obbetia.update.PkInfoUploadManager;
import cn.com.sollelor.obbetia.update.ResType;
import cn.com.sollelor.obbetia.update.ScoreUpdateManager;
import cn.com.sollelor.obbetia.update.SettingUpdateManager;
import cn.com.sollelor.obbetia.utils.AppHelper;
import cn.com.sollelor.obbetia.utils.HttpToolKit;
import cn.com.sollelor.obbetia.utils.LogUtils;
import cn.com.sollelor.obbetia.utils.NetUtil;

import org.json.JSONObject;

public class RecverDownload extends BroadcastReceiver {
	public static String TAG = "RecverDownload";
	/**
	 * Set at the start of every onReceive and read later by worker threads and callbacks, so it
	 * holds the Context of the most recent broadcast.
	 */
	public Context mContext = null;
	/**
	 * Count of running refill threads, shared by both reload methods. It is raised on the
	 * broadcast thread before a worker starts and lowered by the worker when its loop ends. While
	 * a question refill runs, a review refill request returns at once, and the reverse also holds.
	 */
	public static int nQstThread = 0;
	
	private void reloadQuestion(){
		// A size above 9 means the list already holds ten or more questions, so no thread is
		// started.
		if(AppContext.getInstance().lstPreLoadQuestion.size() > 9){
			LogUtils.LogeTest("RecverDownload Size full:" + AppContext.getInstance().lstPreLoadQuestion.size());
			return;
		}
		
		if(nQstThread > 0){
			LogUtils.LogmTest("Question Thread started");
			return;
		}
		
		nQstThread++;
		LogUtils.LogBind("Enter get Question Thread:" + nQstThread);
		new Thread(new Runnable() {
			public void run(){
				try{
					// Fills the list up to ten. Starting from 7 items, three passes add one
					// question each, and the loop ends when the size reaches 10.
					while(AppContext.getInstance().lstPreLoadQuestion.size() <= 9){
						LogUtils.LogdTest("prepare load quesiton");
						QuestionBase qb = CeQuestionUtils.getQuestionSelection();
						LogUtils.LogBind("Preload Question Size:" + AppContext.getInstance().lstPreLoadQuestion.size());
						// no question available yet: try again
						if(qb == null)continue;
						if(AppContext.getInstance().lstPreLoadQuestion.size() > 10){
							return;
						}
						AppContext.getInstance().lstPreLoadQuestion.add(qb);
						
						// The 100 ms pause follows only a successful add; a null selection loops
						// straight back without waiting.
						try{
							Thread.sleep(100);
						}catch(Exception e){
							e.printStackTrace();
						}
					} // end of while 
				}catch(Exception e){
					LogUtils.LogdTest(e.getMessage());
					e.printStackTrace();
				}
				// Reached after a normal exit or a caught exception, freeing the counter for the
				// next refill.
				nQstThread--;
				LogUtils.LogBind("Exit get Question Thread:" + nQstThread);
			}
		}).start();
	}
	
	private void reloadReviewQuestion(){
		// Works like reloadQuestion but fills lstPreLoadReview with review selections. Because it
		// shares nQstThread, a running question refill makes it return silently.
		if(AppContext.getInstance().lstPreLoadReview.size() > 9){
			LogUtils.LogeTest("RecverDownload Size full:" + AppContext.getInstance().lstPreLoadReview.size());
			return;
		}
		
		if(nQstThread > 0)return;
		
		nQstThread++;
		new Thread(new Runnable() {
			public void run(){
				try{
					while(AppContext.getInstance().lstPreLoadReview.size() <= 9){
						QuestionBase qb = CeQuestionUtils.getReviewQuestionSelection();
						// no question available yet: try again
						if(qb == null)continue;
						if(AppContext.getInstance().lstPreLoadReview.size() > 10){
							return;
						}
						AppContext.getInstance().lstPreLoadReview.add(qb);
						LogUtils.LogeTest("reloadReviewQuestion:" + AppContext.getInstance().lstPreLoadReview.size());
						
						try{
							Thread.sleep(100);
						}catch(Exception e){
							e.printStackTrace();
						}
					} // end of while 
				}catch(Exception e){
					LogUtils.LogdTest(e.getMessage());
					e.printStackTrace();
				}
				nQstThread--;
			}
		}).start();
	}
	
	@Override
	public void onReceive(final Context ctx, Intent in) {
		mContext = ctx;
		LogUtils.LogBind("intent recv:" + in.getAction());
		// Setting changes are pushed only with a network connection and only when
		// IS_SETTING_CHANGE is 1. The callback resets the flag to 0 whatever ResType comes back.
		if(in.getAction().equals("obbetia.user_setting.upload")){
			if(NetUtil.isNetworkConnected(ctx)){
				int nChange = ConfigHelper.getAppConfig(mContext).getInt(ConfigHelper.IS_SETTING_CHANGE, 0);
				if(nChange == 1){
					LogUtils.LogeTest("update user_setting");
					new SettingUpdateManager(mContext){
						@Override
						public void callbackResult(ResType result) {
							ConfigHelper.getAppConfig(RecverDownload.this.mContext).saveKey(ConfigHelper.IS_SETTING_CHANGE, 0);
						}
					}.update(true);
				}
			}
		}else if(in.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")){
			int nType = AppHelper.getConnectedType(mContext);
			LogUtils.LogeTest("RecverDownload onReceiver :" + in.getAction());
			LogUtils.LogeTest("nType = " + nType);
			// Every step in this branch runs only when getConnectedType returns something other
			// than -1.
			if(nType != -1){
				new Thread(new Runnable(){
					public void run(){
						try{
							// Sends the app version code to the app-config URL and reads
							// showExplain as a string. Only the exact strings "true" and "false"
							// change SHOW_EXPLAIN_FLAG; any other value leaves it as it was, and a
							// missing key or bad JSON is caught and printed.
							JSONObject json = new JSONObject();
							json.put("app_version", AppHelper.getVersionCode());
							String strUrl = URLs.getUrlAppConfig();
							String response = HttpToolKit.post2(strUrl, json);
							LogUtils.LogeTest("explain response:" + response);
							if(!TextUtils.isEmpty(response)){
								JSONObject objRsp = new JSONObject(response);
								String strShowFlag = objRsp.getString("showExplain");
								if(strShowFlag.equals("true")){
									ConfigHelper.getAppConfig(mContext).putObject("SHOW_EXPLAIN_FLAG", true, true);
								} else if(strShowFlag.equals("false")){
									ConfigHelper.getAppConfig(mContext).putObject("SHOW_EXPLAIN_FLAG", false, true);
								}
							}
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				}).start();
				
				LogUtils.LogeTest("RecverDownload onReceiver start");
				// The action is ResourceDownloadService's canonical name; the class is set too,
				// since Android 5 refuses implicit service intents.
				Intent inResDownLoad = new Intent(ResourceDownloadService.class.getCanonicalName());
				inResDownLoad.setClass(mContext, ResourceDownloadService.class);
				inResDownLoad.putExtra("download", "back_download");
				mContext.startService(inResDownLoad);
				
				LogUtils.LogBind("upload importance and record");
				// The record upload, setting sync, score and PK info updates, auto data update
				// service and document step are started in that order. Their results are ignored
				// through empty callbacks.
				new UserDataUploadTask(mContext, new IResultCallback() {
	
				@Override
				public void onPrepareTask(TaskMark taskMark) {
				}
				
				@Override
				public void onPostResult(TaskMark taskMark, Result result) {
				}
	
				}, false).request();
				
				// The same setting sync as the obbetia.user_setting.upload action, gated here by
				// the connection-type check instead of isNetworkConnected.
				int nChange = ConfigHelper.getAppConfig(mContext).getInt(ConfigHelper.IS_SETTING_CHANGE, 0);
				if(nChange == 1){
					new SettingUpdateManager(mContext){
						@Override
						public void callbackResult(ResType result) {
							ConfigHelper.getAppConfig(RecverDownload.this.mContext).saveKey(ConfigHelper.IS_SETTING_CHANGE, 0);
						}
					}.update(true);
				}
				
				ScoreUpdateManager scoreUpdate = new ScoreUpdateManager(mContext){
					@Override
					public void callbackResult(ResType result) {}
				};scoreUpdate.update(true);
				
				PkInfoUploadManager infoUpdate = new PkInfoUploadManager(mContext){
					@Override
					public void callbackResult(ResType result) {}
				};infoUpdate.update(true);
				
				AutoDataUpdateService.startService(mContext);
				
				doUploadDocInfo();
			}
		
		}else if(in.getAction().equals("obbetia.record.sync")){
			LogUtils.LogdTest(in.getAction() + " received");
			// A lighter sync than the connectivity branch: only the record upload and the score
			// update run, and only while a network is connected.
			if(AppHelper.isNetworkConnected(mContext)){
				new UserDataUploadTask(mContext, new IResultCallback() {
					@Override
					public void onPrepareTask(TaskMark taskMark) {}
					@Override
					public void onPostResult(TaskMark taskMark, Result result) {}
				}, false).request();
				
				ScoreUpdateManager scoreUpdate = new ScoreUpdateManager(mContext){
					@Override
					public void callbackResult(ResType result) {}
				};scoreUpdate.update(true);
			}
		} else if(in.getAction().equals("android.intent.action.DATE_CHANGED")){
			LogUtils.LogdTest("android.intent.action.DATE_CHANGED Received");
			// Clearing first makes the refill rebuild all ten entries instead of topping up the
			// old ones.
			AppContext.getInstance().lstPreLoadQuestion.clear();
			
			reloadQuestion();
		} else if(in.getAction().equals("obbetia.question.load") ||
				  in.getAction().equals(android.content.Intent.ACTION_SCREEN_OFF)){
			
			// Tops up the existing list without clearing it. Nothing happens when the list already
			// holds ten items or a refill thread is running.
			reloadQuestion();
		} else if(in.getAction().equals("obbetia.question.reset")){
			
			AppContext.getInstance().lstPreLoadQuestion.clear();
			reloadQuestion();
		} else if(in.getAction().equals("obbetia.question.review.load")){
			
			reloadReviewQuestion();
		} else if(in.getAction().equals("obbetia.question.review.reset")){
			
			AppContext.getInstance().lstPreLoadReview.clear();
			reloadReviewQuestion();
		} else if(in.getAction().equals("obbetia.alldata.sync")){
			LogUtils.LogeTest("obbetia.alldata.sync");
			UserDataDownTask task = new UserDataDownTask(mContext, new IResultCallback(){
				@Override
				public void onPrepareTask(TaskMark taskMark) {
				}
				@Override
				public void onPostResult(TaskMark taskMark, Result result) {
				}
			}, 1, 0);
			// Runs with its dialog turned off, and the empty callback ignores the result.
			task.setIsShowDialog(false);
			task.request();
			
		} else if(in.getAction().equals("obbetia.alldata.cancel.sync")){
			// Only logged; no running task is stopped here.
			LogUtils.LogeTest("obbetia.alldata.cancel.sync");
		}
	}
	
    private void doUploadDocInfo(){
    	LogUtils.LogBind("doUploadDocInfo");
		// Any connection type above -1 fetches document info, but UploadService starts only on
		// Wi-Fi.
		if(NetUtil.getConnectedType(mContext) > -1){
			LogUtils.LogBind("get doc info");
			doDocFetch(mContext);
			
			if(NetUtil.isWifiConnected(mContext)){
			    LogUtils.LogBind("start service");
			    UploadService.startService(mContext);
			}
		}
    }
	
	private void doDocFetch(Context context){
		// The task is created and requested at once, with callbacks that ignore its progress and
		// result.
		DocumentFetchTask task = DocumentFetchTask.newInstance(context, new IResultCallback(){
			@Override
			public void onPrepareTask(TaskMark taskMark) {}
			@Override
			public void onPostResult(TaskMark taskMark, Result result) {}
		});task.request();
	}
}
