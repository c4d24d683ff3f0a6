/*
 * Stand-in for Qiniu's uploader (com.qiniu.android.storage.UploadManager): the cloud storage can't be had here, so it
 * uploads to the API server stand-in. put() POSTs multipart/form-data to "<goods.api>/" (the system property
 * "goods.api", e.g. http://127.0.0.1:18080) with the fields token, key (and the options' params) and the file part
 * "file", over OkHttp 3. The server answers {"key":..., "hash":...} (200) or {"error":...} (401 for a token it never
 * issued). complete(key, ResponseInfo (OK on 200), the reply as a JSONObject) runs on the main thread. Without
 * goods.api there is no storage to upload to: complete gets ResponseInfo -1 and a null reply.
 */
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public final class UploadManager {
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public UploadManager() {
    }

    public void put(String filePath, String key, String token, UpCompletionHandler completionHandler, UploadOptions options) {
        put(new File(filePath == null ? "" : filePath), key, token, completionHandler, options);
    }

    public void put(File file, final String key, String token, final UpCompletionHandler completionHandler, final UploadOptions options) {
        String api = System.getProperty("goods.api");
        if (api == null || api.isEmpty()) {
            deliver(completionHandler, key, new ResponseInfo(-1, "no upload host: the goods.api setting is not set"), null);
            return;
        }
        if (!file.isFile()) {
            deliver(completionHandler, key, new ResponseInfo(-1, "file not found: " + file.getPath()), null);
            return;
        }
        // Cancellation is checked only once, before anything is sent, and a missing file or a
        // cancel both report status -1. Qiniu's own uploader also checks the signal during the
        // upload and has separate negative codes for these cases.
        if (options != null && options.cancellationSignal != null && options.cancellationSignal.isCancelled()) {
            deliver(completionHandler, key, new ResponseInfo(-1, "cancelled by user"), null);
            return;
        }
        String mimeType = options != null && options.mimeType != null ? options.mimeType : "application/octet-stream";
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("token", token == null ? "" : token);
        if (key != null) {
            body.addFormDataPart("key", key);
        }
        if (options != null && options.params != null) {
            for (Map.Entry<String, String> param : options.params.entrySet()) {
                body.addFormDataPart(param.getKey(), param.getValue());
            }
        }
        body.addFormDataPart("file", key != null ? key : file.getName(), RequestBody.create(MediaType.parse(mimeType), file));
        // The whole file goes in one form request whatever its size, whereas Qiniu's uploader
        // switches to a chunked upload above a size threshold.
        Request request = new Request.Builder().url(api.replaceAll("/+$", "") + "/").post(body.build()).build();
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(completionHandler, key, new ResponseInfo(-1, e.toString()), null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int status = response.code();
                String text = response.body() == null ? "" : response.body().string();
                response.close();
                JSONObject reply = null;
                String error = status == 200 ? null : "HTTP " + status;
                try {
                    reply = new JSONObject(text);
                    if (reply.has("error")) {
                        error = reply.getString("error");
                    }
                } catch (JSONException e) {
                    if (error == null) {
                        error = "bad reply: " + text;
                    }
                }
                if (error == null && options != null && options.progressHandler != null) {
                    final UpProgressHandler progressHandler = options.progressHandler;
                    // Progress is reported once, at 1.0, and only after a successful reply,
                    // whereas Qiniu's uploader calls the progress handler repeatedly as the file
                    // is sent.
                    mainHandler.post(() -> progressHandler.progress(key, 1.0));
                }
                deliver(completionHandler, key, new ResponseInfo(status, error), reply);
            }
        });
    }

    private void deliver(final UpCompletionHandler handler, final String key, final ResponseInfo info, final JSONObject reply) {
        mainHandler.post(() -> handler.complete(key, info, reply));
    }
}
