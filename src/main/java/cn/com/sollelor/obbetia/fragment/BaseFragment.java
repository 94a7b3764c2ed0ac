/*
 * Serves as the base for the app's fragments. It keeps the host activity and app config, builds
 * the content view once through the abstract onCreateContentView and reuses it whenever the view
 * is recreated, and shows at most one progress dialog at a time. A static handler that holds the
 * fragment weakly routes queued messages to handleFragmentMessage, so subclasses post work through
 * the send methods. It also runs an image pick flow: pickupImage offers camera or gallery,
 * onActivityResult passes the image to a crop screen when one can handle it, and the final bitmap
 * arrives in onImageDone. onAttach must run before onCreate, because onCreate reads mHostActivity
 * to load the config.
 */
package cn.com.sollelor.obbetia.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import cn.com.sollelor.obbetia.R;
import cn.com.sollelor.obbetia.activity.AbsFragmentActivity;
import cn.com.sollelor.obbetia.app.AppContext;
import cn.com.sollelor.obbetia.app.ConfigHelper;
import cn.com.sollelor.obbetia.utils.ImageUtils;
import cn.com.sollelor.obbetia.utils.LogUtils;
import cn.com.sollelor.obbetia.utils.PhotoUtils;
import cn.com.sollelor.obbetia.view.DefineProgressDialog;
import cn.com.sollelor.obbetia.view.MaskImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public abstract class BaseFragment extends Fragment {

	/**
	 * Message codes that subclasses can pass to the send methods; the default
	 * handleFragmentMessage ignores every message.
	 */
	public final static int	MSG_UPDATE_ICON		= 1003;
	public final static int	MSG_UPDATE_SCALE	= 1004;

	/**
	 * Cached root view, filled on the first onCreateView and returned on later calls, so a
	 * fragment coming back from the back stack reuses the same widgets instead of inflating new
	 * ones.
	 */
	protected View				mContentView		= null;

	protected ConfigHelper		mConfigHelper;
	protected Activity			mHostActivity;
	/**
	 * Created in onCreate; until then the send methods silently drop messages.
	 */
	private Handler				mHandler;

	/**
	 * Image source chooser, built on the first pickupImage call and reused after that.
	 */
	private Dialog				dialog				= null;

	/**
	 * File the camera is told to write to and the file the crop result is read back from; defaults
	 * to surface.jpg until initImageCaptureArg replaces it.
	 */
	private File				tempFile			= PhotoUtils.getTempFile("surface.jpg");

	protected DefineProgressDialog	mProgressDialog;

	/**
	 * Aspect ratio passed to the crop intent: width 9 to height 16 by default, a portrait shape.
	 */
	private int					xImageRatio			= 9;
	private int					yImageRatio			= 16;

	/**
	 * Labels of the chooser's two entries; index 0 starts the camera and any other index opens the
	 * gallery.
	 */
	private String[]			strArr				= new String[] {"拍照作为壁纸", "从相册中选取壁纸"};

	protected MaskImage miUserSetting;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHandler = new FragmentHandler(this);
		// mHostActivity is already set here, because onAttach runs before onCreate.
		mConfigHelper = ConfigHelper.getAppConfig(mHostActivity);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mHostActivity = activity;
	}

	/**
	 * support-v4 r7's Fragment has no child manager: pages nested in this fragment go to the
	 * activity's manager, which finds their container by its id.
	 */
	public FragmentManager getChildFragmentManager() {
		return new ChildFragmentManager(getFragmentManager());
	}

	/**
	 * r7's Fragment has no such callback: called here once the view hierarchy is set up.
	 */
	public void onViewStateRestored(Bundle savedInstanceState) {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Calls the hook from here so subclasses can restore view state once the activity exists.
		onViewStateRestored(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflates only the first time; later calls, for example after onDestroyView, return the
		// cached view.
		if (mContentView == null) {
			mContentView = onCreateContentView(inflater, container);
		}
		return mContentView;
	}

	@Override
	public void onDestroyView() {
		// Empties the fragment's reported root view before teardown. The cached mContentView is
		// handed out again by onCreateView, and Android refuses to add a view that still has a
		// parent.
		ViewGroup parent = (ViewGroup) getView();
		if (parent != null) {
			parent.removeAllViews();
		}
		super.onDestroyView();
	}

	/**
	 * Entry point for the host activity. It runs flushFragment and swallows any exception, so a
	 * subclass's failing refresh does not reach the activity.
	 */
	public final void flushFragmentFromActivity(int what) {
		try {
			flushFragment(what);
		} catch (Exception e) {

		}
	}

	/**
	 * Hook for subclasses; what is a code defined by the caller, and the default does nothing.
	 */
	protected void flushFragment(int what) {

	}

	/**
	 * If a dialog is already open, the call does nothing and title and info are not updated.
	 * Otherwise it shows a new dialog and sets its width to the screen width minus fui_margin; for
	 * example, a 1080 px screen with a 32 px margin gives a 1048 px dialog. Cancelling the dialog
	 * clears mProgressDialog, so the next call builds a new one.
	 */
	public void showInProgress(String title, String info, boolean bIndeterminate,
			boolean bCancelable) {
		// The null check and the creation share one lock with cancelInProgress.
		synchronized (this) {
			if (mProgressDialog == null) {
				mProgressDialog = new DefineProgressDialog(getActivity());
				mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						mProgressDialog = null;
					}
				});
				LogUtils.LogBind(info);
				mProgressDialog.setIndeterminate(bIndeterminate);
				mProgressDialog.setCancelable(bCancelable);
				mProgressDialog.show();
				mProgressDialog.setMessage(info);
				mProgressDialog.setTitle(title);
				WindowManager windowManager = getActivity().getWindowManager();
				Display display = windowManager.getDefaultDisplay();
				WindowManager.LayoutParams lp = mProgressDialog.getWindow()
						.getAttributes();
				int nHMargin = getResources().getDimensionPixelSize(R.dimen.fui_margin);
				lp.width = display.getWidth() - nHMargin;
				mProgressDialog.getWindow().setAttributes(lp);
			}
		}
	}

	/**
	 * Like the four-argument version but with a message only and no title; it also sets the
	 * dialog's bias order to -1 after sizing.
	 */
	public void showInProgress(String text, boolean bIndeterminate, boolean bCancelable) {
		synchronized (this) {
			if (mProgressDialog == null) {
				mProgressDialog = new DefineProgressDialog(getActivity());
				mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						mProgressDialog = null;
					}
				});
				mProgressDialog.setMessage(text);
				mProgressDialog.setIndeterminate(bIndeterminate);
				mProgressDialog.setCancelable(bCancelable);
				mProgressDialog.show();
				WindowManager windowManager = getActivity().getWindowManager();
				Display display = windowManager.getDefaultDisplay();
				WindowManager.LayoutParams lp = mProgressDialog.getWindow()
						.getAttributes();
				int nHMargin = getResources().getDimensionPixelSize(R.dimen.fui_margin);
				lp.width = display.getWidth() - nHMargin;
				mProgressDialog.getWindow().setAttributes(lp);
				mProgressDialog.setBiasOrder(-1);
			}
		}
	}

	/**
	 * Cancels the dialog and forgets it; cancel also fires the listener, which clears the field a
	 * second time.
	 */
	protected void cancelInProgress() {
		synchronized (this) {
			if (mProgressDialog != null) {
				mProgressDialog.cancel();
				mProgressDialog = null;
			}
		}
	}

	/**
	 * Receives messages from the send methods on the thread that ran onCreate and built the
	 * handler.
	 */
	protected void handleFragmentMessage(Message msg) {
	}

	/**
	 * This and the two methods below do nothing before onCreate has created the handler.
	 */
	protected void sendFragmentEmptyMessage(int what) {
		if (mHandler != null) {
			mHandler.sendEmptyMessage(what);
		}
	}

	protected void sendFragmentEmptyMessageDelayed(int what, long delayMillis) {
		if (mHandler != null) {
			mHandler.sendEmptyMessageDelayed(what, delayMillis);
		}
	}

	protected void sendFragmentMessage(Message msg) {
		if (mHandler != null) {
			mHandler.sendMessage(msg);
		}
	}

	protected abstract View onCreateContentView(LayoutInflater inflater, ViewGroup container);

	/**
	 * Starts the given activity class from the host, with no extras.
	 */
	protected void directTo(Class<?> clz) {
		Intent intent = new Intent(mHostActivity, clz);
		startActivity(intent);
	}

	/**
	 * Requires the host to be an AbsFragmentActivity; any other activity makes the cast throw
	 * ClassCastException.
	 */
	protected void notifyParentChange(int what) {
		((AbsFragmentActivity) mHostActivity).notifyParentChange(what);
	}

	/**
	 * Sets the crop ratio and capture file together; call this before pickupImage, because the
	 * camera intent and crop step read these fields when they run. For example, (1, 1,
	 * "avatar.jpg") gives a square crop saved as avatar.jpg.
	 */
	public void initImageCaptureArg(int xRatio, int yRatio, String strImageName) {
		xImageRatio = xRatio;
		yImageRatio = yRatio;
		tempFile = PhotoUtils.getTempFile(strImageName);

	}

	public void initImageCaptureArg(String strImageName) {
		tempFile = PhotoUtils.getTempFile(strImageName);
	}

	public void initImageCaptureArg(int xRatio, int yRatio) {
		xImageRatio = xRatio;
		yImageRatio = yRatio;
	}

	/**
	 * Replaces the chooser labels; this only takes effect before the first pickupImage, because
	 * the dialog is built once and kept.
	 */
	public void initImageCaptureTitle(String[] arr) {
		strArr = arr;
	}

	/**
	 * Receives the final bitmap; it can be null, because decodeUriAsBitmap returns null when the
	 * Uri can't be opened or decoded.
	 */
	protected void onImageDone(Bitmap bmp) {
		LogUtils.LogdTest("abs onImageDone");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed pick ends here without calling onImageDone.
		if (Activity.RESULT_OK != resultCode) {
			return;
		}
		// 101: camera, 100: gallery, 102: crop
		if (requestCode == 101) {
			// The camera wrote to tempFile, so that file is cropped; if no app can crop, the
			// uncropped file is loaded directly.
			Uri originalUri = Uri.fromFile(tempFile);
			Intent intent = PhotoUtils.cropImageUri(originalUri, xImageRatio, yImageRatio, 0, 0);
			if (AppContext.isIntentAvailable(mHostActivity, intent))
				startActivityForResult(intent, 102);
			else {
				Bitmap bitmap = ImageUtils.getBitemapFromFile(tempFile);
				onImageDone(bitmap);
			}
		} else if (requestCode == 100) {
			if (data == null) {
				return;
			}
			// The gallery result carries the chosen image's Uri. The crop output goes to tempFile,
			// and without a cropper the original image is decoded instead.
			Uri originalUri = data.getData();
			Uri uriTarget = Uri.fromFile(tempFile);
			Intent intent = PhotoUtils.cropImageUriFromAlbum(originalUri, uriTarget, xImageRatio, yImageRatio, 0, 0);
			if (AppContext.isIntentAvailable(mHostActivity, intent))
				startActivityForResult(intent, 102);
			else {
				Bitmap bitmap = decodeUriAsBitmap(originalUri);
				onImageDone(bitmap);
			}
		} else if (requestCode == 102) {
			if (data == null) {
				return;
			}
			// The crop output is read back from tempFile, not from data; a null data still ends
			// the flow with no callback.
			Uri originalUri = Uri.fromFile(tempFile);
			Bitmap bitmap = decodeUriAsBitmap(originalUri);
			onImageDone(bitmap);
		}
	}

	/**
	 * Opens the Uri through the content resolver, so both file and content Uris work; it returns
	 * null if the stream can't be opened, and closes any stream it opened.
	 */
	private Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		InputStream in = null;
		try {
			in = mHostActivity.getContentResolver().openInputStream(uri);
			bitmap = BitmapFactory.decodeStream(in);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}

	protected void pickupImage() {

		// Built once; later calls reuse the dialog with its original labels.
		if (dialog == null) {

			dialog = new AlertDialog.Builder(mHostActivity).setItems(strArr, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (which == 0) {
						Intent cameraintent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// EXTRA_OUTPUT makes the camera save the full photo into tempFile, which
						// the 101 branch of onActivityResult then crops.
						cameraintent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
						startActivityForResult(cameraintent, 101);
					} else {
						final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
						// Browses images in internal media storage; the pick comes back with
						// request code 100.
						intent.setDataAndType(MediaStore.Images.Media.INTERNAL_CONTENT_URI, "image/*");
						startActivityForResult(intent, 100);
					}
				}
			}).create();
		}
		if (!(dialog.isShowing())) {
			dialog.show();
		}
	}

	/**
	 * Static, and holds the fragment only weakly, so queued messages don't keep a destroyed
	 * fragment in memory; messages that arrive after it is collected are dropped.
	 */
	private static class FragmentHandler extends Handler {

		private WeakReference<BaseFragment>	mFragmentWeakRef	= null;

		public FragmentHandler(BaseFragment fragment) {
			mFragmentWeakRef = new WeakReference<BaseFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			BaseFragment fragment = mFragmentWeakRef.get();
			if (fragment != null) {
				fragment.handleFragmentMessage(msg);
			}
		}
	}
}
