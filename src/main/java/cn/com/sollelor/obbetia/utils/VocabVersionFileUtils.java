/*
 * Copies one bundled asset from the "data" asset folder into FileUtils.BACKUP_FOLDER under the
 * same file name, creating that folder first when it is absent. The bytes are streamed through
 * buffered 2048-byte reads and writes. The source path, the target path and the elapsed
 * milliseconds go to the info log.
 */
package cn.com.sollelor.obbetia.utils;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class VocabVersionFileUtils {
    
    private final static String TAG = VocabVersionFileUtils.class.getSimpleName();

    private final static String DATA_DIR = "data";
    
    private static void print_info(String msg) {
        Log.i(TAG, msg);
    }
    
    /**
     * Returns true only when the asset was opened, fully copied and flushed, and both streams were
     * closed without an IOException; each failure is printed and yields false instead of being
     * thrown.
     */
    public static boolean copyDataFileToSdk(Context context, String fileName) {
        long l = System.currentTimeMillis();

        String srcFile = DATA_DIR + File.separator + fileName;
        // The folder string is joined to the name with no separator, so it has to end with one
        // itself.
        String dstFile = FileUtils.BACKUP_FOLDER + fileName;
        
        print_info("拷贝data文件：" + srcFile + "==>" + dstFile);
        
        boolean ret = false;
        File file = new File(FileUtils.BACKUP_FOLDER);
        if(!file.exists()){
        	file.mkdirs();
        }
        
        InputStream is = null;
        BufferedInputStream bis = null;
        OutputStream os = null;
        BufferedOutputStream bos = null;
        try {
            is = context.getAssets().open(srcFile);
            try {
                bis = new BufferedInputStream(is);
                os = new FileOutputStream(dstFile);
                bos = new BufferedOutputStream(os);
                byte[] buf = new byte[2048];
                int rc = -1;
                while((rc = bis.read(buf)) != -1) {
                    bos.write(buf, 0, rc);
                }
                bos.flush();
                // Closing and nulling inside the try stops the finally block from closing them
                // again; closing the buffered wrappers also closes the asset and file streams
                // beneath them.
                bos.close();
                bos = null;
                bis.close();
                bis = null;
                ret = true;
            } catch (IOException e1) {
                e1.printStackTrace();
            } finally {
                if(bis != null) {
                    try {
                        bis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if(bos != null) {
                    try {
                        bos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        print_info("拷贝data文件耗时：" + (System.currentTimeMillis() - l));
        return ret;
    }
}
