package cn.com.sollelor.obbetia.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import cn.com.sollelor.obbetia.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载资源service
 * 
 */
public class ResourceDownloadService extends Service {

	private static final String TAG = "ResourceDownloadService";
	private int mThreadCount = 0;
	private boolean isBindActivity = false;

	private final RemoteCallbackList<IDownloadCallback> mRemoteCallbacks = new RemoteCallbackList<IDownloadCallback>();

	private final IResourceDownloadService.Stub mDownloadService = new IResourceDownloadService.Stub() {

		@Override
		public void download(String id, String url) throws RemoteException {
			new Thread() {
				public void run() {

				}
			}.start();
		}

		@Override
		public void refreshResourceInfo() throws RemoteException {
			
		}

		@Override
		public ResourceInfo[] getServerResource() throws RemoteException {
			List<ResourceInfo> mList = new ArrayList<ResourceInfo>();
			LogUtils.i(TAG, "getResourceInfoList = " + "");

			// AIDL returns an array, so the list is copied into one in order. An empty list gives
			// a zero-length array, never null.
			ResourceInfo[] infos = new ResourceInfo[mList.size()];
			for (int i = 0; i < mList.size(); i++) {
				ResourceInfo info = mList.get(i);
				infos[i] = info;
			}
			return infos;
		}

		@Override
		public void registerCallback(IDownloadCallback callBack)
				throws RemoteException {
			// Null callbacks are ignored rather than passed to RemoteCallbackList.
			if (null != callBack) {
				mRemoteCallbacks.register(callBack);
			}
		}

		@Override
		public void unRegisterCallback(IDownloadCallback callBack)
				throws RemoteException {
			if (null != callBack) {
				mRemoteCallbacks.unregister(callBack);
			}
		}

	};

	public IBinder onBind(Intent intent) {
		isBindActivity = true;
		return mDownloadService;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The system passes a null intent when it restarts a killed service, hence this check.
		if (intent != null) {
			String msg = intent.getStringExtra("download");
			if ("back_download".equals(msg)) {
				
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	public boolean onUnbind(Intent intent) {
		// While download threads are counted, the service keeps running after the last client
		// unbinds.
		if (mThreadCount == 0) {//没有下载线程时直接关闭service
			stopSelf();
		}
		isBindActivity = false;
		return super.onUnbind(intent);
	}

	/**
	 * 被注册的程序检测更新
	 */
	private void checkUpdateCallback(int packId) {
		// Every beginBroadcast must be paired with finishBroadcast, and broadcasts must not
		// overlap. Here an overlapping one throws IllegalStateException to the caller. The first
		// RemoteException ends the loop, so the remaining callbacks miss this event.
		int N = mRemoteCallbacks.beginBroadcast();
		if (N > 0) {
			for (int i = 0; i < N; i++) {
				try {
					mRemoteCallbacks.getBroadcastItem(i).getRefreshResource(
							packId);
				} catch (RemoteException e) {
					e.printStackTrace();
					break;
				}
			}
		}
		mRemoteCallbacks.finishBroadcast();
	}


	/**
	 * 改变当前下载步骤
	 */
	private void changeProcessStep(String resId, int processCode) {
		int N = mRemoteCallbacks.beginBroadcast();
		if (N > 0) {
			for (int i = 0; i < N; i++) {
				try {
					mRemoteCallbacks.getBroadcastItem(i).getProcessStep(resId,
							processCode);
				} catch (RemoteException e) {
					e.printStackTrace();
					break;
				}
			}
		}
		mRemoteCallbacks.finishBroadcast();
	}

	/**
	 * 被注册的程序更新下载进度
	 */
	private void updateProgressCallback(String resId, float progress) {
		// beginBroadcast throws IllegalStateException if another broadcast is still running. The
		// finally block then calls finishBroadcast with no matching begin, which throws as well.
		// Both are caught, and this progress update is dropped.
		try {
			int N = mRemoteCallbacks.beginBroadcast();
			if (N > 0) {
				for (int i = 0; i < N; i++) {
					try {
						mRemoteCallbacks.getBroadcastItem(i)
								.refreshDownloadProgress(resId, progress);
					} catch (RemoteException e) {
						e.printStackTrace();
						break;
					}
				}
			}
		} catch (IllegalStateException e) {
		} finally {
			try {
				mRemoteCallbacks.finishBroadcast();
			} catch (IllegalStateException e) {
			}
		}
	}

	/**
	 * 被注册的程序发生下载错误
	 */
	private void downloadFail(String resId, int processCode) {
		// This uses the same guarded broadcast pattern as updateProgressCallback.
		try {
			int N = mRemoteCallbacks.beginBroadcast();
			if (N > 0) {
				for (int i = 0; i < N; i++) {
					try {
						mRemoteCallbacks.getBroadcastItem(i)
								.downloadFailByReason(resId, processCode);
					} catch (RemoteException e) {
						e.printStackTrace();
						break;
					}
				}
			}
		} catch (IllegalStateException e) {
		} finally {
			try {
				mRemoteCallbacks.finishBroadcast();
			} catch (IllegalStateException e) {
			}
		}
	}

	/**
	 * 解压包资源完毕，页面可根据下载下来的内容刷新
	 */
	private void upZipFileCallback(String resId) {
		// This uses the same guarded broadcast pattern as updateProgressCallback.
		try {
			int N = mRemoteCallbacks.beginBroadcast();
			if (N > 0) {
				for (int i = 0; i < N; i++) {
					try {
						mRemoteCallbacks.getBroadcastItem(i).upZipFileFinish(
								resId);
					} catch (RemoteException e) {
						e.printStackTrace();
						break;
					}
				}
			}
		} catch (IllegalStateException e) {
		} finally {
			try {
				mRemoteCallbacks.finishBroadcast();
			} catch (IllegalStateException e) {
			}
		}
	}
}
