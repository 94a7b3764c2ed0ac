/*
 * Fetches one page of rows off the main thread with an AsyncTask and hands the result, tagged with
 * the caller's request type, to a registered LoadingCallback. Subclasses supply requestData and
 * getPageSize.
 */
package cn.com.sollelor.obbetia.adapter;

import android.content.Context;
import android.os.AsyncTask;

import java.util.List;

public abstract class LoadingAdapter<T> extends AbsAdapter<T> {

	private LoadingCallback<T> loadingCallback;
	
	public interface LoadingCallback<T> {
		void callback(int reqType, List<T> data);
	}
	
	public LoadingAdapter(Context context) {
		super(context);
	}
	
	public void setCallback(LoadingCallback<T> loadingCallback) {
		this.loadingCallback = loadingCallback;
	}

	
	public void loading(int pageIndex, int reqType) {
		// Starts a fresh task on each call; earlier tasks are not cancelled.
		new LoadingTask(pageIndex, reqType).execute();
	}
	
	private class LoadingTask extends AsyncTask<Integer, Void, List<T>> {
		private int pageIndex;
		private int reqType;
		
		public LoadingTask(int pageIndex, int reqType) {
			this.pageIndex = pageIndex;
			this.reqType = reqType;
		}
		
		@Override
		protected List<T> doInBackground(Integer... params) {
			List<T> data = null;
			try {
				data = requestData(pageIndex);			
			} catch (Exception e) {
				// Any exception is printed and becomes a null result for the callback.
				e.printStackTrace();
			}
			
			return data;
		}

		@Override
		protected void onPostExecute(List<T> data) {
			super.onPostExecute(data);
			// onPostExecute runs on the main thread, so the callback may touch views; with no
			// callback set the result is dropped.
			if (loadingCallback != null) {
				loadingCallback.callback(reqType, data);
			}
		}
	}
	
	public abstract List<T> requestData(int pageIndex);
	
	public abstract int getPageSize();
}
