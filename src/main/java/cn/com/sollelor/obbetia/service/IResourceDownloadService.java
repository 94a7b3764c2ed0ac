package cn.com.sollelor.obbetia.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * 资源下载服务接口（AIDL 形式）：ResManagerActivity 通过它读取服务器资源列表、
 * 请求刷新、下载资源，并注册 IDownloadCallback 接收结果。
 */
public interface IResourceDownloadService extends IInterface {

	void download(String id, String url) throws RemoteException;

	void refreshResourceInfo() throws RemoteException;

	ResourceInfo[] getServerResource() throws RemoteException;

	void registerCallback(IDownloadCallback callBack) throws RemoteException;

	void unRegisterCallback(IDownloadCallback callBack) throws RemoteException;

	/**
	 * The service runs in the app's own process, so its binder is the Stub itself.
	 */
	public static abstract class Stub extends Binder implements IResourceDownloadService {
		private static final String DESCRIPTOR = "cn.com.sollelor.obbetia.service.IResourceDownloadService";

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static IResourceDownloadService asInterface(IBinder obj) {
			return (IResourceDownloadService) obj.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
