/*
 * Posts an operation on a feed item from the current user through a CommonTask tagged
 * FEED_INTERACT_MARK, with results going to the constructor's callback. The user id is read from
 * config under official_user_id. The default "0" stops the call with a toast; any other id is sent
 * as from_user_id.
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

public class UserFeedInteractionFunction {

	private Context mContext;
	private IResultCallback mCallback;
	
	public UserFeedInteractionFunction(Context target,IResultCallback callback){
		mContext=target;
		mCallback=callback;
	}
	public void commint(long feed_id, int type, String content){
		String user_id = ConfigHelper.getAppConfig(AppContext.getInstance()).get("official_user_id", "0");
    	if("0".equals(user_id)){
    		Toast.makeText(mContext,"您还未注册，亲~", Toast.LENGTH_SHORT).show();
    		return;
    	}
    	try {
			JSONObject object = new JSONObject();
			object.put("feed_id", feed_id);
			object.put("from_user_id", user_id);
			object.put("operation_type", type);
			// Null content is sent as an empty string, so the content key is always in the body.
			object.put("content", content==null?"":content);
			CommonTask<Result> mCommonTask = new CommonTask<Result>(mContext, TaskMark.FEED_INTERACT_MARK, mCallback, Result.class);
			mCommonTask.execute(URLs.getUrlUserFeedInteract(), object.toString());
		} catch (Exception e) {
		}
		
	}
}
