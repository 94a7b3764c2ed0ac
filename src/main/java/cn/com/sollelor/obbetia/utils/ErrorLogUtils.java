/*
 * Uploads crash log files and raw crash reports to the server. handleMessage holds a shared lock
 * and runs only while the network is connected. It lists the log directory, which is the SD folder
 * or a relative fallback, queues the first listed file for upload on a small thread pool and
 * deletes every other file. The upload reads a '#'-separated header of four device fields followed
 * by the log body, posts them as JSON, and deletes the file only when the server result code is 0.
 * The public overload posts the same five fields directly and reports success as a boolean.
 */
package cn.com.sollelor.obbetia.utils;

import android.text.TextUtils;

import cn.com.sollelor.obbetia.app.AppContext;
import cn.com.sollelor.obbetia.bean.URLs;
import cn.com.sollelor.obbetia.result.Result;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：异常日志处理帮助类
 */
public final class ErrorLogUtils {
    private static ErrorLogUtils instance = new ErrorLogUtils();
    /**
     * Four worker threads; each handleMessage call submits at most one upload task.
     */
    private ExecutorService threadService = Executors.newFixedThreadPool(4);

    /**
     * Static lock so overlapping scans cannot interleave their listing and deleting; the upload
     * itself runs later on a pool thread, outside the lock.
     */
    private static Object lock = new Object();

    public static ErrorLogUtils G() {
        return instance;
    }

    private ErrorLogUtils() {
    }

    // 扫描并上传异常日志文件
    public void handleMessage() {
        synchronized (lock) {
            // 网络连接处于打开状态
            if (AppHelper.isNetworkConnected(AppContext.getInstance())) {
                LogUtils.printLogi_HQX("handleMessage==》网络已打开");
                File logdir = null;
                if (StorageUtils.isSDCardExisted()) {
                    // sd卡处于打开装态
                    logdir = new File(FileUtils.EORROR_SD_FOLDER);
                    LogUtils.printLogi_HQX("handleMessage==》SD卡已打开");
                } else {
                    // sd卡处于关闭状态
                    logdir = new File("ObbeTia-errorlog");
                    LogUtils.printLoge_HQX("handleMessage==》SD卡已关闭");
                }
                // 判断日志文件目录是否存在
                if (logdir.exists() && logdir.isDirectory()) {
                    File[] files = logdir.listFiles();
                    // listFiles gives no guaranteed order, so the file uploaded is whichever
                    // happens to be listed first; all the others are deleted without being
                    // uploaded.
                    for (int i = 0; i < files.length; i++) {
                        final File file = files[i];
                        // 只上传第一个文件
                        if (i == 0) {
                            threadService.execute(new Runnable() {
                                @Override
                                public void run() {
                                    // 上传异常日志文件
                                    postUploadErrorlog(file);
                                }
                            });
                        } else {
                            // 删除其他日志文件
                            file.delete();
                        }
                    }
                }
            }
        }
    }


    // 上传异常日志文件
    private void postUploadErrorlog(File logPath) {
        // A null, missing or non-file path is skipped with no log output.
        if (logPath != null && logPath.exists() && logPath.isFile()) {
            LogUtils.printLogi_HQX("postUploadErrorlog==》文件已合法");
            BufferedReader urBuffered = null;
            try {
                urBuffered = new BufferedReader(new FileReader(logPath));
                // 读取文件第一行信息
                String headInfo = urBuffered.readLine();
                if (headInfo == null) {
                    // 删除文件
                    logPath.delete();
                    LogUtils.printLoge_HQX("postUploadErrorlog==》文件为空，删除文件：" + logPath.getName());
                    return;
                }
                // split drops trailing empty fields, so "a#b#c#d" yields four fields but "a#b#c#"
                // yields three and the file is deleted; fields beyond the fourth are ignored.
                String[] infos = headInfo.split("#");
                if (infos.length < 4) {
                    // 删除文件
                    logPath.delete();
                    LogUtils.printLoge_HQX("postUploadErrorlog==》文件内容不合法，删除文件："
                            + logPath.getName());
                    return;
                }
                String phoneIms = infos[0]; // "设备IMS"
                String phonetype = infos[1]; // "设备类型"
                String softversion = infos[2]; // "软件版本号"
                String sysversion = infos[3]; // "操作系统版本号"
                StringBuffer errorlogs = new StringBuffer();// "异常错误日志信息"
                // Lines are appended without separators, so a multi-line stack trace becomes one
                // continuous string.
                while ((headInfo = urBuffered.readLine()) != null) {
                    errorlogs.append(headInfo);
                }
                // 关闭文件读取流
                urBuffered.close();
                // Cleared after the early close so the finally block does not close the reader a
                // second time.
                urBuffered = null;
                LogUtils.printLogi_HQX("postUploadErrorlog==》文件内容信息："
                        + "phoneIms:" + phoneIms + ",phonetype:" + phonetype
                        + ",softversion:" + softversion + ",sysversion:"
                        + sysversion + ",\nerrorlogs：" + errorlogs);

                JSONObject json = new JSONObject();
                json.put("phoneIms", phoneIms);
                json.put("phonetype", phonetype);
                json.put("softversion", softversion);
                json.put("sysversion", sysversion);
                json.put("errorlogs", errorlogs);
                String response = HttpToolKit.post(URLs.getUrlUploadErrorLog(), json);
                LogUtils.printLogi_HQX("postUploadErrorlog==》response:" + response);
                // An empty response leaves the file in place, so a later scan will try it again.
                if (TextUtils.isEmpty(response)) {
                    LogUtils.printLoge_HQX("postUploadErrorlog==》服务器返回空信息！");
                    return;
                }
                Result rs = JsonUtils.getResult(response, Result.class);
                // Only result code 0 deletes the file; any other code keeps it for a retry on the
                // next scan.
                if (rs.getRes() == 0) {
                    // 删除文件
                    logPath.delete();
                    LogUtils.printLogi_HQX("postUploadErrorlog==》上传错误日志信息成功！");
                } else {
                    LogUtils.printLoge_HQX("postUploadErrorlog==》上传日志文件信息错误码："
                            + rs.getRes() + ",错误提示信息：" + rs.getMsg());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Closes the reader on the early-return and exception paths, where it was not
                // already closed and cleared.
                if (urBuffered != null) {
                    try {
                        urBuffered.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    // 直接上传异常日志信息
    public boolean postUploadErrorlog(String phoneIms, String phonetype,
            String softversion, String sysversion, String errorlogs) {
        // Runs synchronously on the caller's thread, so the network post happens there; it returns
        // true only when the parsed result code is 0, and false for any other code or on
        // JSONException.
        JSONObject json;
        try {
            json = new JSONObject();
            json.put("phoneIms", phoneIms);
            json.put("phonetype", phonetype);
            json.put("softversion", softversion);
            json.put("sysversion", sysversion);
            json.put("errorlogs", errorlogs);
            String response = HttpToolKit.post(URLs.getUrlUploadErrorLog(), json);
            if (TextUtils.isEmpty(response)) {
                LogUtils.printLoge_HQX("postUploadErrorlog==》服务器返回空信息！");
            }
            Result rs = JsonUtils.getResult(response, Result.class);
            if (rs.getRes() == 0) {
                LogUtils.printLogi_HQX("postUploadErrorlog==》上传错误日志信息成功！");
                return true;
            } else {
                LogUtils.printLoge_HQX("postUploadErrorlog==》上传日志信息错误码："
                        + rs.getRes() + ",错误提示信息：" + rs.getMsg());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
}
