/*
 * Lists the resources offered by a bound download service and lets the user start a download for
 * each row. initView sets up the list animation and calls bindToService, which starts and binds
 * the service. onServiceConnected registers mCallback and fills the adapter from
 * getServerResource. Service callbacks look up each row's progress text and download icon in
 * mapTexts and mapImages, which getView fills keyed by resource id, and post their UI changes
 * through mHandler. isRefresh, switched by onStart and onStop, gates progress updates, and
 * onDestroy unregisters the callback before unbinding.
 */
package cn.com.sollelor.obbetia.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.sollelor.obbetia.R;
import cn.com.sollelor.obbetia.service.IDownloadCallback;
import cn.com.sollelor.obbetia.service.IResourceDownloadService;
import cn.com.sollelor.obbetia.service.ResourceDownloadService;
import cn.com.sollelor.obbetia.service.ResourceInfo;
import cn.com.sollelor.obbetia.utils.AppHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * 资源管理
 
 */
public class ResManagerActivity extends AbsActivity {
	private static final String TAG = ResManagerActivity.class.getSimpleName();
	/**
	 * 资源列表
	 */
	private ListView lv_res_manager;
	/**
	 * 控制service的binder用于接口回调
	 */
	private IResourceDownloadService mDownloadService;
	/**
	 * 资源列表适配器
	 */
	private ResManagerAdapter mResAdapter;
	/**
	 * 需要显示在屏幕上的资源信息集合
	 */
	private List<ResourceInfo> mlstResourceInfo = new ArrayList<ResourceInfo>();
	/**
	 * Service的绑定状态
	 */
	private int mState = STATE_BIND_NULL;

	/**
	 * Service状态 未初始化
	 */
	private static final int STATE_BIND_NULL = 0x00;
	/**
	 * Service状态 绑定中
	 */
	private static final int STATE_BIND_ING = 0x01;
	/**
	 * Service状态 绑定成功
	 */
	private static final int STATE_BIND_SUCCESS = 0x02;
	/**
	 * 控制service的intent
	 */
	private Intent mIntent = null;
	/**
	 * 百分比格式化
	 */
	private DecimalFormat decFormat = new DecimalFormat("0.0%");
	/**
	 * 资源大小格式化对象
	 */
	private DecimalFormat df = new DecimalFormat("#.00");
	// 显示下载进度与资源下载的标记针对于每一个资源
	private HashMap<String, TextView> mapTexts = new HashMap<String, TextView>();
	/**
	 * getView writes both maps while holding the lock of mapTexts, and callbacks read them under
	 * the same lock, so one lock covers both maps.
	 */
	private HashMap<String, ImageView> mapImages = new HashMap<String, ImageView>();

	// 表示在前台，用于是否更新进度条的UI
	private boolean isRefresh = false;
	/**
	 * 刷新资源列表消息
	 */
	private Handler mHandler = new Handler() {
		// The message code is the state the service passes to getRefreshResource: 0 reloads the
		// list, 1 says resources are already the newest, 2 reports a server problem, and 3 reports
		// no network. Any other code is ignored.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				try {
					// The list is fetched again in full. On RemoteException the error is only
					// printed and the shown list stays as it was.
					ResourceInfo[] resArrays = mDownloadService
							.getServerResource();
					setRefreshAdapter(resArrays);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				break;
			case 1:
				showToast(R.string.already_last_resource);
				break;
			case 2:
				showToast(R.string.prompt_server_abnormal);
				break;
			case 3:
				showToast(R.string.prompt_network_ungelivable);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * 资源下载回调函数
	 */
	private IDownloadCallback mCallback = new IDownloadCallback.Stub() {
		@Override
		public void getRefreshResource(int state) throws RemoteException {
			if (mHandler != null) {
				mHandler.sendEmptyMessage(state);
			}
		}

		@Override
		public void refreshDownloadProgress(final String id, final float progress)
				throws RemoteException {
			// While the activity is stopped, progress updates are dropped rather than queued.
			if (isRefresh) {
				final TextView mTextView;
				// The lookup takes the map lock because getView may change the maps while this
				// callback runs. The view change itself is posted to mHandler.
				synchronized (mapTexts) {
					mTextView = mapTexts.get(id);
				}
				final float mProgress = progress;
				if (mTextView != null) {
					// progress is a fraction. 0.256 is shown as "25.6%" by the "0.0%" format, and
					// 1.0 or more switches the row to the unzip text.
					if (progress < 1.0f) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								mTextView.setText(decFormat.format(mProgress));
							}
						});
					} else {
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								mTextView.setText(R.string.during_upzip_file);
							}
						});
					}
				}
			}

		}

		@Override
		public void upZipFileFinish(String id) throws RemoteException {
			final TextView textview;
			synchronized (mapTexts) {
				textview = mapTexts.get(id);
			}
			if (textview != null) {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						textview.setText(R.string.during_resource_analysis);
					}
				});
			}
		}

		@Override
		public void downloadFailByReason(String id, int reason)
				throws RemoteException {
			// Only reason 0 is handled: the row's download icon is shown again so the user can
			// retry, and a failure toast follows. Every other reason does nothing.
			switch (reason) {
			case 0:
				final String idNoPatch = id;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						ImageView imgDownload = mapImages.get(idNoPatch);
						if (imgDownload != null) {
							imgDownload.setVisibility(View.VISIBLE);
						}
					}
				});
				showToast(R.string.resource_download_fail);
				break;
			}
		}

		@Override
		public void getProcessStep(String id, int state) throws RemoteException {
			final String idStr = id;
			final TextView tvProcessStep;
			final ImageView imgDownload;
			synchronized (mapTexts) {
				tvProcessStep = mapTexts.get(idStr);
				imgDownload = mapImages.get(idStr);
			}
			switch (state) {
			case 0:
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (tvProcessStep != null) {
							tvProcessStep.setText(R.string.already_have_resource);
						}
						if (imgDownload != null) {
							imgDownload.setVisibility(View.GONE);
						}
					}
				});
				break;
			}
		}
	};
	/**
	 * connect service use
	 */
	private ServiceConnection mConnection = new ServiceConnection() {

		// 当连接Service时调用
		public void onServiceConnected(ComponentName name, IBinder service) {
			mDownloadService = IResourceDownloadService.Stub
					.asInterface(service);
			if (mDownloadService != null) {
				try {
					ResourceInfo[] resArrays = null;
					// The callback is registered before the first list fetch.
					mDownloadService.registerCallback(mCallback);
					resArrays = mDownloadService.getServerResource();
					setRefreshAdapter(resArrays);
				} catch (RemoteException e) {
					// bindToService acts only when mState is STATE_BIND_NULL.
					bindToService();
				}
			}
		}

		// 在Service不可用时调用
		public void onServiceDisconnected(ComponentName name) {
			// Resetting to STATE_BIND_NULL lets the next bindToService call bind again.
			mState = STATE_BIND_NULL;
		}
	};

	@Override
	protected void initView() {
		setContentView(R.layout.screen_res_manager);
		lv_res_manager = (ListView) findViewById(R.id.lv_res_manager);

		// Each row fades from alpha 0 to 1 while sliding from half its width to the right and one
		// height above into place, over 200 ms. The controller delay of 0.5 starts each row 100 ms
		// (0.5 × 200) after the one before.
		AnimationSet set = new AnimationSet(true);
		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(200);
		set.addAnimation(animation);

		animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(200);
		set.addAnimation(animation);
		LayoutAnimationController controller = new LayoutAnimationController(
				set, 0.5f);
		lv_res_manager.setLayoutAnimation(controller);
		// The list stays empty until onServiceConnected supplies the first array.
		bindToService();
	}
	
	@Override
		protected void onStart() {
			super.onStart();
			isRefresh = true;
		}
	
	@Override
	protected void onStop() {
		super.onStop();
		isRefresh = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The callback is unregistered before unbindService so the service stops calling into this
		// activity. mConnection is cleared only after unbinding, since unbindService needs it.
		mState = STATE_BIND_NULL;
		try {
			if (mDownloadService != null) {
				mDownloadService.unRegisterCallback(mCallback);
			}

		} catch (RemoteException e) {
			e.printStackTrace();
		}
		unbindService(mConnection);
		mConnection = null;

	}

	/**
	 * The refresh result comes back later through getRefreshResource. If the service is not
	 * connected yet, mDownloadService is null, and the resulting NullPointerException leads to a
	 * new bind attempt.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_res_check_update:
			try {
				mDownloadService.refreshResourceInfo();
			} catch (RemoteException e) {
				bindToService();
			} catch (NullPointerException e) {
				bindToService();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 绑定后台更新service
	 */
	synchronized private boolean bindToService() {
		if (mState == STATE_BIND_SUCCESS) {
			return true;
		}
		if (mState == STATE_BIND_NULL) { // 当未绑定时，进入下面的语句
			// 这步很重要，我怕当service在执行下列语句时，有其他线程已启动，这样可防止service被重复绑定
			mState = STATE_BIND_ING;
			// The intent is built once and reused for every later start and bind.
			if (mIntent == null) {
				mIntent = new Intent(ResourceDownloadService.class
						.getCanonicalName());
				// Android 5 refuses implicit service intents, so the class is set too.
				mIntent.setClass(this, ResourceDownloadService.class);
			}
			// Because the service is started as well as bound, it keeps running after unbinding
			// until something stops it.
			startService(mIntent);
			boolean isBind = bindService(mIntent, mConnection,
					Context.BIND_AUTO_CREATE);
			if (!isBind) {
				mState = STATE_BIND_NULL;
			}
		}
		return false;
	}

	/**
	 * 刷新资源列表
	 */
	private void setRefreshAdapter(ResourceInfo[] array) {
		// A null array is ignored and the old list stays shown. The adapter is created and
		// attached on the first non-null array.
		if (array != null) {
			if (mResAdapter == null) {
				mResAdapter = new ResManagerAdapter(this);
				lv_res_manager.setAdapter(mResAdapter);
			}
			mResAdapter.setResourceArray(array);
			mResAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 
	 * 资源管理适配器
	 * 
	 */
	private class ResManagerAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater mInflater;
		/**
		 * Null until setResourceArray is called, and getCount returns 0 meanwhile.
		 */
		private ResourceInfo[] mResourceInfoArray;

		public ResManagerAdapter(Context ctx) {
			this.mContext = ctx;
			this.mInflater = (LayoutInflater) ctx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return mResourceInfoArray == null ? 0 : mResourceInfoArray.length;
		}

		@Override
		public Object getItem(int position) {
			return mResourceInfoArray[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled convertView already carries its ResHolder as a tag, so the row's views
			// are looked up only when a new row is inflated.
			ResHolder holder = null;
			String mRemoteFileSize;
			if (convertView == null) {
				holder = new ResHolder();
				convertView = mInflater
						.inflate(R.layout.layout_res_manager, null);
				holder.tv_res_name = (TextView) convertView
						.findViewById(R.id.tv_res_name);
				holder.imv_resource_download = (ImageView) convertView
						.findViewById(R.id.imv_resource_download);
				holder.tv_download_progress = (TextView) convertView
						.findViewById(R.id.tv_download_progress);
				holder.tv_resource_size = (TextView) convertView
						.findViewById(R.id.tv_resource_size);
				convertView.setTag(holder);
			} else {
				holder = (ResHolder) convertView.getTag();
			}
			ResourceInfo resInfo = mResourceInfoArray[position];
			holder.tv_res_name.setText(resInfo.getResName());
			String updateType = resInfo.getUpdateType();
			String mResId = resInfo.getResId();
			// Each bind stores this row's views under the resource id so that service callbacks
			// can find them. A recycled row drops the entries of its earlier id first.
			synchronized (mapTexts) {
				// Example: a row first bound to id "a" and now reused for id "b" loses "a"'s
				// entries and gains "b"'s. Later callbacks for "a" then find no view instead of
				// writing into "b"'s row.
				mapTexts.values().remove(holder.tv_download_progress);
				mapImages.values().remove(holder.imv_resource_download);
				mapTexts.put(mResId, holder.tv_download_progress);
				mapImages.put(mResId, holder.imv_resource_download);
			}
			final String id = resInfo.getResId();
			final String url = resInfo.getDownloadUrl();
			final int verCode = resInfo.getSupportVersionCode();
			// Bytes, converted to a readable size by getFileSize.
			final long size = resInfo.getFileSize(); // 单位是Byte
			// 设置远程文件大小显示
			mRemoteFileSize = getFileSize(size);
			holder.tv_resource_size.setText(mRemoteFileSize);
			// updateType "0" means not yet downloaded, so the icon is shown. "1" hides the icon
			// and leaves the progress text as it is. "2" and "3" show the unzip and analysis
			// steps. Any other value, null included, shows the resource as already present.
			if ("0".equals(updateType)) {
				holder.imv_resource_download.setVisibility(View.VISIBLE);
				holder.tv_download_progress
						.setText(R.string.resource_undownload);
			} else if ("1".equals(updateType)) {
				holder.imv_resource_download.setVisibility(View.GONE);
			} else if ("2".equals(updateType)) {
				holder.imv_resource_download.setVisibility(View.GONE);
				holder.tv_download_progress
						.setText(R.string.during_upzip_file);
			} else if ("3".equals(updateType)) {
				holder.imv_resource_download.setVisibility(View.GONE);
				holder.tv_download_progress
						.setText(R.string.during_resource_analysis);
			} else {
				holder.imv_resource_download.setVisibility(View.GONE);
				holder.tv_download_progress
						.setText(R.string.already_have_resource);
			}
			// The listener captures this bind's id, url, version and progress view, so a recycled
			// row's new listener replaces the old one with current data.
			final TextView progress = holder.tv_download_progress;
			holder.imv_resource_download
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								// A resource that needs a newer app version than the installed one
								// is refused with a toast. Otherwise the icon hides and the
								// progress text shows before the download starts. If the remote
								// call fails, the icon is shown again.
								if (verCode > AppHelper.getVersionCode()) {
									showToast(R.string.resource_update_nonsupport);
								} else {
									v.setVisibility(View.INVISIBLE);
									progress.setVisibility(View.VISIBLE);
									mDownloadService.download(id, url);
								}
							} catch (RemoteException e) {
								v.setVisibility(View.VISIBLE);
								e.printStackTrace();
							}
						}
					});
			return convertView;
		}

		public void setResourceArray(ResourceInfo[] array) {
			mResourceInfoArray = array;
		}

		/**
		 * The limits are 1024, 1024² and 1024³ bytes. For example, 1536 bytes gives 1.5, which
		 * formats as "(1.50K)". With the "#.00" pattern, zero formats as "(.00B)".
		 */
		private String getFileSize(long size) {
			String fileSize = "";
			if (size < 1024) { // 小于1KB的
				fileSize = df.format((double) size) + "B";
			} else if (size < 1048576) { // 小于1M的
				fileSize = df.format((double) size / 1024) + "K";
			} else if (size < 1073741824) { // 小于1GB的
				fileSize = df.format((double) size / 1048576) + "M";
			} else { // 大于1G
				fileSize = df.format((double) size / 1073741824) + "G";
			}
			return "(" + fileSize + ")";
		}
	}

	/**
	 * Holds one row's views. It is stored as the row's tag so recycled rows skip findViewById.
	 */
	private class ResHolder {
		/**
		 * 资源名称
		 */
		TextView tv_res_name;
		/**
		 * 资源下载图片图标
		 */
		ImageView imv_resource_download;
		/**
		 * 资源下载进度
		 */
		TextView tv_download_progress;
		/**
		 * 资源文件大小
		 */
		TextView tv_resource_size;
	}
}
