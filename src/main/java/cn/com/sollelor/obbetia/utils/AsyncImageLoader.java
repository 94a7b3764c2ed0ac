/*
 * Loads network images as BitmapDrawables. A cached image is returned at once; otherwise the image
 * is downloaded on a new thread and handed to a callback on the main thread. The URL-keyed cache
 * holds soft references and is guarded by synchronizing on the map.
 */
package cn.com.sollelor.obbetia.utils;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

/**
 * 异步加载网络图片，结果以BitmapDrawable缓存在内存中（软引用，内存紧张时可回收）
 */
public class AsyncImageLoader {

	/**
	 * 后台加载成功后在主线程回调；加载失败时不回调
	 */
	public interface ImageCallback {
		void imageLoaded(Drawable imageDrawable, String imageUrl);
	}

	private final Map<String, SoftReference<Drawable>> mImageCache = new HashMap<String, SoftReference<Drawable>>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * 已缓存时直接返回图片，不再回调；否则返回null，在后台下载后回调callback
	 */
	public Drawable loadDrawable(final Context context, final String imageUrl, final ImageCallback callback) {
		synchronized (mImageCache) {
			SoftReference<Drawable> ref = mImageCache.get(imageUrl);
			// A cleared soft reference counts as a miss, and the image is downloaded again.
			Drawable cached = ref == null ? null : ref.get();
			if (cached != null) {
				return cached;
			}
		}
		// Each miss starts its own thread, so two calls for the same uncached URL download it
		// twice and both callbacks fire.
		new Thread() {
			@Override
			public void run() {
				Bitmap bmp = BitmapUtils.downloadBitmap(imageUrl);
				if (bmp == null) {
					return;
				}
				// The context's resources give the drawable the screen density used for sizing.
				final Drawable drawable = new BitmapDrawable(context.getResources(), bmp);
				synchronized (mImageCache) {
					mImageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						callback.imageLoaded(drawable, imageUrl);
					}
				});
			}
		}.start();
		return null;
	}
}
