package cn.com.sollelor.obbetia.qzelibrary.task.extend;

import android.content.Context;

import org.json.JSONObject;

import cn.com.sollelor.obbetia.bean.URLs;
import cn.com.sollelor.obbetia.qzelibrary.db.utils.DocInfoUtils;
import cn.com.sollelor.obbetia.result.DocumentFetchEntity;
import cn.com.sollelor.obbetia.result.DocumentFetchResult;
import cn.com.sollelor.obbetia.task.CommonTask;
import cn.com.sollelor.obbetia.task.IResultCallback;
import cn.com.sollelor.obbetia.task.TaskMark;
import cn.com.sollelor.obbetia.utils.AppHelper;

/**
 * 获取服务器已有文档的 md5，记入 doc_upload，UploadService 不再上传这些文档
 */
public class DocumentFetchTask extends CommonTask<DocumentFetchResult> {

	private DocumentFetchTask(Context target, IResultCallback callback) {
		super(target, TaskMark.DOCUMENT_FETCH_MARK, callback, DocumentFetchResult.class);
	}

	public static DocumentFetchTask newInstance(Context context, IResultCallback callback) {
		return new DocumentFetchTask(context, callback);
	}

	public void request() {
		JSONObject json = new JSONObject();
		try {
			json.put("hardware_id", AppHelper.getDeviceId(mTarget.get()));
		} catch (Exception e) {
		}
		request(URLs.getUrlDocumentFetch(), json.toString());
	}

	@Override
	protected void handleData(Context ctx, DocumentFetchResult result) {
		if (result != null && result.getRes() == 0 && result.getDoc_list() != null) {
			for (DocumentFetchEntity entity : result.getDoc_list()) {
				DocInfoUtils.insertUploaded(entity.getDoc_md5());
			}
		}
	}
}
