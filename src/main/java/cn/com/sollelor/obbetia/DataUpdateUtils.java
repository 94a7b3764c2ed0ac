/*
 * Imports word data bundled in the app's assets. Every file under the assets "data" folder is read
 * in full, decoded as UTF-8 and passed to DbVersionUtils.parseJson. Any exception while reading or
 * parsing one file is caught inside parseFile, so the loop moves on to the next file. An
 * IOException from listing the folder ends the whole import.
 */
package cn.com.sollelor.obbetia;

import android.content.Context;
import android.util.Log;

import cn.com.sollelor.obbetia.db.version.DbVersionUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import org.json.JSONException;

/**
 * 数据更新方法
 */
public class DataUpdateUtils {
    //遍历数据
    public static void parseDatas(Context context){
        if(context == null){
            return;
        }
        try {
            // AssetManager.list returns bare file names relative to "data"; parseFile adds the
            // folder prefix back.
            String[] mFiles = context.getResources().getAssets().list("data");
            if(mFiles == null || mFiles.length == 0){
                return;
            }

            for (int i = 0 ; i<mFiles.length; i++){
                //解析文件
                parseFile(context,mFiles[i]);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void parseFile(Context context,String fileName){
        // For a listed name "a.json", this gives "data/a.json" with the platform separator.
        String mPath = "data" + File.separator + fileName;
        print_info("解析文件：" + mPath);
        BufferedInputStream in = null;
        ByteArrayOutputStream out = null;
        try {
            in = new BufferedInputStream(context.getAssets().open(mPath));
            out = new ByteArrayOutputStream();
            byte[] buf = new byte[2048];
            int len = 0;
            // Copies up to 2048 bytes per read until read returns -1 at end of stream.
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            // The whole file is buffered before decoding, so a multi-byte UTF-8 character split
            // across two reads still decodes correctly.
            String result = out.toString("UTF-8");
            parseJson(result);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null)
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            if (out != null)
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }

    /**
     * Only JSONException is handled here. Other runtime exceptions from DbVersionUtils propagate
     * to parseFile's catch, which logs them and moves on.
     */
    private static void parseJson(String json){
        try {
            DbVersionUtils.parseJson(json);

            print_info("解析文件json成功...");
        } catch (JSONException e) {
            e.printStackTrace();
            print_info("解析文件json异常...");
        }
    }

    private static void print_info(String msg){
        Log.i("appcontext",msg);
    }

}
