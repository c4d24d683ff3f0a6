/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.opensdk.openapi.WXAPIFactory / IWXAPI): taking a payment is
 * billing, which is not rebuilt here, so no WeChat app pays. A PayReq sent through sendReq is answered the way the app's
 * pay-result screen reports WeChat's answer: on the main thread it posts on EventBus the Bundle {"type": "cancel"}
 * (the user did not pay).
 * For tests only: setPaidForTest(true) (a test's own call) makes it answer {"type": "ok"} (paid) instead.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelpay.PayReq;

import org.greenrobot.eventbus.EventBus;

public class WXAPIFactory {
    private static volatile boolean paidForTest;

    /** For tests only: true makes every later payment answer "ok" (paid); false (the default) answers "cancel". */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    /**
     * The context and appId are ignored; the SDK uses them to reach the WeChat app.
     */
    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                // Only a PayReq is answered; the SDK also sends other requests, such as login and
                // sharing.
                if (!(req instanceof PayReq)) {
                    return false;
                }
                final Bundle result = new Bundle();
                result.putString("type", paidForTest ? "ok" : "cancel");
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(result);
                    }
                });
                return true;
            }
        };
    }
}
