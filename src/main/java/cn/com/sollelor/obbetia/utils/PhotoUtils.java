/*
 * Builds crop intents for captured or picked images and saves bitmaps as JPEG through
 * ScreenShotUtil. The crop intent asks the cropping activity to write its result to a URI instead
 * of returning image data.
 */
package cn.com.sollelor.obbetia.utils;

import java.io.File;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 拍照、相册取图后的裁剪与保存
 */
public class PhotoUtils {

	private static final String ACTION_CROP = "com.android.camera.action.CROP";

	/**
	 * 拍照输出与裁剪结果用的临时文件，放在应用根目录下
	 */
	public static File getTempFile(String fileName) {
		// Creates the app root folder if needed; only the folder is made, not the file.
		File folder = new File(FileUtils.APP_FILE_PATH);
		folder.mkdirs();
		return new File(folder, fileName);
	}

	/**
	 * 裁剪刚拍的照片，结果写回原文件
	 * @param aspectX 裁剪框宽的比例
	 * @param aspectY 裁剪框高的比例
	 * @param outputX 输出宽度，0为不指定
	 * @param outputY 输出高度，0为不指定
	 */
	public static Intent cropImageUri(Uri uri, int aspectX, int aspectY, int outputX, int outputY) {
		return cropImageUriFromAlbum(uri, uri, aspectX, aspectY, outputX, outputY);
	}

	/**
	 * 裁剪相册中选的图片，结果写到target
	 */
	public static Intent cropImageUriFromAlbum(Uri source, Uri target, int aspectX, int aspectY,
			int outputX, int outputY) {
		Intent intent = new Intent(ACTION_CROP);
		intent.setDataAndType(source, "image/*");
		// The grants let the cropping activity read the source URI and write the target URI.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", aspectX);
		intent.putExtra("aspectY", aspectY);
		// The output size is sent only when both values are positive; otherwise no output size is
		// requested.
		if (outputX > 0 && outputY > 0) {
			intent.putExtra("outputX", outputX);
			intent.putExtra("outputY", outputY);
		}
		intent.putExtra("scale", true);
		// With return-data false, the result goes to EXTRA_OUTPUT instead of coming back as a
		// bitmap in the result intent.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, target);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		return intent;
	}

	/**
	 * 把图片以jpg保存到指定文件夹
	 * @return 保存后的完整路径，失败时为null
	 */
	public static String getSavePicAbsolutePath(Bitmap bmp, String folder, String fileName) {
		File file = new File(folder, fileName);
		// A null bitmap returns null without writing anything, and a failed save also gives null.
		if (bmp != null && ScreenShotUtil.savePic(bmp, file.getAbsolutePath(), Bitmap.CompressFormat.JPEG, 100)) {
			return file.getAbsolutePath();
		}
		return null;
	}
}
