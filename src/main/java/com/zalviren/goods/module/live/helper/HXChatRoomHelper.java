/*
 * Thin wrapper over the Hyphenate EMClient chat room API. joinChatRoom joins a room and reports
 * the result through ChatRoomCallBack. sendTextMessage sends text into a room and hands back the
 * message object. The lazily created singleton keeps no state of its own, and every call goes
 * straight to EMClient's managers.
 */
package com.zalviren.goods.module.live.helper;

import android.app.Activity;
import android.content.Context;

import com.example.havi.util.LogUtil;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMChatRoom;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.zalviren.goods.module.live.callback.ChatRoomCallBack;
import com.zalviren.goods.utils.LogCatUtil;

public class HXChatRoomHelper {
    private static HXChatRoomHelper instance;

    /**
     * synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized HXChatRoomHelper getInstance() {
        if (instance == null) {
            instance = new HXChatRoomHelper();
        }
        return instance;
    }

    public void joinChatRoom(String roomId, Activity context, ChatRoomCallBack callBack){
        EMClient.getInstance().chatroomManager().joinChatRoom(roomId, new EMValueCallBack<EMChatRoom>() {
            @Override
            public void onSuccess(final EMChatRoom value) {
                // The SDK's success callback is moved onto the UI thread before the activity or
                // the callback is touched.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The success is dropped silently, with neither callback invoked, when the
                        // activity is finishing, when the joined id differs from roomId, or when
                        // the local room lookup returns null.
                        if (!context.isFinishing() && roomId.equals(value.getId())) {
                            final EMChatRoom room = EMClient.getInstance().chatroomManager().getChatRoom(roomId);
                            if (room != null) {
                                LogCatUtil.e("直播间消息", "加入直播间聊天室成功,聊天室房间名" + room.getName());
                                callBack.joinChatRoomSuccess();
                            }
                        }
                    }
                });
            }

            @Override
            public void onError(int error, String errorMsg) {
                LogCatUtil.e("直播间消息", "加入直播间聊天室失败,error:" + error + "errorMsg:" + errorMsg);
                // Called directly inside onError, so joinChatRoomFail runs on whatever thread the
                // SDK uses for the callback, not the UI thread.
                callBack.joinChatRoomFail();
            }
        });
    }

    public EMMessage sendTextMessage(String content, Context context, String toChatId) {
        LogUtil.e("直播间消息", "直播间消息要发送的content:" + content);
        //创建一条文本消息
        EMMessage message = EMMessage.createTxtSendMessage(content, toChatId);
        //如果是群聊，设置chattype，默认是单聊
        if (EMMessage.ChatType.Chat == EMMessage.ChatType.Chat) {
            message.setChatType(EMMessage.ChatType.ChatRoom);
        }
        //发送消息
        EMClient.getInstance().chatManager().sendMessage(message);

        //获取消息发送状态
        message.setMessageStatusCallback(new EMCallBack() {

            @Override
            public void onSuccess() {
                LogCatUtil.e("直播间消息", "发送消息成功");
            }

            @Override
            public void onError(final int i, final String s) {
                LogCatUtil.e("直播间消息", "发送消息失败==i:" + i + "=====s:" + s);
            }

            @Override
            public void onProgress(int i, String s) {

            }
        });
        return message;
    }

    public void receiveMessage(){
    }
}
