/*
 * Shows network images in ImageViews. loadBitmap records the latest URL for each view and serves
 * memory hits at once; otherwise it downloads on a shared three-thread pool and posts the result
 * back to the main thread. A result is dropped when the view's latest request has changed in the
 * meantime.
 */
package cn.com.sollelor.obbetia.utils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

/**
 * 网络图片加载：后台下载后显示到ImageView，下载过的图片缓存在本实例的内存里
 */
public class BitmapUtils {

	/**
	 * The budget is one sixteenth of the heap limit in bytes, and each entry is weighed by its
	 * pixel byte count: a 64 MB limit gives a 4 MB cache, with the least recently used entries
	 * evicted first.
	 */
	private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 16)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	/** 所有实例共用的下载线程 */
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
	/** 每个imageView最后一次请求的url，只在主线程读写 */
	private final Map<ImageView, String> mRequests = new WeakHashMap<ImageView, String>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * 在imageView上显示url的图片。已缓存的立即显示，否则后台下载，下载失败时不改变imageView。
	 * 列表中复用的imageView只显示最后一次请求的图片。url为空时什么也不做。
	 */
	public void loadBitmap(final String url, final ImageView imageView) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		// The URL is recorded before the cache check, so a newer request for this view supersedes
		// any pending download for it.
		mRequests.put(imageView, url);
		Bitmap cached = mCache.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bmp = downloadBitmap(url);
				if (bmp == null) {
					return;
				}
				// LruCache synchronizes internally, so putting from the pool thread is allowed.
				mCache.put(url, bmp);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Runs on the main thread, where mRequests is read; a view reused for
						// another URL keeps its newer image.
						if (url.equals(mRequests.get(imageView))) {
							imageView.setImageBitmap(bmp);
						}
					}
				});
			}
		});
	}

	/**
	 * 在当前线程下载并解码图片，失败时返回null
	 */
	public static Bitmap downloadBitmap(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			InputStream in = conn.getInputStream();
			try {
				// decodeStream returns null for data it cannot decode, and callers treat that like
				// a failed download.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
