/*
 * Runs a CommonTask request tagged NEW_LIST_TASK_MARK and parses the reply as NewListResult, with
 * no extra handling.
 */
package cn.com.sollelor.obbetia.task;

import android.content.Context;

import cn.com.sollelor.obbetia.result.NewListResult;

public class NewListTask extends CommonTask<NewListResult> {

	public NewListTask(Context target, IResultCallback callback) {
		super(target, TaskMark.NEW_LIST_TASK_MARK, callback, NewListResult.class);
	}
}
