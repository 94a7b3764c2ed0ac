/*
 * CommonTask fixed to FEED_INTERACT_MARK and the Result type, so callers supply only a context and
 * a callback; all behaviour is inherited.
 */
package cn.com.sollelor.obbetia.task.extend;

import android.content.Context;

import cn.com.sollelor.obbetia.result.Result;
import cn.com.sollelor.obbetia.task.CommonTask;
import cn.com.sollelor.obbetia.task.IResultCallback;
import cn.com.sollelor.obbetia.task.TaskMark;

public class FeedInteractTask extends CommonTask<Result> {

	public FeedInteractTask(Context target, IResultCallback callback) {
		super(target, TaskMark.FEED_INTERACT_MARK, callback, Result.class);
	}

}
