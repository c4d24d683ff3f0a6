/*
 * Operations the chat code hands to the hosting app through one implementation: uploading an image
 * with the result sent to an UploadImgCallBack, opening user, group, shop and web screens,
 * fetching a shop and showing payment for a ChatShopInfoBean, a progress Dialog returned to the
 * caller, the current user id, and a hook for new EMMessages.
 */
package com.example.havi.interfaces;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.example.havi.bean.ChatShopInfoBean;
import com.example.havi.callback.ChatMessageRecallBack;
import com.hyphenate.chat.EMMessage;

public interface HyphenateLibraryCallBack {
    void uploadImg(Context context, String filePath, UploadImgCallBack call);

    void goUserHome(Context context, String emMsgId);

    void toWebView(Context context, String url);
    void goGroupInfo(Context context,String groupId);
    void toShopInfo(Context context, ChatShopInfoBean chatShopInfoBean);

    void uploadChartRecord(Context context, EMMessage message, String shopId, String orderPrice);

    void getShop(String shopId, ChatMessageRecallBack chatMessageRecallBack);

    void showPayTypeDialog(Activity activity, ChatShopInfoBean chatShopInfoBean);

    Dialog showProgress(Context context, String msg);

    void wxPay(Bundle bundle);

    String getUserId();

    void onNewMsg(EMMessage message);

    void connectChatServer(Activity activity);

    void setStatus(Activity activity, View view);
}
