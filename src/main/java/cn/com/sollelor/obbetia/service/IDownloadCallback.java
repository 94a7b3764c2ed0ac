package cn.com.sollelor.obbetia.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * 资源下载回调接口（AIDL 形式）：ResourceDownloadService 通过它把刷新结果、下载进度、
 * 解压完成、失败原因和处理步骤告诉已注册的页面。
 */
public interface IDownloadCallback extends IInterface {

	/** state: 0 resource list refreshed, 1 already newest, 2 server error, 3 no network */
	void getRefreshResource(int state) throws RemoteException;

	/** progress: 0..1 of the download, 1 or more once it is complete */
	void refreshDownloadProgress(String id, float progress) throws RemoteException;

	void upZipFileFinish(String id) throws RemoteException;

	void downloadFailByReason(String id, int reason) throws RemoteException;

	void getProcessStep(String id, int state) throws RemoteException;

	/**
	 * A callback of a page in the app's own process, handed to the service as it is.
	 */
	public static abstract class Stub extends Binder implements IDownloadCallback {
		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
