/*
 * Copies a bundled asset from the data2 folder into the folder named by
 * FileUtils.DOWDLONGS_FOLDER. It logs the paths and the elapsed milliseconds and returns how many
 * bytes were written.
 */
package cn.com.sollelor.obbetia.utils;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 资源文件拷贝工具
 *
 */
public class ParseFileUtils {

    private static final String TAG = ParseFileUtils.class.getSimpleName();

    private static final String DATA_DIR = "data2";

    /**
     * 打印信息
     *
     * @param info
     */
    private static void print_info(String info) {
        Log.i(TAG, info);
    }

    /**
     * 拷贝Data文件到sdk
     */
    public static long copyDataFileToSdk(Context context, String dataFileName) {
        // Counts bytes written. On an IOException the copy stops and the partial count is
        // returned, which may be 0.
        long tempLong = 0;
        long startTime = System.currentTimeMillis();
        String data_file_temp = DATA_DIR + File.separator + dataFileName;
        // The folder constant is joined to the file name with no separator added, while the asset
        // path uses File.separator.
        String data_file_temp_sdk = FileUtils.DOWDLONGS_FOLDER + dataFileName;
        print_info("拷贝data文件：" + data_file_temp + "==>" + data_file_temp_sdk);
        // Creates the destination folder, with any missing parents, before the output stream opens
        // a file in it.
        File tempFile = new File(FileUtils.DOWDLONGS_FOLDER);
        if (!tempFile.exists()) {
            tempFile.mkdirs();
        }

        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {
            bis = new BufferedInputStream(context.getAssets().open(data_file_temp));
            bos = new BufferedOutputStream(new FileOutputStream(data_file_temp_sdk));
            byte buffer[] = new byte[2048];
            int cnt = 0;
            while ((cnt = bis.read(buffer)) != -1) {
                bos.write(buffer, 0, cnt);
                tempLong += cnt;
            }
            bos.flush();
            bos.close();
            // Nulling the closed stream keeps the finally block from closing it a second time. The
            // input stream is closed there whenever it was opened.
            bos = null;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        print_info("拷贝data文件耗时：" + (System.currentTimeMillis() - startTime));
        return tempLong;
    }


}
