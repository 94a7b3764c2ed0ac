package cn.com.sollelor.obbetia.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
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

	public static abstract class Stub extends Binder implements IResourceDownloadService {
		private static final String DESCRIPTOR = "cn.com.sollelor.obbetia.service.IResourceDownloadService";
		static final int TRANSACTION_download = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_refreshResourceInfo = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_getServerResource = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_unRegisterCallback = IBinder.FIRST_CALL_TRANSACTION + 4;

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static IResourceDownloadService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof IResourceDownloadService) {
				return (IResourceDownloadService) iin;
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
			if (code < TRANSACTION_download || code > TRANSACTION_unRegisterCallback) {
				return super.onTransact(code, data, reply, flags);
			}
			data.enforceInterface(DESCRIPTOR);
			switch (code) {
			case TRANSACTION_download:
				download(data.readString(), data.readString());
				reply.writeNoException();
				break;
			case TRANSACTION_refreshResourceInfo:
				refreshResourceInfo();
				reply.writeNoException();
				break;
			case TRANSACTION_getServerResource:
				ResourceInfo[] result = getServerResource();
				reply.writeNoException();
				reply.writeTypedArray(result, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				break;
			case TRANSACTION_registerCallback:
				registerCallback(IDownloadCallback.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				break;
			default:
				unRegisterCallback(IDownloadCallback.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				break;
			}
			return true;
		}

		private static class Proxy implements IResourceDownloadService {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			private Parcel obtain() {
				Parcel data = Parcel.obtain();
				data.writeInterfaceToken(DESCRIPTOR);
				return data;
			}

			/**
			 * Sends one call whose arguments are already written after the interface token, and
			 * returns the reply positioned after the exception header; the caller recycles it.
			 */
			private Parcel call(int code, Parcel data) throws RemoteException {
				Parcel reply = Parcel.obtain();
				try {
					mRemote.transact(code, data, reply, 0);
				} finally {
					data.recycle();
				}
				reply.readException();
				return reply;
			}

			@Override
			public void download(String id, String url) throws RemoteException {
				Parcel data = obtain();
				data.writeString(id);
				data.writeString(url);
				call(TRANSACTION_download, data).recycle();
			}

			@Override
			public void refreshResourceInfo() throws RemoteException {
				call(TRANSACTION_refreshResourceInfo, obtain()).recycle();
			}

			@Override
			public ResourceInfo[] getServerResource() throws RemoteException {
				Parcel reply = call(TRANSACTION_getServerResource, obtain());
				try {
					return reply.createTypedArray(ResourceInfo.CREATOR);
				} finally {
					reply.recycle();
				}
			}

			@Override
			public void registerCallback(IDownloadCallback callBack) throws RemoteException {
				Parcel data = obtain();
				data.writeStrongBinder(callBack != null ? callBack.asBinder() : null);
				call(TRANSACTION_registerCallback, data).recycle();
			}

			@Override
			public void unRegisterCallback(IDownloadCallback callBack) throws RemoteException {
				Parcel data = obtain();
				data.writeStrongBinder(callBack != null ? callBack.asBinder() : null);
				call(TRANSACTION_unRegisterCallback, data).recycle();
			}
		}
	}
}
