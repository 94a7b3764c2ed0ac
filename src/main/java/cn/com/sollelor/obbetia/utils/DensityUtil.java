/*
 * Reads the screen's pixel width and height from the resources' display metrics and returns them
 * as a two-element array.
 */
package cn.com.sollelor.obbetia.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸
 */
public class DensityUtil {

	/**
	 * 屏幕宽高（像素）：[0]为宽，[1]为高
	 */
	public static int[] getScreenWidthHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new int[] { dm.widthPixels, dm.heightPixels };
	}
}
