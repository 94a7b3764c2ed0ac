/*
 * Thin CommonTask subclass that hands its context, task mark, callback and result class straight
 * to the superclass; all request handling is inherited.
 */
package cn.com.sollelor.obbetia.task.extend;

import android.content.Context;

import cn.com.sollelor.obbetia.result.Result;
import cn.com.sollelor.obbetia.task.CommonTask;
import cn.com.sollelor.obbetia.task.IResultCallback;
import cn.com.sollelor.obbetia.task.TaskMark;

public class FeedInteractListTask extends  CommonTask<Result>{

	public FeedInteractListTask(Context target, TaskMark taskMark,
			IResultCallback callback, Class<Result> clz) {
		super(target, taskMark, callback, clz);
	}

}
