/*
 * Fetches extended data for one vocabulary meaning from the URL in params[0]. The request carries
 * the version of the locally stored copy, or 0 when none is stored. If the request, parsing or
 * handleData throws and a local CeVocabExt exists, the task returns a res 0 result holding only
 * that cached version; otherwise it returns null.
 */
package cn.com.sollelor.obbetia.task.extend;

import android.content.Context;

import cn.com.sollelor.obbetia.db.bean.CeVocabExt;
import cn.com.sollelor.obbetia.db.extend.utils.CeVocabExtUtils;
import cn.com.sollelor.obbetia.result.VocabExtResult;
import cn.com.sollelor.obbetia.task.CommonTask;
import cn.com.sollelor.obbetia.task.IResultCallback;
import cn.com.sollelor.obbetia.task.TaskMark;
import cn.com.sollelor.obbetia.utils.HttpToolKit;
import cn.com.sollelor.obbetia.utils.JsonUtils;

import org.json.JSONObject;

public class VocabExtTask extends CommonTask<VocabExtResult> {
	private int lang_id;
	private int vocab_id;
	private int meaning_id;
	/**
	 * Stays 0 unless a local record is found; being a field, it keeps the last value if the task
	 * runs again.
	 */
	private int version;

	public VocabExtTask(Context target, IResultCallback callback, int lang_id,
			int vocab_id, int meaning_id) {
		super(target, TaskMark.VOCAB_EXT_MARK, callback, VocabExtResult.class);
		this.lang_id = lang_id;
		this.vocab_id = vocab_id;
		this.meaning_id = meaning_id;
	}

	@Override
	protected VocabExtResult doInBackground(Context target, String... params) {
		// The local lookup runs before the request, so its version can be sent and it is still
		// available to the fallback in the catch block.
		CeVocabExt vocabExt = CeVocabExtUtils
				.getCeVocabExt(vocab_id, meaning_id);
		try {
			JSONObject json = new JSONObject();
			json.put("lang_id", lang_id);
			json.put("vocab_id", vocab_id);
			json.put("meaning_id", meaning_id);
			if (null != vocabExt) {
				version = vocabExt.version;
			}
			json.put("version", version);
			String response = HttpToolKit.post2(params[0], json);
			VocabExtResult vocabExtResult = JsonUtils.getResult(response,
					VocabExtResult.class);
			handleData(target, vocabExtResult);
			return vocabExtResult;
		} catch (Exception e) {
			e.printStackTrace();
			handleException();
			// Falls back only when a local record exists; otherwise execution reaches the final
			// null return.
			if (null != vocabExt) {
				// 请求服务器出错，取出本地数据展示给用户
				VocabExtResult vocabExtResult = convert(vocabExt);
				return vocabExtResult;
			}
		}
		return null;
	}

	/**
	 * Builds a success result that holds only the cached version; no other data from vocabExt is
	 * copied.
	 */
	private VocabExtResult convert(CeVocabExt vocabExt) {
		VocabExtResult result = new VocabExtResult();
		result.setRes(0);
		result.setMsg("");
		result.setVersion(vocabExt.version);
		return result;
	}

	protected void handleData(Context target, VocabExtResult result) {
		super.handleData(target, result);
		result.getVersion();
	}
}
