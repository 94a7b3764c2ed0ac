/*
 * Posts a foot-mark request through CommonTask, tagged FOOT_TASK_MARK, and parses the reply as
 * FootMarkResult.
 */
package cn.com.sollelor.obbetia.task;

import android.content.Context;

import cn.com.sollelor.obbetia.result.FootMarkResult;

public class FootMarkTask extends CommonTask<FootMarkResult>{

	public FootMarkTask(Context target, IResultCallback callback) {
		super(target, TaskMark.FOOT_TASK_MARK, callback, FootMarkResult.class);
	}
	
	@Override
	protected void handleException() {
		super.handleException();
	}

}
