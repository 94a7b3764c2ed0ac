/*
 * Fetches the PK list and, on the worker thread, records whether its first entry differs from the
 * stored newest PK id, so other code can show a new-PK mark.
 */
package cn.com.sollelor.obbetia.task;

import android.content.Context;

import cn.com.sollelor.obbetia.app.ConfigHelper;
import cn.com.sollelor.obbetia.result.PkInfo;
import cn.com.sollelor.obbetia.result.PkInfoListRsp;

import java.util.List;

public class PkInfoListTask extends CommonTask<PkInfoListRsp> {

	public PkInfoListTask(Context target, IResultCallback callback) {
		super(target, TaskMark.PK_LIST_TASK_MARK, callback, PkInfoListRsp.class);
	}
	
	@Override
	protected void handleData(Context ctx, PkInfoListRsp result) {
		super.handleData(ctx, result);
		if (result != null && result.getRes() == 0) {
			List<PkInfo> mPkInfoList = result.getPk_list();
			if (mPkInfoList.size() > 0) {
				long pk_id = mPkInfoList.get(0).getPk_id();
				long mOldPkId = ConfigHelper.getAppConfig(ctx).loadKey("newest_pk_id", 0L);
				// For example, with 7 stored and a first id of 9, it saves 9 and sets
				// have_new_pk_info; a first id of 7 changes nothing.
				if (pk_id != mOldPkId) {
					ConfigHelper.getAppConfig(ctx).saveKey("newest_pk_id", pk_id);
					ConfigHelper.getAppConfig(ctx).saveKey("have_new_pk_info", true);
				}
			}
		}
	}

}
