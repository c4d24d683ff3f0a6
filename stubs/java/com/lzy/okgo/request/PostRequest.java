/*
 * Stand-in for OkGo 3's PostRequest (see com.lzy.okgo.OkGo): a string body (upString), a form of the params, or a
 * multipart form of the params and files.
 */
package com.lzy.okgo.request;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class PostRequest<T> extends Request<T, PostRequest<T>> {
    private final Map<String, File> files = new LinkedHashMap<>();
    private boolean multipart;
    private RequestBody stringBody;

    public PostRequest(String url) {
        super(url);
    }

    public PostRequest<T> upString(String content, MediaType mediaType) {
        stringBody = RequestBody.create(mediaType, content);
        return this;
    }

    public PostRequest<T> isMultipart(boolean multipart) {
        this.multipart = multipart;
        return this;
    }

    public PostRequest<T> params(String key, File file) {
        files.put(key, file);
        return this;
    }

    @Override
    boolean sendsFiles() {
        return !files.isEmpty();
    }

    @Override
    protected okhttp3.Request.Builder build() {
        RequestBody body;
        if (stringBody != null) {
            body = stringBody;
        } else if (multipart || !files.isEmpty()) {
            MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> param : params.entrySet()) {
                form.addFormDataPart(param.getKey(), param.getValue());
            }
            for (Map.Entry<String, File> file : files.entrySet()) {
                // Every file part is sent as application/octet-stream, whereas OkGo guesses each
                // file's content type from its file name.
                form.addFormDataPart(file.getKey(), file.getValue().getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), file.getValue()));
            }
            body = form.build();
        } else {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                form.add(param.getKey(), param.getValue());
            }
            body = form.build();
        }
        return new okhttp3.Request.Builder().url(url).post(body);
    }
}
