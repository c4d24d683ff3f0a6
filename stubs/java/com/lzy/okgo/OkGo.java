/*
 * Stand-in for OkGo 3 (com.lzy.okgo), which can't be had here: a small client over the served OkHttp 3 with the members
 * the app calls. Callbacks run on the main thread, as OkGo's do. When the system property "goods.api" is set
 * (e.g. http://127.0.0.1:18080), every request goes to that origin with the request's own path and query.
 */
package com.lzy.okgo;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

public class OkGo {
    private static final OkGo INSTANCE = new OkGo();

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(chain -> chain.proceed(chain.request().newBuilder().url(resolve(chain.request().url())).build()))
            .build();
    private Handler delivery;

    public static OkGo getInstance() {
        return INSTANCE;
    }

    public OkGo init(Application application) {
        delivery = new Handler(Looper.getMainLooper());
        return this;
    }

    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<>(url);
    }

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }

    public OkHttpClient getOkHttpClient() {
        return client;
    }

    public Handler getDelivery() {
        if (delivery == null) {
            delivery = new Handler(Looper.getMainLooper());
        }
        return delivery;
    }

    /** The url as given, or moved onto the origin of the "goods.api" setting. */
    private static HttpUrl resolve(HttpUrl given) {
        String api = System.getProperty("goods.api");
        if (api == null || api.isEmpty()) {
            return given;
        }
        HttpUrl origin = HttpUrl.get(api);
        return given.newBuilder().scheme(origin.scheme()).host(origin.host()).port(origin.port()).build();
    }
}
