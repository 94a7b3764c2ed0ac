package cn.com.sollelor.obbetia.task;

import cn.com.sollelor.obbetia.result.Result;

/**
 * The result passed to onPostResult is null when the request or parsing failed.
 */
public interface IResultCallback {

	/**
	 * 任务即将开始时的回调方法
	 * @param taskMark 标记具体哪类的异步操作，用不同大类的常量表示
	 */
	void onPrepareTask(TaskMark taskMark);
	
	/**
	 * 任务开始后处理完毕时的回调方法
	 * @param taskMark 标记具体哪类的异步操作，用不同大类的常量表示
	 * @param result 任务开始后的返回结果
	 */
	void onPostResult(TaskMark taskMark, Result result);
}
