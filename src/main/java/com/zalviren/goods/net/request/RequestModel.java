/*
 * Sends requests through OkGo and turns the server's JSON envelope into callback calls. post sends
 * its parameters as a JSON body with device, uid and token headers. get sends them as query fields
 * without those headers. Both route transport failures to error, which maps exception text to
 * codes -999 to -996. They route replies to success, which reads errno, data and errmsg and
 * dispatches on the code. upLoadFile uses a separate envelope with code and datas fields and also
 * reports progress.
 */
package com.zalviren.goods.net.request;

import android.text.TextUtils;

import com.zalviren.goods.base.MainApplication;
import com.zalviren.goods.helper.UserHelper;
import com.zalviren.goods.module.main.event.LoginOutEvent;
import com.zalviren.goods.net.Apis;
import com.zalviren.goods.net.interfaces.OnRequestCallBack;
import com.zalviren.goods.net.interfaces.OnUpLoadCallBack;
import com.zalviren.goods.utils.GsonUtils;
import com.zalviren.goods.utils.LogUtil;
import com.zalviren.goods.utils.Settings;
import com.zalviren.goods.utils.ValidateUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;

import org.greenrobot.eventbus.EventBus;

/**
 * Keeps no request state; headers are rebuilt from Settings and UserHelper on every call, so a
 * login or new token applies from the next request.
 */
public enum RequestModel {
    INSTANCE;

    /**
     * post请求
     *
     * @param tag      请求tag
     * @param params 请求参数
     * @param callBack 回调函数
     */
    public void post(Object tag, final String url, final Map<String, String> params, final OnRequestCallBack callBack) {
        HttpHeaders header = new HttpHeaders();
        header.put("deviceToken", Settings.getString("deviceToken",""));
        header.put("platform", "1");

        // Logged-out requests still carry a uid header, with the value "0".
        if (!UserHelper.isLogin()) {
            header.put("uid", "0");
        } else {
            header.put("uid", String.valueOf(UserHelper.getUid()));
        }
        // The token header is left out entirely when no token is stored.
        if (!TextUtils.isEmpty(Settings.getString("token",""))){
            header.put("token", Settings.getString("token",""));
        }
        PostRequest<String> postRequest = OkGo.<String>post(url).tag(tag);
        //设置json参数
        postRequest.upString(GsonUtils.serializedToJson(params), MediaType.parse("application/json;charset=UTF-8"));
        postRequest.headers(header);
        postRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                success(response.body(), url, callBack, params, "post");
            }

            @Override
            public void onError(Response<String> response) {
                error(response.getException().toString(), url, params, callBack, "post");
            }
        });

    }

    /**
     * get请求
     */
    public void get(Object tag, final String url, final Map<String, String> params, final OnRequestCallBack callBack) {
        // No headers are set here, so GET endpoints never see uid, token or deviceToken.
        GetRequest<String> getRequest = OkGo.<String>get(url).tag(tag);
        getRequest.params(params).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                success(response.body(), url, callBack, params, "get");
            }

            @Override
            public void onError(Response<String> response) {
                error(response.getException().toString(), url, params, callBack, "get");
            }
        });
    }

    /**
     * Classifies by substring, checked in order. Text containing both "failed to connect" and
     * "timed out" gets -998, because the connect checks run first. Text matching nothing, such as
     * a parse failure, yields -996 with the raw exception text as the message.
     */
    private void error(String err, String url, Map<String, String> params, OnRequestCallBack callBack, String mode) {
        if (err.contains("Unable to resolve host")) {
            callBack.onError(-999, "网络连接失败，请检查您的网络");
        } else if (err.contains("Failed to connect") || err.contains("failed to connect")) {
            callBack.onError(-998, "服务器连接失败，请稍后再试或联系客服");
        } else if (err.contains("timed out") || err.contains("timeout")) {
            callBack.onError(-997, "请求超时,请重试");
        } else {
            callBack.onError(-996, err);
        }
        LogUtil.e("okhttp:", "*---------------------------------------------------------------------------*");
        LogUtil.e("okhttp:", "requestUrl(" + mode + "-mode1)= " + url);
        LogUtil.e("okhttp:", "isSuccess = 请求错误" + err);
        LogUtil.e("okhttp:", "requestParams： " + GsonUtils.serializedToJson(params));
        LogUtil.e("okhttp:", "response= " + err);
        LogUtil.e("okhttp:", "*                                                                      *");
    }

    /**
     * A null body becomes -1000; otherwise only errno decides which callback runs, so an HTTP 200
     * can still end in onError.
     */
    private void success(String s, String url, OnRequestCallBack callBack, Map<String, String> params, String mode) {
        LogUtil.e("okhttp:", "*---------------------------------------------------------------------------*");
        LogUtil.e("okhttp:", "requestUrl(" + mode + "-mode1)= " + url);
        if (s == null) {
            LogUtil.e("okhttp:", "isSuccess = true 数据返回失败");

            print(s, params);
            callBack.onError(-1000, "数据返回空");
        } else {
            print(s, params);
            int code = GsonUtils.getIntFromJSON(s, "errno");
            String data = GsonUtils.getStringFromJSON(s, "data");
            String msg = GsonUtils.getStringFromJSON(s, "errmsg");
            //返回正确码，解析数据
            if (code == 10000) {
                LogUtil.e("okhttp:", "isSuccess = true 数据返回正常");
                callBack.onOk(code, data, msg);
            } else if (code == 10002) {
                callBack.onError(code, msg);
            } else if (code == 10001) {
                callBack.onError(code, msg);
            } else if (code == 1005) {
                callBack.onError(code, msg);
               EventBus.getDefault().post(new LoginOutEvent());
            } else if (code == 10006) {
                //绑定手机
                if(!Apis.login.equals(url)){
                    MainApplication.showBindPhone();
                }else{
                    callBack.onOk(code, data, msg);
                }

            }else if (code == 10007) {
                // Codes 10006 and 10007 call onError on no path.
                if(Apis.payJpYj.equals(url)){
                    callBack.onOk(code, data, msg);
                }
            }else if (code == 401) {
                //未登录
                callBack.onError(code, msg);
            } else {
                //判断错误信息
                if (ValidateUtils.isValidate(msg)) {
                    LogUtil.e("okhttp:","isSuccess = true 数据返回失败:" + msg);
                    callBack.onError(code, msg);
                } else {
                    callBack.onError(code, "数据返回异常:" + msg);
                }
            }
        }
    }

    /**
     * Finishes the log block that success opens with the URL line; error writes its own block.
     */
    private void print(String s, Map<String, String> params) {
        LogUtil.e("okhttp:", "requestParams： " + GsonUtils.serializedToJson(params));
        LogUtil.e("okhttp:", "response= " + s);
        LogUtil.e("okhttp:", "*----------------------------------------------------------------------------*");
    }

    public void upLoadFile(final String url, final String key, File file, final OnUpLoadCallBack upCallBack) {
        final Map<String, String> params = new HashMap<>();
        // Fixed form fields sent alongside the file: the uid under "key" and the client type. They
        // are also what print logs as the request parameters.
        params.put("key", String.valueOf(UserHelper.getUid()));
        params.put("client", "android");
        // A multipart POST with no uid or token headers, unlike post.
        PostRequest<String> post = OkGo.<String>post(url).isMultipart(true).params(params).params(key, file);
        post.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String s = response.body();
                // Upload replies use "code" with 200 as success and "datas" for the payload, not
                // the errno and data envelope.
                int code = GsonUtils.getIntFromJSON(s, "code");
                if (code == 200) {
                    LogUtil.e("okhttp:", "isSuccess = 请求成功 数据返回正常");
                    print(s, params);
                    upCallBack.onOk(GsonUtils.getStringFromJSON(s, "datas"));
                } else {
                    LogUtil.e("okhttp:", "isSuccess = 请求成功 数据返回失败");
                    print(s, params);
                    upCallBack.onError(code, GsonUtils.getStringFromJSON(s, "datas", "error"));
                }
            }

            @Override
            public void uploadProgress(Progress progress) {
                super.uploadProgress(progress);
                LogUtil.e("frank", "progress=" + progress.toString());
                // fraction runs from 0 to 1 and is truncated to a whole percent, so 0.456 reports
                // 45.
                upCallBack.upProgress((int) (progress.fraction * 100));
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                LogUtil.e("frank", "onUpError=" + response.body());
                // -1 marks a transport failure and is passed with the raw response body as the
                // message.
                upCallBack.onError(-1, response.body());
            }
        });
    }

}
