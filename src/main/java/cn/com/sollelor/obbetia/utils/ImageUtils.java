/*
 * Bitmap helpers for timestamped photo file names, decoding image files, grayscale copies and
 * scaling to a width while keeping the aspect ratio.
 */
package cn.com.sollelor.obbetia.utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

/**
 * 图片处理
 */
public class ImageUtils {

	/**
	 * 以当前时间命名的jpg文件名，如 IMG_20140601_093000.jpg
	 */
	public static String getPhotoFileName() {
		// Quoted parts of the pattern are literal text; the timestamp uses the default time zone.
		return new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss'.jpg'").format(new Date());
	}

	/**
	 * 读取图片文件，文件不存在或无法解码时返回null
	 */
	public static Bitmap getBitemapFromFile(File file) {
		return getBitemapFromFile(file.getAbsolutePath());
	}

	public static Bitmap getBitemapFromFile(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * 灰度图（饱和度为0），用于未获得的勋章、未选的级别
	 */
	public static Bitmap toGrayscale(Bitmap bmp) {
		Bitmap gray = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
		ColorMatrix cm = new ColorMatrix();
		// Saturation 0 maps each pixel to its gray value; the source bitmap is only read.
		cm.setSaturation(0);
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(cm));
		new Canvas(gray).drawBitmap(bmp, 0, 0, paint);
		return gray;
	}

	/**
	 * 按宽度等比缩放
	 */
	public static Bitmap zoomImg(Bitmap bmp, int newWidth) {
		// The height follows the width ratio and is rounded: 400x300 scaled to width 200 gives
		// 150.
		int newHeight = Math.round((float) bmp.getHeight() * newWidth / bmp.getWidth());
		return Bitmap.createScaledBitmap(bmp, newWidth, newHeight, true);
	}
}
