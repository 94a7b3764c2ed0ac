/*
 * Sends one user interaction (all, footmark, praise or message, by the INTERACTION_TYPE constants)
 * to the server as JSON through a CommonTask. The result is tagged with the TaskMark and delivered
 * to the callback given at construction. Before sending, it reads official_user_id from the
 * app-wide config; the default "0" means not registered, so it shows a toast and sends nothing.
 */
package cn.com.sollelor.obbetia.function;

import android.content.Context;
import android.widget.Toast;

import cn.com.sollelor.obbetia.app.AppContext;
import cn.com.sollelor.obbetia.app.ConfigHelper;
import cn.com.sollelor.obbetia.bean.URLs;
import cn.com.sollelor.obbetia.result.Result;
import cn.com.sollelor.obbetia.task.CommonTask;
import cn.com.sollelor.obbetia.task.IResultCallback;
import cn.com.sollelor.obbetia.task.TaskMark;

import org.json.JSONObject;

public class InteractionFunction {
	/** 所有 */
	public static final int INTERACTION_TYPE_ALL = 0;
	/** 足迹 */
	public static final int INTERACTION_TYPE_FOOT_MARK = 1;
	/** 点赞 */
	public static final int INTERACTION_TYPE_PRAISE = 2;
	/**留言*/
	public static final int INTERACTION_TYPE_LEAVE_MESSAGE = 3;
	
	private Context mContext;
	private TaskMark mTaskMark;
	private IResultCallback mCallback;
	
	public InteractionFunction(Context target,TaskMark taskMark,IResultCallback callback){
		mContext=target;
		mTaskMark=taskMark;
		mCallback=callback;
	}
	/**
	 * The stored id only gates the call; userid and fromid are sent as passed in. An exception
	 * while building or starting the request is swallowed, so no request is started.
	 */
	public void commint(int type,String userid,String fromid,String content){
		String user_id = ConfigHelper.getAppConfig(AppContext.getInstance()).get("official_user_id", "0");
    	if("0".equals(user_id)){
    		Toast.makeText(mContext,"您还未注册，亲~", Toast.LENGTH_SHORT).show();
    		return;
    	}
    	try {
			JSONObject object = new JSONObject();
			object.put("type", type);
			object.put("user_id", userid);
			object.put("from_id", fromid);
			object.put("content", content);
			CommonTask<Result> mCommonTask = new CommonTask<Result>(mContext, mTaskMark, mCallback, Result.class);
			mCommonTask.execute(URLs.getUrlUserInteractionCreate(), object.toString());
		} catch (Exception e) {
		}
	}
	
}
