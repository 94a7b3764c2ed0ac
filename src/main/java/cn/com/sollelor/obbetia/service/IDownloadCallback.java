package cn.com.sollelor.obbetia.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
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

	public static abstract class Stub extends Binder implements IDownloadCallback {
		private static final String DESCRIPTOR = "cn.com.sollelor.obbetia.service.IDownloadCallback";
		static final int TRANSACTION_getRefreshResource = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_refreshDownloadProgress = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_upZipFileFinish = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_downloadFailByReason = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_getProcessStep = IBinder.FIRST_CALL_TRANSACTION + 4;

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static IDownloadCallback asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof IDownloadCallback) {
				return (IDownloadCallback) iin;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			if (code == INTERFACE_TRANSACTION) {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			if (code < TRANSACTION_getRefreshResource || code > TRANSACTION_getProcessStep) {
				return super.onTransact(code, data, reply, flags);
			}
			data.enforceInterface(DESCRIPTOR);
			switch (code) {
			case TRANSACTION_getRefreshResource:
				getRefreshResource(data.readInt());
				break;
			case TRANSACTION_refreshDownloadProgress:
				refreshDownloadProgress(data.readString(), data.readFloat());
				break;
			case TRANSACTION_upZipFileFinish:
				upZipFileFinish(data.readString());
				break;
			case TRANSACTION_downloadFailByReason:
				downloadFailByReason(data.readString(), data.readInt());
				break;
			default:
				getProcessStep(data.readString(), data.readInt());
				break;
			}
			reply.writeNoException();
			return true;
		}

		private static class Proxy implements IDownloadCallback {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			/**
			 * Sends one call whose arguments are already written after the interface token.
			 */
			private void call(int code, Parcel data) throws RemoteException {
				Parcel reply = Parcel.obtain();
				try {
					mRemote.transact(code, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			private Parcel obtain() {
				Parcel data = Parcel.obtain();
				data.writeInterfaceToken(DESCRIPTOR);
				return data;
			}

			@Override
			public void getRefreshResource(int state) throws RemoteException {
				Parcel data = obtain();
				data.writeInt(state);
				call(TRANSACTION_getRefreshResource, data);
			}

			@Override
			public void refreshDownloadProgress(String id, float progress) throws RemoteException {
				Parcel data = obtain();
				data.writeString(id);
				data.writeFloat(progress);
				call(TRANSACTION_refreshDownloadProgress, data);
			}

			@Override
			public void upZipFileFinish(String id) throws RemoteException {
				Parcel data = obtain();
				data.writeString(id);
				call(TRANSACTION_upZipFileFinish, data);
			}

			@Override
			public void downloadFailByReason(String id, int reason) throws RemoteException {
				Parcel data = obtain();
				data.writeString(id);
				data.writeInt(reason);
				call(TRANSACTION_downloadFailByReason, data);
			}

			@Override
			public void getProcessStep(String id, int state) throws RemoteException {
				Parcel data = obtain();
				data.writeString(id);
				data.writeInt(state);
				call(TRANSACTION_getProcessStep, data);
			}
		}
	}
}
