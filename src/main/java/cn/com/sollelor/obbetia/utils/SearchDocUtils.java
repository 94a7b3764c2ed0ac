/*
 * Finds PDF files larger than 50 KB on the storage paths from StorageUtils and records each
 * through DocInfoUtils.insertBooksInfo. The config key "is_search_file" set to "1" after the
 * search, together with isSearching during it, keeps the search from starting again. Each
 * top-level entry of each path gets its own thread, which walks that subtree recursively. A shared
 * CountDownLatch holding one count per entry lets WaitLoader wait for all threads and then notify
 * the listener.
 */
package cn.com.sollelor.obbetia.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import cn.com.sollelor.obbetia.app.ConfigHelper;
import cn.com.sollelor.obbetia.qzelibrary.db.utils.DocInfoUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class SearchDocUtils {
    /**
     * 50 * 1024 is 51200 bytes, and a file must be strictly larger than this to be recorded.
     */
    private static final long FILE_SIZE_LIMIT = 50 * 1024;// 50K
    public static final String PDF_EXT = ".pdf";
    private static CountDownLatch latch;
    private static int searchCount = 0;
    /**
     * 是否正在查找，防止重复查找
     */
    private static boolean isSearching = false;

    /**
     * 查找pdf文件
     */
    public static void searchPDFFiles(final Context context, final SearchDocListener listener) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String isSearchFile = ConfigHelper.getAppConfig(context).get("is_search_file", "0");
            // 已经查找过或正在查找时不再查找
            if (!"1".equals(isSearchFile) && !isSearching) {
                isSearching = true;
                final List<File> totalFiles = new ArrayList<File>();
                List<String> filePaths = StorageUtils.getPathList(context);
                for (int i = 0; i < filePaths.size(); i++) {
                    File file = new File(filePaths.get(i));
                    File[] files = file.listFiles();
                    // The latch count must match the number of threads started, one per entry
                    // collected here. Otherwise the waiting task would never finish or would
                    // finish early.
                    searchCount += files.length;
                    for (int j = 0; j < files.length; j++) {
                        totalFiles.add(files[j]);
                    }
                }
                // The latch is created before WaitLoader starts, because doInBackground awaits
                // this static field.
                latch = new CountDownLatch(searchCount);
                WaitLoader load = new WaitLoader(context, listener);
                load.execute();
                for (int i = 0; i < totalFiles.size(); i++) {
                    final File file = totalFiles.get(i);
                    // The thread body applies the per-file check from startPDFFile to a top-level
                    // entry and recurses into it when it is a readable directory.
                    new Thread() {
                        public void run() {
                            try {
                            if (file.isDirectory()) {
                                // 判断是否可读
                                if (file.canRead()) {
                                    startPDFFile(file, listener);
                                }
                            } else {
                                String fileName = file.getName();
                                int pos = fileName.lastIndexOf(".");
                                // pos > 0 skips names with no dot and names whose only dot is the
                                // first character. The match is case-sensitive, so "a.pdf"
                                // qualifies and "a.PDF" does not.
                                if (pos > 0) {
                                    String extName = fileName.substring(pos);
                                    if (PDF_EXT.equals(extName) && file.length() > FILE_SIZE_LIMIT) {
                                        DocInfoUtils.insertBooksInfo(file);
                                    }
                                }
                            }
                            } finally {
                                // Counting down in finally releases the latch even if the check or
                                // the insert throws, so WaitLoader still finishes.
                                latch.countDown();
                            }
                        }

                    }.start();
                }
            }
        }
    }

    /**
     * 查找pdf文件线程核心
     *
     * @param filepath
     */
    public static void startPDFFile(File filepath, SearchDocListener listener) {
        // Walks the tree depth first. It skips unreadable subdirectories and directories that list
        // as null or empty.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File[] files = filepath.listFiles();
            if (files != null && files.length > 0)
                for (int i = 0; i < files.length; i++) {
                    File file_inner = files[i];
                    if (file_inner.isDirectory()) {
                        // 判断是否可读
                        if (file_inner.canRead()) {
                            startPDFFile(file_inner, listener);
                        }
                    } else {
                        String fileName = file_inner.getName();
                        // 按扩展名判断是否为pdf
                        int pos = fileName.lastIndexOf(".");
                        if (pos > 0) {
                            String extName = fileName.substring(pos);
                            if (PDF_EXT.equals(extName) && file_inner.length() > FILE_SIZE_LIMIT) {
                                DocInfoUtils.insertBooksInfo(file_inner);
                            }
                        }
                    }
                }
        }
    }

    public interface SearchDocListener {
        void loadDone();
    }

    public static class WaitLoader extends AsyncTask<Void, Void, Void> {
        private Context context;
        private SearchDocListener listener;

        public WaitLoader(Context context, SearchDocListener listener) {
            this.context = context;
            this.listener = listener;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Blocks a background thread until every entry thread has counted down, and an
                // interrupt ends the wait early.
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // onPostExecute runs on the main thread after all entry threads are done. It sets the
            // config flag, clears isSearching and notifies the listener there.
            ConfigHelper.getAppConfig(context).set("is_search_file", "1");
            isSearching = false;
            if (listener != null) {
                listener.loadDone();
            }
        }

    }
}
