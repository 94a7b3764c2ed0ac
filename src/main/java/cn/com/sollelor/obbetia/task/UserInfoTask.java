/*
 * Binds CommonTask to UserInfoResult under USER_INFO_TASK_MARK, overriding handleData with an
 * empty body so it adds no processing.
 */
package cn.com.sollelor.obbetia.task;

import android.content.Context;

import cn.com.sollelor.obbetia.result.UserInfoResult;

public class UserInfoTask extends CommonTask<UserInfoResult> {

    public UserInfoTask(Context target, IResultCallback callback) {
        super(target, TaskMark.USER_INFO_TASK_MARK, callback, UserInfoResult.class);

    }

    @Override
    protected void handleData(Context ctx, UserInfoResult result) {

	}

}
