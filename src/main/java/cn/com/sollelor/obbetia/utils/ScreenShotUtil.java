/*
 * Draws the current window's views into a bitmap, shrinks bitmaps by their longest side or to a
 * width, and writes them to files for sharing.
 */
package cn.com.sollelor.obbetia.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * 截屏与保存，用于炫耀、分享
 */
public class ScreenShotUtil {

	/**
	 * 把当前窗口的界面画成一张图
	 */
	public static Bitmap takeScreenShot(Activity activity) {
		View view = activity.getWindow().getDecorView();
		// The decor view must already be laid out; a zero width or height makes createBitmap
		// throw.
		Bitmap bmp = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bmp));
		return bmp;
	}

	/**
	 * 等比缩小到长边不超过maxSize，本来就不超过的原样返回
	 */
	public static Bitmap scaleBitmap(Bitmap bmp, int maxSize) {
		int longSide = Math.max(bmp.getWidth(), bmp.getHeight());
		if (longSide <= maxSize) {
			return bmp;
		}
		// A 1200x800 image with maxSize 600 scales by 0.5 to 600x400.
		float scale = (float) maxSize / longSide;
		return Bitmap.createScaledBitmap(bmp, Math.round(bmp.getWidth() * scale),
				Math.round(bmp.getHeight() * scale), true);
	}

	/**
	 * 按宽度等比缩放
	 */
	public static Bitmap scaleWidthBitmap(Bitmap bmp, int width) {
		return ImageUtils.zoomImg(bmp, width);
	}

	/**
	 * 按指定格式和质量保存图片，覆盖同名文件，需要时建好文件夹
	 * @return 是否保存成功
	 */
	public static boolean savePic(Bitmap bmp, String strFileName, Bitmap.CompressFormat format, int quality) {
		File file = new File(strFileName);
		// Creates missing parent folders; an existing file is overwritten.
		file.getParentFile().mkdirs();
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			// compress returns false when encoding fails; a file that cannot be opened is caught
			// below as an IOException and also gives false.
			return bmp.compress(format, quality, fos);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
