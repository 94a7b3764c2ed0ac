/*
 * Runs one HTTP POST off the main thread and parses the JSON reply into a Result subtype, which
 * subclasses pick through the class token. The order is: onPreExecute tells the callback the task
 * is starting, doInBackground posts and parses and calls handleData on the worker thread, and
 * onPostExecute hands the result to the callback and then calls handleAfterPostExecute. The
 * TaskMark tells the callback which kind of request finished.
 */
package cn.com.sollelor.obbetia.task;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import cn.com.sollelor.obbetia.utils.HttpToolKit;
import cn.com.sollelor.obbetia.utils.JsonUtils;

public class CommonTask<T extends cn.com.sollelor.obbetia.result.Result> extends
		WeakAsyncTask<String, Integer, T, Context> {
	
	private TaskMark mTaskMark = TaskMark.DEFAULT_TASK_MARK;
	
	private IResultCallback callback;
	
	private Class<T> clazz;

	public CommonTask(Context target, TaskMark taskMark, IResultCallback callback, Class<T> clz) {
		super(target);
		this.callback = callback;
		this.mTaskMark = taskMark;
		this.clazz = clz;
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void request(String ... params) {
		if (Build.VERSION.SDK_INT >= 11) {
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		} else {
			execute(params);
		}
	}
	
	@Override
	protected void onPreExecute(Context target) {
		super.onPreExecute(target);
		
		if (callback != null) {
			callback.onPrepareTask(mTaskMark);
		}
	}

	@Override
	protected T doInBackground(Context target, String... params) {
		Context context = target;
		// params[0] is the URL and params[1] the request body, so request needs at least two
		// arguments; this line is outside the try, so an index error from fewer arguments is not
		// routed to handleException.
		String response = HttpToolKit.post2(params[0], params[1]);
		T result = null;
		try {
			result = JsonUtils.getResult(response, clazz);
			handleData(context, result);
		} catch (Exception e) {
			// On a parse or handleData failure, result can still hold the parsed object, or null
			// if parsing itself failed, and that value goes to the callback.
			handleException();
		}
		return result;
	}

	@Override
	protected void onPostExecute(Context target, T result) {
		super.onPostExecute(target, result);
		if (callback != null) {
			callback.onPostResult(mTaskMark, result);
		}
		Context context = target;
		
		handleAfterPostExecute(context, result);
	}

	/**
	 * 对于后台处理操作的子类，可以覆盖此方法，来处理相关事务。
	 * @param ctx 上下文
	 * @param result 结果数据
	 */
	protected void handleData(Context ctx, T result) {
		
	}
	
	/**
	 * 对于后台异常的时候，可以在子类中覆盖此方法做相应处理。
	 */
	protected void handleException() {
		
	}
	
	/**
	 * 在 onPostExecute 方法中执行完毕后的处理，在该方法中执行!
	 * @param target 上下文
	 * @param result 请求的结果数据
	 */
	protected void handleAfterPostExecute(Context target, T result) {
		
	}
	
}
