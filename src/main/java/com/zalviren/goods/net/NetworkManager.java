/*
 * Gives the app one entry point for networking and hands each call to RequestModel unchanged. init
 * passes the Application to OkGo, which the requests below rely on. Every request made here uses
 * the same empty tag.
 */
package com.zalviren.goods.net;

import android.app.Application;

import com.zalviren.goods.net.interfaces.OnRequestCallBack;
import com.zalviren.goods.net.interfaces.OnUpLoadCallBack;
import com.zalviren.goods.net.request.RequestModel;
import com.lzy.okgo.OkGo;

import java.io.File;
import java.util.Map;

/**
 * A single-element enum acts as a process-wide singleton with no fields of its own.
 */
public enum NetworkManager {
    INSTANCE;

    public void init(Application application) {
        OkGo.getInstance().init(application);
    }

    /**
     * Tags every request with the empty string, so requests made here cannot be told apart by tag.
     */
    public void post(String url, Map<String, String> parameters, OnRequestCallBack callBack) {
        RequestModel.INSTANCE.post("", url, parameters, callBack);
    }

    /**
     * Parameters go out as query fields and, unlike post, without uid or token headers.
     */
    public void get(String url, Map<String, String> parameters, OnRequestCallBack callBack) {
        RequestModel.INSTANCE.get("", url, parameters, callBack);
    }
    /**
     * key names the multipart field that carries the file.
     */
    public void  upLoadFile(String url, String key, final File file, OnUpLoadCallBack upCallBack) {
        RequestModel.INSTANCE.upLoadFile(url,key,file,upCallBack);
    }

}
