/*
 * Uploads PK records still pending in local storage, ignoring the params passed to request. The
 * storage helper gives an id list and a JSON array. The ids are marked done when the server
 * answers with res 0, and reset otherwise. The callback gets a non-null Result only when the
 * server answered with a non-zero res.
 */
package cn.com.sollelor.obbetia.task;

import android.content.Context;
import android.text.TextUtils;

import cn.com.sollelor.obbetia.bean.URLs;
import cn.com.sollelor.obbetia.db.extend.utils.CePkInfoJsonUtils;
import cn.com.sollelor.obbetia.result.Result;
import cn.com.sollelor.obbetia.utils.HttpToolKit;
import cn.com.sollelor.obbetia.utils.JsonUtils;
import cn.com.sollelor.obbetia.utils.LogUtils;

import org.json.JSONArray;

public class PkInfoUploadTask extends CommonTask<Result> {
	private final String url = URLs.getUrlPkInfoUpload();

	public PkInfoUploadTask(Context target, IResultCallback callback) {
		super(target, TaskMark.PK_INFO_UPLOAD_MARK, callback, Result.class);
	}
	
	@Override
	protected Result doInBackground(Context target, String... params) {
		Result rsp = null;
		String[] result = CePkInfoJsonUtils.getUnPkInfoJsons();
		// When either part is missing there is nothing to upload, so no request is sent.
		if(result[0]==null || result[1]==null) {
			return rsp;
		}
		String ids = result[0];
		try {
			JSONArray json = new JSONArray(result[1]);
			LogUtils.printLogi_WEB_HQX(PkInfoUploadTask.class,"jsonStr:" + json);
			String response = HttpToolKit.post2(url, json.toString());
			LogUtils.printLogi_WEB_HQX(PkInfoUploadTask.class,"response:" + response);
			if(!TextUtils.isEmpty(response)){
				rsp = JsonUtils.getResult(response, Result.class);
			}
			// A missing or unparsable-as-empty response is treated like a failure: the ids are
			// reset so they can be sent again on a later run.
			if(rsp!=null) {
				if(rsp.getRes()==0) {
					CePkInfoJsonUtils.updatePkInfoJson(ids);
				} else {
					CePkInfoJsonUtils.resetPkInfoJson(ids);
					return rsp;
				}
			} else {
				CePkInfoJsonUtils.resetPkInfoJson(ids);
				return rsp;
			}
		} catch (Exception e) {
			e.printStackTrace();
			handleException();
			CePkInfoJsonUtils.resetPkInfoJson(ids);
		}
		// 上传成功或出现异常时均不返回结果
		return null;
	}
}
