/*
 * Downloads a URL into a file with the OkHttp client held by OkGo. Reading and writing run on
 * OkHttp's worker thread. Every callback is posted through a Handler on the context's main looper.
 * A download ends with exactly one of onSuccess or onFail, after zero or more onProgress calls.
 */
package com.zalviren.goods.utils;

import android.content.Context;
import android.os.Handler;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;
import com.zalviren.goods.base.MainApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class FileUtils {
    /**
     * 下载文件的根目录 (in the app's cache folder), ends with "/".
     */
    public static final String fileRootPath = MainApplication.getAppContext().getCacheDir().getAbsolutePath() + "/download/";

    /**
     * Callbacks of downloadFile, all on the main thread.
     */
    public interface FileDownloadCallBack {
        void onSuccess();

        void onFail();

        void onProgress(Progress progress);
    }

    /**
     * 下载文件: GETs url on a background thread (the OkHttp client of OkGo) and writes the body to
     * destDir + fileName, replacing a file of that name.
     */
    public static void downloadFile(String url, Context context, String destDir, String fileName, final FileDownloadCallBack callBack) {
        final Handler mainHandler = new Handler(context.getMainLooper());
        final File dir = new File(destDir);
        final File file = new File(dir, fileName);
        Request request = new Request.Builder().url(url).build();
        OkGo.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.e("FileUtils", "download failed: " + url + " " + e);
                mainHandler.post(callBack::onFail);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Try-with-resources closes the body on every path, including the early failure
                // return.
                try (ResponseBody body = response.body()) {
                    // A non-2xx status or a missing body counts as a failure, and no file is
                    // created.
                    if (!response.isSuccessful() || body == null) {
                        LogUtil.e("FileUtils", "download failed: " + url + " code " + response.code());
                        mainHandler.post(callBack::onFail);
                        return;
                    }
                    // Creates any missing parent folders. The write that follows replaces an
                    // existing file of the same name.
                    dir.mkdirs();
                    // contentLength is -1 when the server sends no length. The fraction then stays
                    // 0 while currentSize still grows.
                    long total = body.contentLength();
                    long current = 0;
                    byte[] buffer = new byte[8192];
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                            current += read;
                            // A new Progress object is made for each chunk, because the posted
                            // lambda runs later and must not see later sizes.
                            final Progress progress = new Progress();
                            progress.currentSize = current;
                            progress.totalSize = total;
                            progress.fraction = total > 0 ? (float) current / total : 0;
                            mainHandler.post(() -> callBack.onProgress(progress));
                        }
                    }
                    // Posted only after both streams are closed, so the file is complete when
                    // onSuccess runs.
                    mainHandler.post(callBack::onSuccess);
                } catch (IOException e) {
                    LogUtil.e("FileUtils", "download failed: " + url + " " + e);
                    // Removes a partly written file, so a failed download leaves no truncated file
                    // behind.
                    file.delete();
                    mainHandler.post(callBack::onFail);
                }
            }
        });
    }
}
