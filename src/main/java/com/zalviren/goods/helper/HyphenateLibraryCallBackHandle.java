/*
 * Implements the chat library's callback interface so the chat module can reach app features.
 * MainApplication passes an instance to ChatHelper.init. It opens user and goods web pages with
 * the URL-encoded login token, and notifies about new messages and posts an event for them. It
 * saves chat records to the server, uploading images first, and fetches goods details for chat. It
 * picks a payment dialog from the auction state, styles the status bar and logs back into the chat
 * server. It also copies a remote image into Qiniu storage. Results go back to the chat module
 * through the callbacks each method receives; save-request results are only logged.
 */
package com.zalviren.goods.helper;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.example.havi.bean.ChatShopInfoBean;
import com.example.havi.callback.ChatMessageRecallBack;
import com.example.havi.event.NewMessageEvent;
import com.example.havi.helper.ChatHelper;
import com.example.havi.interfaces.HyphenateLibraryCallBack;
import com.example.havi.interfaces.LoginCallBack;
import com.example.havi.interfaces.UploadImgCallBack;
import com.hyphenate.chat.EMMessage;
import com.zalviren.goods.R;
import com.zalviren.goods.base.MainApplication;
import com.zalviren.goods.module.login.LoginActivity;
import com.zalviren.goods.module.main.MainActivity;
import com.zalviren.goods.module.main.bean.UploadBean;
import com.zalviren.goods.net.NetworkManager;
import com.zalviren.goods.net.interfaces.OnRequestCallBack;
import com.zalviren.goods.pay.widget.PayAutionConfrmDialogFragment;
import com.zalviren.goods.pay.widget.PayAutionDialogFragment;
import com.zalviren.goods.pay.widget.PayTypeDialogFragment;
import com.zalviren.goods.push.NotificationHelper;
import com.zalviren.goods.utils.DialogUtils;
import com.zalviren.goods.utils.FileUtils;
import com.zalviren.goods.utils.GsonUtils;
import com.zalviren.goods.utils.LogCatUtil;
import com.zalviren.goods.utils.LogUtil;
import com.zalviren.goods.utils.Settings;
import com.zalviren.goods.utils.ToastUtil;
import com.zalviren.goods.web.ui.TencentWebViewActivity;
import com.lzy.okgo.model.Progress;
import com.qiniu.android.storage.UploadManager;

import com.example.havi.util.statusbar.StatusBarUtil;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class HyphenateLibraryCallBackHandle implements HyphenateLibraryCallBack {
    @Override
    public void goUserHome(Context context, String userId) {
        // The token is URL-encoded, while userId is concatenated as given.
        TencentWebViewActivity
                .startActivity(context, "https://shop.example/app//h5/#/my/userInfo?userId="+userId+"&token=" + UserHelper.getUrlencodeToken());
    }

    @Override
    public void onNewMsg(EMMessage message) {
        // A system notification is sent only when the app is in the background. The event below is
        // posted in every case.
        if (MainApplication.isAppBackground()) {
            Intent i = new Intent(MainApplication.getAppContext(), MainActivity.class);
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            // SINGLE_TOP reuses MainActivity when it is already on top instead of stacking a new
            // copy.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // With request code 1 and FLAG_UPDATE_CURRENT, each new message updates the same
            // pending intent rather than creating another one.
            PendingIntent pendingIntent = PendingIntent.getActivity(MainApplication.getAppContext(), 1, i, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationHelper.getInstance().sendNotification(101, MainApplication.getAppContext().getResources().getString(R.string.app_name), "您有新的聊天消息!", pendingIntent);
        }

        // Posted for every message so that open screens can refresh, whether the app is in the
        // foreground or not.
        EventBus.getDefault().post(new NewMessageEvent());
    }

    @Override
    public void goGroupInfo(Context context, String groupId) {

    }

    @Override
    public void toWebView(Context context, String shopId) {
        TencentWebViewActivity
                .startActivity(context, "https://shop.example/app//h5/#/goods/detail?id=" + shopId + "&token=" + UserHelper.getUrlencodeToken());
    }

    @Override
    public void uploadChartRecord(Context context, EMMessage message, String messageType, String toChartId) {
        Map<String, String> map = new HashMap<>();
        //判断是否是图片
        map.put("toHxId", toChartId);
        // For image messages, info is known only after the upload, so the save request is sent
        // from the callback. Only uploadSuccess is handled, so a record is saved only when the
        // upload succeeds. Other message types are parsed at once and saved directly.
        if (message.getType().equals(EMMessage.Type.IMAGE)) {
            //如果是图片,先上传图片
            ChatHelper.getInstance().paraseMessage(context, message, new ChatHelper.ImgUploadCallBack() {
                @Override
                public void uploadSuccess(String imgUrl) {
                    map.put("info", imgUrl);
                    map.put("type", messageType);
                    NetworkManager.INSTANCE.post("https://shop.example/app/api/chatlog/save", map, new OnRequestCallBack() {
                        @Override
                        public void onOk(int errcode, String response, String msg) {
                            // The outcome is only logged. Nothing is retried and nothing is
                            // reported to the caller.
                            LogCatUtil.e("上传聊天记录", "上传聊天记录成功 response:" + response);
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            LogCatUtil.e("上传聊天记录", "上传聊天记录失败:" + errorMessage);
                        }
                    });
                }
            });
        } else {
            //调用聊天助手方法，解析消息内容
            map.put("info", ChatHelper.getInstance().paraseMessage(context, message, null));
            map.put("type", messageType);

            NetworkManager.INSTANCE.post("https://shop.example/app/api/chatlog/save", map, new OnRequestCallBack() {
                @Override
                public void onOk(int errcode, String response, String msg) {
                    LogCatUtil.e("上传聊天记录", "上传聊天记录成功 response:" + response);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    LogCatUtil.e("上传聊天记录", "上传聊天记录失败:" + errorMessage);
                }
            });
        }

    }

    @Override
    public void getShop(String goodsId, ChatMessageRecallBack chatMessageRecallBack) {
        Map<String, String> map = new HashMap<>();
        map.put("goodsId", goodsId);
        // Relays the server's success or error unchanged to chatMessageRecallBack.
        NetworkManager.INSTANCE.post("https://shop.example/app/api/goods/detailOfChat", map, new OnRequestCallBack() {
            @Override
            public void onOk(int errcode, String response, String msg) {
                chatMessageRecallBack.onOk(errcode, response, msg);
            }
            @Override
            public void onError(int errorCode, String errorMessage) {
                chatMessageRecallBack.onError(errorCode, errorMessage);
            }
        });
    }

    @Override
    public void showPayTypeDialog(Activity context, ChatShopInfoBean chatShopInfoBean) {
        // State 0 opens the pay-type dialog, 1 the auction dialog with the goods id, and 2 the
        // auction confirm dialog with price and create time. Price status 4 is checked only when
        // the state is none of these. For example, state 3 with price status 4 shows the toast,
        // while state 0 with price status 4 still opens the pay dialog.
        if (chatShopInfoBean.getJp().getState() == 0) {
            PayTypeDialogFragment.newInstance(chatShopInfoBean,context).show(context.getFragmentManager(), "dialog");
        } else if (chatShopInfoBean.getJp().getState() == 1) {
            PayAutionDialogFragment.newInstance(String.valueOf(chatShopInfoBean.getGoodsInfo().getId()),context).show(context.getFragmentManager(), "dialog");
        } else if (chatShopInfoBean.getJp().getState() == 2) {
            PayAutionConfrmDialogFragment.newInstance(String.valueOf(chatShopInfoBean.getGoodsInfo().getId()), context,chatShopInfoBean.getGoodsInfo().getPrice(),chatShopInfoBean.getJp().getCreateTime()).show(context.getFragmentManager(), "dialog");
        }else if(chatShopInfoBean.getJp().getPriceStatus()==4){
            ToastUtil.showToast(context, "当前商品已经下架");
        }
    }

    @Override
    public void setStatus(Activity activity,View view) {
        // Makes the status bar translucent with dark icons. The placeholder view below is then
        // sized to the status-bar height so content starts under it.
        StatusBarUtil.translucentStatusBar(activity,true,false);
        StatusBarUtil.becomeDrakModel(activity,true);
        // The cast requires the view's parent to be a LinearLayout; any other parent throws
        // ClassCastException.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
        lp.height = StatusBarUtil.getStatusBarHeight(activity);
        view.setLayoutParams(lp);
    }

    @Override
    public void wxPay(Bundle bundle) {
        String type = bundle.getString("type");
        // Forwards the bundle's type string to PayTypeDialogFragment; a missing key gives null.
        PayTypeDialogFragment.getWXPayStatus(type);
    }

    @Override
    public void toShopInfo(Context context, ChatShopInfoBean chatShopInfoBean) {
        TencentWebViewActivity
                .startActivity(context, "https://shop.example/app//h5/#/goods/detail?id=" + chatShopInfoBean.getGoodsInfo().getId() + "&token=" + UserHelper.getUrlencodeToken());
    }

    @Override
    public void connectChatServer(Activity activity) {
        // Logs into the chat server with the stored user. Success is only logged. On failure the
        // user gets a toast and LoginActivity is started from the given activity, which needs no
        // new-task flag.
        UserHelper.login(UserHelper.getUser(), new LoginCallBack() {
            @Override
            public void onSuccess() {
                LogUtil.e("环信聊天", "环信聊天服务器登录成功");
            }

            @Override
            public void onError(int code, String message) {
                LogUtil.e("环信聊天", "环信聊天服务器登录失败");
                //提示用户重新登录
                ToastUtil.showToast(activity, "当前账号异常，请重新登录");
                //跳转到登录页
                Intent intent = new Intent(activity, LoginActivity.class);
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public String getUserId() {
        return String.valueOf(UserHelper.getUid());
    }

    @Override
    public void uploadImg(Context context, String imgUrl, UploadImgCallBack callBack) {
        // The file name is the text after the last slash; for example, a/b/pic.jpg gives pic.jpg.
        // split drops trailing empty strings, so x/y/ gives y.
        String[] urlArray = imgUrl.split("/");
        LogUtil.e("url", "图片名：" + urlArray[urlArray.length - 1]);
        String fileName = urlArray[urlArray.length - 1];
        // The image is downloaded to the local root path first, and that local copy is what gets
        // uploaded.
        FileUtils.downloadFile(imgUrl, context, FileUtils.fileRootPath, fileName, new FileUtils.FileDownloadCallBack() {
            @Override
            public void onSuccess() {
                //上传图片到七牛
                StringBuilder sb = new StringBuilder();
                String[] resultImageUrl = {""};
                //获取七牛token
                String uploadBeanJson = Settings.getString("uploadBean", "");
                UploadBean uploadBean = GsonUtils.jsonToBean(uploadBeanJson, UploadBean.class);
                String upToken = uploadBean.getUptoken();
                String domain = uploadBean.getQiniuDomain();
                UploadManager uploadManager = new UploadManager();
                // The storage key is the file name plus .png, so pic.jpg is stored as pic.jpg.png.
                // The returned URL is the domain, a slash and the key read from the response.
                uploadManager.put(FileUtils.fileRootPath + fileName, fileName + ".png", upToken, (key, info, response) -> {
                    if (info.isOK()) {
                        String resultUrl = domain + "/" + GsonUtils.getStringFromJSON(response.toString(), "key");
                        sb.append(resultUrl);
                        resultImageUrl[0] = sb.toString();
                        callBack.onSuccess(sb.toString());
                    } else {
                        // Upload failure and download failure reach the callback as two different
                        // messages.
                        callBack.onFail("上传失败");
                    }

                }, null);

            }

            @Override
            public void onFail() {
                LogUtil.e("聊天下载图片", "下载失败");
                callBack.onFail("下载失败");
            }

            @Override
            public void onProgress(Progress progress) {

            }
        });
    }

    @Override
    public Dialog showProgress(Context context, String messsage) {
        // Returns the dialog so the chat module can dismiss it when its work finishes.
        return DialogUtils.showProgress(context, messsage,false);
    }
}
