/*
 * Base activity that gives subclasses shared helpers: a reused toast, a single progress dialog, a
 * handler that passes messages back to the activity, and a pick-crop-decode flow for images.
 * onCreate sets up the config helper, toast and handler and then calls the subclass's initView, so
 * initView runs inside super.onCreate. Image picking starts in pickupImage and returns through
 * onActivityResult. It may pass through a crop activity that writes to tempFile, and it ends by
 * handing the decoded bitmap to onImageDone. The progress methods share mProgressDialog under a
 * lock on this activity.
 */
package cn.com.sollelor.obbetia.activity;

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
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import cn.com.sollelor.obbetia.R;
import cn.com.sollelor.obbetia.app.AppContext;
import cn.com.sollelor.obbetia.app.ConfigHelper;
import cn.com.sollelor.obbetia.bean.AppConstants;
import cn.com.sollelor.obbetia.utils.BitmapUtils;
import cn.com.sollelor.obbetia.utils.ImageUtils;
import cn.com.sollelor.obbetia.utils.LogUtils;
import cn.com.sollelor.obbetia.utils.PhotoUtils;
import cn.com.sollelor.obbetia.view.DefineProgressDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * Activity基类
 * 
 */
public abstract class AbsActivity extends Activity {
	protected ConfigHelper mConfigHelper;
	private Handler mHandler;
	private Toast mToast = null;
	protected DefineProgressDialog mProgressDialog;
	private BitmapUtils mBitmapUtils = null;

	private Dialog dialog = null;
	/**
	 * Destination for both the camera photo and the cropped image. It is set when the activity
	 * object is made and replaced by initImageCaptureArg.
	 */
	private File tempFile = PhotoUtils.getTempFile("surface.jpg");
	/**
	 * Crop aspect ratio as x to y; the default 9 to 16 is a portrait shape.
	 */
	private int xImageRatio = 9;
	private int yImageRatio = 16;
	/**
	 * Items of the picker dialog: index 0 opens the camera and any other index opens the album.
	 */
	private String[] strArr = { "拍照作为壁纸", "从相册中选取壁纸" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mConfigHelper =  ConfigHelper.getAppConfig(this);
		// Created here with placeholder text so showToast can reuse it; the null checks in
		// showToast only matter if it is called before onCreate.
		mToast = Toast.makeText(this, "text", Toast.LENGTH_SHORT);
		mHandler = new ActivityHandler(this);
		// Runs after the handler is made, so a subclass may already send messages from initView.
		initView();
	}

	
	/**
	 * Created on the first call and then reused for the life of the activity.
	 */
	protected BitmapUtils getBitmapUtils(){
		if(mBitmapUtils == null){
			mBitmapUtils = new BitmapUtils();
		}
		return mBitmapUtils;
	}


	protected void showToast(int resId) {
		if (mToast == null) {
			mToast = Toast.makeText(this, resId, Toast.LENGTH_SHORT);
		}
		// Reusing one Toast replaces the text of the toast already on screen instead of queueing
		// new toasts.
		mToast.setText(resId);
		mToast.setDuration(Toast.LENGTH_SHORT);
		mToast.show();
	}

	protected void showToast(String text) {
		if (mToast == null) {
			mToast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		}
		mToast.setText(text);
		mToast.setDuration(Toast.LENGTH_SHORT);
		mToast.show();
	}

	protected void directTo(Class<?> clz) {
		Intent intent = new Intent(this, clz);
		startActivity(intent);
	}

	/**
	 * Shows a progress dialog only if none exists. While one is up, further calls do nothing and
	 * their text is ignored, so use updateProgress to change the text.
	 */
	public void showInProgress(String text, boolean bIndeterminate,
			boolean bCancelable) {
		synchronized (this) {
			if (mProgressDialog == null) {
				mProgressDialog = new DefineProgressDialog(this);
				mProgressDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								// Clears the field when the user cancels, so the next
								// showInProgress call builds a new dialog.
								mProgressDialog = null;
							}
						});
				mProgressDialog.setMessage(text);
				mProgressDialog.setIndeterminate(bIndeterminate);
				mProgressDialog.setCancelable(bCancelable);

				mProgressDialog.show();
				/*
				 * set the window size
				 */
				WindowManager windowManager = getWindowManager();
				Display display = windowManager.getDefaultDisplay();
				WindowManager.LayoutParams lp = mProgressDialog.getWindow().getAttributes();
				int nHMargin = getResources().getDimensionPixelSize(
						R.dimen.fui_margin);
				// The dialog is as wide as the display minus the fui_margin dimension; for
				// example, a 1080 px display with a 48 px margin gives 1032 px.
				lp.width = display.getWidth() - nHMargin;
				mProgressDialog.getWindow().setAttributes(lp);

				// This overload always uses bias -1; the next overload takes the bias from the
				// caller.
				mProgressDialog.setBiasOrder(-1);
			}
		}
	}

	public void showInProgress(String text, boolean bIndeterminate,
			boolean bCancelable, int nBias) {
		synchronized (this) {
			if (mProgressDialog == null) {
				mProgressDialog = new DefineProgressDialog(this);
				mProgressDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								mProgressDialog = null;
							}
						});
				mProgressDialog.setIndeterminate(bIndeterminate);
				mProgressDialog.setCancelable(bCancelable);
				mProgressDialog.show();
				mProgressDialog.setMessage(text);
				/*
				 * set the window size
				 */
				WindowManager windowManager = getWindowManager();
				Display display = windowManager.getDefaultDisplay();
				WindowManager.LayoutParams lp = mProgressDialog.getWindow().getAttributes();
				int nHMargin = getResources().getDimensionPixelSize(
						R.dimen.fui_margin);
				lp.width = display.getWidth() - nHMargin;
				mProgressDialog.getWindow().setAttributes(lp);

				mProgressDialog.setBiasOrder(nBias);
			}
		}
	}

	/*
	 * set title
	 */
	public void showInProgress(String title, String info,
			boolean bIndeterminate, boolean bCancelable) {
		synchronized (this) {
			if (mProgressDialog == null) {
				mProgressDialog = new DefineProgressDialog(this);
				mProgressDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								mProgressDialog = null;
							}
						});

				// The info text is logged before the dialog is shown. This overload also sets a
				// title and leaves the bias unset.
				LogUtils.LogBind(info);

				mProgressDialog.setIndeterminate(bIndeterminate);
				mProgressDialog.setCancelable(bCancelable);
				mProgressDialog.show();
				mProgressDialog.setMessage(info);
				mProgressDialog.setTitle(title);
				/*
				 * set the window size
				 */
				WindowManager windowManager = getWindowManager();
				Display display = windowManager.getDefaultDisplay();
				WindowManager.LayoutParams lp = mProgressDialog.getWindow().getAttributes();
				int nHMargin = getResources().getDimensionPixelSize(
						R.dimen.fui_margin);
				lp.width = display.getWidth() - nHMargin;
				mProgressDialog.getWindow().setAttributes(lp);
			}
		}
	}

	/*
	 * update progress text
	 */
	protected void updateProgress(String info) {
		// Does nothing when no dialog exists.
		if (mProgressDialog != null) {
			mProgressDialog.setMessage(info);
		}
	}

	public void cancelInProgress() {
		synchronized (this) {
			if (mProgressDialog != null) {
				mProgressDialog.cancel();
				// Clearing the field lets the next showInProgress call create a fresh dialog.
				mProgressDialog = null;
			}
		}
	}

	/**
	 * 初始化组件
	 */
	protected abstract void initView();

	protected void sendActivityEmptyMessage(int what) {
		// mHandler exists only after onCreate, so messages sent before then are silently dropped;
		// the same holds for the three senders below.
		if (mHandler != null) {
			mHandler.sendEmptyMessage(what);
		}
	}

	protected void sendActivityEmptyMessageDelayed(int what, long delayMillis) {
		if (mHandler != null) {
			mHandler.sendEmptyMessageDelayed(what, delayMillis);
		}
	}

	protected void sendActivityMessage(Message msg) {
		if (mHandler != null) {
			mHandler.sendMessage(msg);
		}
	}

	protected void sendActivityMessageDelayed(Message msg, long delayMillis) {
		if (mHandler != null) {
			mHandler.sendMessageDelayed(msg, delayMillis);
		}
	}

	/**
	 * 子类重写这个方法处理{@link Handler#handleMessage(Message)}.
	 */
	protected void handleActivityMessage(Message msg) {

	}

	/**
	 * 将消息转交给Activity处理的Handler.
	 */
	private static class ActivityHandler extends Handler {
		/**
		 * The weak reference stops queued messages from keeping the activity in memory; a message
		 * that arrives after the activity has been collected is dropped.
		 */
		private WeakReference<AbsActivity> mActivityWeakRef = null;

		public ActivityHandler(AbsActivity activity) {
			mActivityWeakRef = new WeakReference<AbsActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			AbsActivity activity = mActivityWeakRef.get();
			if (activity != null) {
				activity.handleActivityMessage(msg);
			}
		}
	}

	/**
	 * New ratio and file values take effect on the next capture or crop, so call this before
	 * pickupImage.
	 */
	public void initImageCaptureArg(int xRatio, int yRatio,
			String strImageName) {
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
	 * The picker dialog is built once, on the first pickupImage call, so new titles only appear if
	 * they are set before that call.
	 */
	public void initImageCaptureTitle(String[] arr) {
		strArr = arr;
	}


	/**
	 * The default only logs; subclasses override it to use the image. bmp can be null when
	 * decoding fails.
	 */
	protected void onImageDone(Bitmap bmp){
		LogUtils.LogdTest("abs onImageDone");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Uri uri;
		// Request codes: 101 camera, 100 album, 102 crop. Camera and album results go to a crop
		// into tempFile. If no app handles the crop, the photo (tempFile) or the picked picture is
		// decoded without cropping.
		if (resultCode == RESULT_OK) {
			// Camera case: the photo was written to tempFile through the output extra, so the crop
			// request is built on that file.
			if (requestCode == AppConstants.RESULT_FROM_CAMERA) {
				uri = Uri.fromFile(tempFile);
				Intent intent = PhotoUtils.cropImageUri(uri, xImageRatio,
						yImageRatio, 0, 0);
				if (AppContext.isIntentAvailable(this, intent)) {
					startActivityForResult(intent, AppConstants.RESULT_FROM_CROP);
				} else {
					Bitmap bitmap = ImageUtils.getBitemapFromFile(tempFile);
					onImageDone(bitmap);
				}

			} else if (requestCode == AppConstants.RESULT_FROM_ALBUM) {
				// A null result intent means nothing was picked, and the flow stops without
				// calling onImageDone.
				if (data != null) {
					Uri sourceUri = data.getData();
					Uri targetUri = Uri.fromFile(tempFile);
					Intent intent = PhotoUtils.cropImageUriFromAlbum(
							sourceUri, targetUri, xImageRatio, yImageRatio, 0,
							0);
					if (AppContext.isIntentAvailable(this, intent)) {
						startActivityForResult(intent, AppConstants.RESULT_FROM_CROP);
					} else {
						Bitmap bitmap = decodeUriAsBitmap(sourceUri);
						onImageDone(bitmap);
					}

				}

			} else if (requestCode == AppConstants.RESULT_FROM_CROP) {
				// The cropped image is read back from tempFile, not from the returned intent; a
				// null intent skips it.
				if (data != null) {
					uri = Uri.fromFile(tempFile);
					Bitmap bmp = decodeUriAsBitmap(uri);
					onImageDone(bmp);
				}
			}
		}
	}

	/**
	 * Returns null when the uri cannot be opened or its data is not a decodable image. The stream
	 * is closed in finally, even on the early return.
	 */
	private Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		InputStream in = null;
		try {
			in = getContentResolver().openInputStream(uri);
			bitmap = BitmapFactory.decodeStream(in);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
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
		// The dialog is built once and cached, so later changes to strArr are not shown. The click
		// listener reads tempFile when it runs, so a changed file name still applies.
		if (dialog == null) {
			dialog = new AlertDialog.Builder(this)
					.setItems(strArr, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == 0) {
								Intent cameraintent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								// "output" is the MediaStore.EXTRA_OUTPUT key, so the camera
								// writes the full photo to tempFile instead of returning a
								// thumbnail.
								cameraintent.putExtra("output",
										Uri.fromFile(tempFile));
								startActivityForResult(cameraintent, AppConstants.RESULT_FROM_CAMERA);
							} else {
								Intent intent = new Intent(
										Intent.ACTION_GET_CONTENT);
								intent.setDataAndType(
										MediaStore.Images.Media.INTERNAL_CONTENT_URI,
										"image/*");
								startActivityForResult(intent, AppConstants.RESULT_FROM_ALBUM);
							}
						}
					}).create();
		}

		// Prevents a second show while the dialog is already on screen.
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

}
