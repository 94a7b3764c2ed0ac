/*
 * Creates a ScoreCommitTask and starts its request in one call; need_rank takes one of the two
 * constants to say whether the response should carry ranking lists.
 */
package cn.com.sollelor.obbetia.function;

import android.content.Context;

import cn.com.sollelor.obbetia.task.IResultCallback;
import cn.com.sollelor.obbetia.task.ScoreCommitTask;

/**
 * 评测成绩提交方法
 * 
 *  */
public class ScoreCommitFunction {
	/*是否需要返回排行榜*/
	/**不需要返回最新的排行榜数据 */
	public static final int SCORE_COMMIT_NOT_NEED_RANK = 0;
	/**需要返回最新的排行榜数据 */
	public static final int SCORE_COMMIT_NEED_RANK = 1;
	
	public void commit(Context context,IResultCallback callback,String userid,int need_rank){
		ScoreCommitTask mTask=new ScoreCommitTask(context, callback, userid, need_rank);
		mTask.request();
	}

}
