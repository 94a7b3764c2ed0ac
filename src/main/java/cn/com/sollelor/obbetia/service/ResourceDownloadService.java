/*
 * Runs as a bound Android service driven through the IResourceDownloadService binder:
 * refreshResourceInfo fetches the server's resource list on a background thread and caches it as
 * JSON, getServerResource turns that cache into ResourceInfo objects tagged with each resource's
 * local state, and download fetches a zip on its own thread, unpacks it and records the new local
 * version. Progress and results go back to the registered IDownloadCallback objects through one
 * RemoteCallbackList, whose lock keeps broadcasts from overlapping. mSteps is shared between
 * download threads and binder calls, and mThreadCount with isBindActivity decides when the service
 * stops itself.
 */
package cn.com.sollelor.obbetia.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import cn.com.sollelor.obbetia.bean.URLs;
import cn.com.sollelor.obbetia.db.extend.utils.CeVocabExtUtils;
import cn.com.sollelor.obbetia.utils.ExtPropertyUtil;
import cn.com.sollelor.obbetia.utils.FileUtils;
import cn.com.sollelor.obbetia.utils.HttpToolKit;
import cn.com.sollelor.obbetia.utils.JsonUtils;
import cn.com.sollelor.obbetia.utils.LogUtils;
import cn.com.sollelor.obbetia.utils.NetUtil;
import cn.com.sollelor.obbetia.utils.ResourceDownLoadUtils;
import cn.com.sollelor.obbetia.utils.VoicePropertyUtil;
import cn.com.sollelor.obbetia.utils.ZipUtils;

import com.obbetia.vocab.VocabExtInfoProto;

import org.json.JSONObject;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 下载资源service
 * 
 */
public class ResourceDownloadService extends Service {

	private static final String TAG = "ResourceDownloadService";
	/**
	 * Number of download threads started and not yet finished; it is only read or changed inside
	 * blocks synchronized on the service.
	 */
	private int mThreadCount = 0;
	/**
	 * Set by onBind and cleared by onUnbind; a finishing download thread stops the service only
	 * while this is false.
	 */
	private boolean isBindActivity = false;
	/**
	 * 最近一次从服务器读到的资源列表（JSON）
	 */
	private String mResourceJson;
	/**
	 * 正在下载的资源当前所处步骤：1 下载中，2 解压中，3 解析中
	 */
	private final Map<String, String> mSteps = new ConcurrentHashMap<String, String>();

	/**
	 * Callbacks registered through the binder; download threads and the refresh thread both
	 * broadcast to it, so each broadcast method below locks on this list.
	 */
	private final RemoteCallbackList<IDownloadCallback> mRemoteCallbacks = new RemoteCallbackList<IDownloadCallback>();

	/**
	 * Binder handed out by onBind; download and refreshResourceInfo pass their work to new threads
	 * so the calling client is not blocked.
	 */
	private final IResourceDownloadService.Stub mDownloadService = new IResourceDownloadService.Stub() {

		@Override
		public void download(final String id, final String url) throws RemoteException {
			// The count rises before the thread starts, so an onUnbind arriving meanwhile already
			// sees a pending download and does not stop the service.
			synchronized (ResourceDownloadService.this) {
				mThreadCount++;
			}
			new Thread() {
				public void run() {
					// Download, unzip and import all run on this thread; the count drops once the
					// call returns.
					downloadResource(id, url);
					synchronized (ResourceDownloadService.this) {
						// 下载结束时已没有页面绑定，service随最后一个下载线程关闭
						if (--mThreadCount == 0 && !isBindActivity) {
							stopSelf();
						}
					}
				}
			}.start();
		}

		@Override
		public void refreshResourceInfo() throws RemoteException {
			// Returns at once; the outcome reaches clients later through getRefreshResource.
			refreshResource();
		}

		@Override
		public ResourceInfo[] getServerResource() throws RemoteException {
			// Starts empty, so a call before any successful refresh returns a zero-length array.
			List<ResourceInfo> mList = new ArrayList<ResourceInfo>();
			LogUtils.i(TAG, "getResourceInfoList = " + mResourceJson);
			if (mResourceJson != null) {
				// Arrays.asList gives a fixed-size list backed by the parsed array; the loop below
				// only sets fields on its elements, which that list allows.
				mList = Arrays.asList(JsonUtils.getResult(mResourceJson, ResourceInfo[].class));
			}
			for (ResourceInfo info : mList) {
				// updateType is filled in locally, not from the server JSON: the step of an active
				// download, or "4" or "0" from the version check.
				info.setUpdateType(getUpdateType(info.getResId(), info.getDownloadUrl()));
			}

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
			// A null callback is ignored instead of being passed on to RemoteCallbackList.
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
		// Marks a bound client so finishing download threads keep the service running; onUnbind
		// clears it.
		isBindActivity = true;
		return mDownloadService;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			// Only the extra "download" with value "back_download" triggers a background refresh;
			// any other start, or a null intent, adds nothing.
			String msg = intent.getStringExtra("download");
			if ("back_download".equals(msg)) {
				refreshResource();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	public boolean onUnbind(Intent intent) {
		synchronized (this) {
			// With nothing downloading it stops at once; otherwise clearing isBindActivity under
			// the lock the download threads use lets the last thread to finish call stopSelf.
			if (mThreadCount == 0) {//没有下载线程时直接关闭service
				stopSelf();
			}
			isBindActivity = false;
		}
		return super.onUnbind(intent);
	}

	/**
	 * 后台读取服务器资源列表，结果：0 列表有变化，1 没有新资源，2 服务器异常，3 没有网络
	 */
	private void refreshResource() {
		new Thread() {
			public void run() {
				// state moves 3 → 2 → 0 or 1: it stays 3 with no network, stays 2 if the request
				// throws or res is not 0, and becomes 0 or 1 only after a good reply.
				int state = 3;
				if (NetUtil.isNetworkConnected(ResourceDownloadService.this)) {
					state = 2;
					try {
						// Posts an empty JSON object; the reply must hold an int "res" and, when
						// res is 0, an array "resources".
						JSONObject rsp = new JSONObject(HttpToolKit.post2(URLs.getUrlGetResource(), new JSONObject()));
						if (rsp.getInt("res") == 0) {
							String json = rsp.getJSONArray("resources").toString();
							// Identical array text gives 1; anything else, including the first
							// fetch while the cache is still null, gives 0.
							state = json.equals(mResourceJson) ? 1 : 0;
							// The cache changes only after a reply with res 0, so a failed refresh
							// leaves the previous list for getServerResource.
							mResourceJson = json;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Reached on every path, so clients also hear about no network or a failed
				// request.
				checkUpdateCallback(state);
			}
		}.start();
	}

	/**
	 * 资源id为"类型_词库"（voice_cet4、ext_cet4），下载地址的文件名为"词库_版本.zip"。
	 * 下载中的资源返回当前步骤；本机记下的是下一个要下载的版本，比该版本大即已下载，返回"4"，否则"0"
	 */
	private String getUpdateType(String resId, String url) {
		// An active download reports its step ("1", "2" or "3") before any version comparison.
		String step = mSteps.get(resId);
		if (step != null) {
			return step;
		}
		// Keeps the text after the first underscore: "ext_cet4" gives "cet4" read through
		// ExtPropertyUtil, "voice_cet4" gives "cet4" read through VoicePropertyUtil.
		String name = resId.substring(resId.indexOf("_") + 1);
		String have = resId.startsWith("ext_") ? ExtPropertyUtil.getProperty(name) : VoicePropertyUtil.getProperty(name);
		// Example: a stored "13" against a URL ending "cet4_12.zip" gives 13 > 12, so "4"; a
		// stored "12" gives "0".
		return Integer.parseInt(have) > Integer.parseInt(getVersion(url)) ? "4" : "0";
	}

	private static String getVersion(String url) {
		// Text between the last underscore and the last dot: a URL ending "/cet4_12.zip" gives
		// "12".
		return url.substring(url.lastIndexOf("_") + 1, url.lastIndexOf("."));
	}

	/**
	 * Close errors are swallowed; by the Closeable contract closing an already closed stream again
	 * has no effect, so the finally block below may repeat closes done earlier.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * 下载、解压资源包，语音包解压到语音目录，例句包的例句存入数据库，然后更新本地版本
	 */
	private void downloadResource(String resId, String url) {
		// For a URL ending "/cet4_12.zip": name "cet4", version "12", fileName "cet4_12.zip",
		// filePath "cet4_12"; the zip is written to folder + "cet4_12.zip".
		String name = resId.substring(resId.indexOf("_") + 1);
		String version = getVersion(url);
		boolean isExt = resId.startsWith("ext_");
		String fileName = url.substring(url.lastIndexOf("/") + 1);
		String filePath = fileName.substring(0, fileName.lastIndexOf("."));
		String folder = isExt ? FileUtils.EXT_FOLDER : FileUtils.VOICE_FOLDER;
		File zipFile = new File(folder + fileName);
		InputStream is = null;
		OutputStream os = null;
		FileInputStream fis = null;
		try {
			// Each step is stored before its phase begins, so getServerResource reports a resource
			// mid-download by its current step.
			mSteps.put(resId, "1");
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(60 * 1000);
			// Allows up to 60 seconds to connect and up to one hour waiting on any single read.
			connection.setReadTimeout(60 * 60 * 1000);
			// getContentLength gives -1 when the server sends no length; then size < total never
			// holds, so only the final 1.0 progress is sent.
			long total = connection.getContentLength();
			is = connection.getInputStream();
			os = new FileOutputStream(zipFile);
			byte[] buffer = new byte[4096];
			long size = 0;
			int rate = 0;
			// Example with total 10000: after 4096 bytes 4096*100/10000 = 40 > 0, so rate 40 and
			// progress 0.4; after 8192 bytes 81 and 0.81; at 10000 size equals total, so the loop
			// sends nothing more and the 1.0 below marks the end.
			for (int n; (n = is.read(buffer)) != -1;) {
				os.write(buffer, 0, n);
				size += n;
				// 每增加1%通知一次，1.0表示下载完毕、开始解压
				if (size < total && size * 100 / total > rate) {
					rate = (int) (size * 100 / total);
					updateProgressCallback(resId, rate / 100f);
				}
			}
			// Closing the output first flushes the whole zip to disk before it is unpacked.
			os.close();
			is.close();
			connection.disconnect();
			mSteps.put(resId, "2");
			updateProgressCallback(resId, 1.0f);
			// Ext packages unpack into a folder named like the zip ("cet4_12"), voice packages
			// into one named by the word list ("cet4").
			ZipUtils.upZipFile(zipFile, folder + (isExt ? filePath : name));
			mSteps.put(resId, "3");
			upZipFileCallback(resId);
			if (isExt) {
				// Reads folder + "cet4_12/cet4_12.proto" as a protobuf ExtInfoList and imports its
				// entries tagged with this version.
				fis = new FileInputStream(folder + filePath + File.separator + filePath + ".proto");
				CeVocabExtUtils.batchCeVocabExt(VocabExtInfoProto.ExtInfoList.parseFrom(fis).getExtInfoList(), version);
				fis.close();
				// The version is recorded only after the import, so any earlier exception leaves
				// the stored value unchanged.
				ResourceDownLoadUtils.setExtProperty(name, version);
			} else {
				ResourceDownLoadUtils.setVoiceProperty(name, version);
			}
			// Code 0 goes to getProcessStep on success; the failure path also passes 0, but to
			// downloadFailByReason.
			changeProcessStep(resId, 0);
		} catch (Exception e) {
			// Exceptions from download, unzip, parse or import all land here, and the step reached
			// is not passed on.
			LogUtils.i(TAG, "download " + url + " failed: " + e);
			downloadFail(resId, 0);
		} finally {
			closeQuietly(is);
			closeQuietly(os);
			closeQuietly(fis);
		}
		// Runs after success or failure: the step entry is dropped and the zip deleted, while
		// unpacked files remain.
		mSteps.remove(resId);
		zipFile.delete();
	}

	/**
	 * 被注册的程序检测更新
	 */
	private void checkUpdateCallback(int state) {
		// Every beginBroadcast must be paired with finishBroadcast, and broadcasts must not
		// overlap, so every broadcast holds the mRemoteCallbacks lock. The first
		// RemoteException ends the loop, so the remaining callbacks miss this event.
		synchronized (mRemoteCallbacks) {
			int N = mRemoteCallbacks.beginBroadcast();
			if (N > 0) {
				for (int i = 0; i < N; i++) {
					try {
						mRemoteCallbacks.getBroadcastItem(i).getRefreshResource(
								state);
					} catch (RemoteException e) {
						e.printStackTrace();
						break;
					}
				}
			}
			mRemoteCallbacks.finishBroadcast();
		}
	}


	/**
	 * 改变当前下载步骤
	 */
	private void changeProcessStep(String resId, int processCode) {
		// Same broadcast pattern as checkUpdateCallback, calling getProcessStep on each callback
		// until one throws RemoteException.
		synchronized (mRemoteCallbacks) {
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
	}

	/**
	 * 被注册的程序更新下载进度
	 */
	private void updateProgressCallback(String resId, float progress) {
		// Broadcasts hold the mRemoteCallbacks lock, so they never overlap and each
		// beginBroadcast is matched by the finishBroadcast in the finally block.
		// An IllegalStateException is still caught, and this progress update is dropped.
		synchronized (mRemoteCallbacks) {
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
	}

	/**
	 * 被注册的程序发生下载错误
	 */
	private void downloadFail(String resId, int processCode) {
		synchronized (mRemoteCallbacks) {
			try {
				// Same pattern as updateProgressCallback, including swallowing
				// IllegalStateException from beginBroadcast or finishBroadcast.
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
	}

	/**
	 * 解压包资源完毕，页面可根据下载下来的内容刷新
	 */
	private void upZipFileCallback(String resId) {
		synchronized (mRemoteCallbacks) {
			try {
				// Sent right after unpacking and before any ext import, when mSteps already holds
				// "3" for this resource.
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
}
