/*
 * Stand-in for OkGo 3's request base (see com.lzy.okgo.OkGo): collects tag, headers and params, runs the call on OkHttp's
 * threads and hands the result to the callback on the main thread. A reply outside 2xx is an error, as in OkGo.
 */
package com.lzy.okgo.request;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;

@SuppressWarnings("unchecked")
public abstract class Request<T, R extends Request> {
    protected final String url;
    protected Object tag;
    protected final HttpHeaders headers = new HttpHeaders();
    protected final Map<String, String> params = new LinkedHashMap<>();

    Request(String url) {
        this.url = url;
    }

    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    public R headers(HttpHeaders headers) {
        this.headers.getHeaders().putAll(headers.getHeaders());
        return (R) this;
    }

    public R params(Map<String, String> params) {
        if (params != null) {
            this.params.putAll(params);
        }
        return (R) this;
    }

    protected abstract okhttp3.Request.Builder build();

    public void execute(final AbsCallback<T> callback) {
        final OkGo okGo = OkGo.getInstance();
        okhttp3.Request.Builder builder;
        try {
            builder = build();
        } catch (final IllegalArgumentException e) {
            okGo.getDelivery().post(() -> callback.onError(new Response<T>(null, e)));
            return;
        }
        for (Map.Entry<String, String> header : headers.getHeaders().entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        okGo.getOkHttpClient().newCall(builder.tag(tag).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                okGo.getDelivery().post(() -> callback.onError(new Response<T>(null, e)));
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " " + response.message());
                    }
                    final T body = callback.convertResponse(response);
                    okGo.getDelivery().post(() -> {
                        // Upload progress comes only once, after the server has replied, with
                        // fraction 1 and both sizes left at 0. OkGo itself calls uploadProgress
                        // repeatedly while the body is written, with the bytes sent so far and the
                        // total.
                        if (sendsFiles()) {
                            Progress progress = new Progress();
                            progress.fraction = 1f;
                            callback.uploadProgress(progress);
                        }
                        callback.onSuccess(new Response<>(body, null));
                    });
                } catch (final Exception e) {
                    okGo.getDelivery().post(() -> callback.onError(new Response<T>(null, e)));
                } finally {
                    response.close();
                }
            }
        });
    }

    /** A request that sends files tells its callback when the upload is done. */
    boolean sendsFiles() {
        return false;
    }
}
