/*
 * Wraps the Hyphenate chat client in a process-wide singleton. It configures and starts EMClient,
 * registers a listener that forwards received messages, logs users in and out, and turns message
 * bodies into plain content. init has to run first, because it stores the application Context and
 * the HyphenateLibraryCallBack used by the listener, the login toast and paraseMessage. The
 * current HyChatUser is held here as shared state between syncChatUserInfo and getHyChatUser.
 */
package com.example.havi.helper;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.example.havi.bean.HyChatUser;
import com.example.havi.interfaces.HyphenateLibraryCallBack;
import com.example.havi.interfaces.LoginCallBack;
import com.example.havi.interfaces.UploadImgCallBack;
import com.example.havi.util.ChatToastUtil;
import com.example.havi.util.LogUtil;
import com.example.havi.util.PlayerUtil;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMError;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.hyphenate.exceptions.HyphenateException;

import java.util.List;

public class ChatHelper {
    private static ChatHelper instance = null;

    /**
     * Synchronized so that two threads calling at once cannot each create an instance; the object
     * is created on first call and kept from then on.
     */
    public synchronized static ChatHelper getInstance() {
        if (instance == null) {
            instance = new ChatHelper();
        }
        return instance;
    }

    private Context appContext;
    /**
     * Set only in init; getLibraryCallBack returns null before that, so incoming messages and
     * image uploads depend on init having run.
     */
    private HyphenateLibraryCallBack hyphenateLibraryCallBack;
    private HyChatUser hyChatUser;

    /**
     * EMClient is initialized before the listener is registered, since registerMessageListener
     * reaches its chatManager. Each call creates and adds a new listener without removing the
     * previous one.
     */
    public void init(Context appContext, HyphenateLibraryCallBack librarycallBack) {
        this.appContext = appContext;
        this.hyphenateLibraryCallBack = librarycallBack;
        EMOptions options = new EMOptions();
        options.setAcceptInvitationAlways(false); //不自动同意好友邀请
        options.setAutoTransferMessageAttachments(true);//设置自动传输附件类消息的附件
        options.setAutoDownloadThumbnail(true);//设置是否自动下载缩略图
        options.setRequireAck(true); //RECEIPT消息，和发送方约定需要进行回执确认
        options.setRequireDeliveryAck(false); //设置DELIVERY消息是否需要用户的进行回执。
        EMClient.getInstance().init(appContext, options);
        EMClient.getInstance().setDebugMode(true);    //打开SDK调试日志
        // Also fills the static emoji list, which appends on every call.
        EmojiDataHelper.getInstence().init(appContext);
        Log.e("frank", "环信已经初始化");
        registerMessageListener(); //  注册新消息监听
    }

    private EMMessageListener messageListener;
    private void registerMessageListener() {
        messageListener = new EMMessageListener() {
            @Override
            public void onMessageReceived(List<EMMessage> messages) {
                // 收到消息
                for (EMMessage message : messages) {
                    //接收并处理消息
                    if (message.getChatType() != EMMessage.ChatType.ChatRoom) {
                        // Vibrates for one-to-one and group messages; chat-room messages are
                        // forwarded without vibration.
                        PlayerUtil.INSTANCE.playerVibrator();//震动提示
                    }
                    // Forwarding happens before the ext attribute is read, so the message is still
                    // delivered even when that read throws; the exception only prints a stack
                    // trace.
                    getLibraryCallBack().onNewMsg(message);  //封装源码回调 留给接收消息进行后续处理
                    try {
                        String ext = message.getStringAttribute("ext");
                        LogUtil.e("消息", "接收到聊天消息：" +
                                "\n ext = " + ext +
                                "\n ChatType = " + message.getChatType() +
                                "\n messageBody = " + message.getBody() +
                                "\n messageForm = " + message.getFrom() +
                                "\n messageTo = " + message.getTo() +
                                "");
                    } catch (HyphenateException e) {
                        e.printStackTrace();
                    }

                }
            }

            // The remaining callbacks are empty, so commands, read and delivery receipts, recalls
            // and changes are ignored.
            @Override
            public void onCmdMessageReceived(List<EMMessage> messages) {
                //收到透传消息
            }

            @Override
            public void onMessageRead(List<EMMessage> messages) {
                //收到已读回执
            }

            @Override
            public void onMessageDelivered(List<EMMessage> message) {
                //收到已送达回执
            }

            @Override
            public void onMessageRecalled(List<EMMessage> messages) {
                //消息被撤回
            }

            @Override
            public void onMessageChanged(EMMessage message, Object change) {
                //消息状态变动
            }
        };
        EMClient.getInstance().chatManager().addMessageListener(messageListener);

    }



    public Context getAppContext() {
        return appContext;
    }

    public HyphenateLibraryCallBack getLibraryCallBack() {
        return hyphenateLibraryCallBack;
    }

    /**
     * Stores the reference as given, so later changes to that object show through getHyChatUser.
     */
    public void syncChatUserInfo(HyChatUser userInfo) {
        hyChatUser = userInfo;
    }

    public HyChatUser getHyChatUser() {
        // With no synced user, a fresh empty HyChatUser is returned each time and not stored, so
        // setters called on it are lost; its String getters all give empty strings.
        if (hyChatUser == null) {
            return new HyChatUser();
        } else {
            return hyChatUser;
        }
    }
    /**
     * Convenience overload whose callback does nothing, so the outcome shows only in the log.
     */
    public void login(String chat_userName, String chat_password) {
        login( chat_userName, chat_password,new LoginCallBack() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int i, String s) {

            }
        });
    }
    public void login(final String chat_userName, final String chat_password, final LoginCallBack loginCallBack) {
        // An empty name or password stops here with a log line and a toast, and neither callback
        // method is called.
        if (TextUtils.isEmpty(chat_userName) || TextUtils.isEmpty(chat_password)) {
            LogUtil.e("环信聊天", "环信账号不可用,无法登陆 " + chat_userName);
            ChatToastUtil.showToast(getAppContext(), "环信账号不可用,无法登陆 " + chat_userName);
        } else {
            // isLogin checks the connection state; when already connected, the server login is
            // skipped and groups and conversations are loaded as in the success path before
            // success is reported.
            if (!isLogin()) {
                // The result arrives asynchronously through EMCallBack; this method returns before
                // either outcome.
                EMClient.getInstance().login(chat_userName, chat_password, new EMCallBack() {
                    @Override
                    public void onSuccess() {
                        EMClient.getInstance().groupManager().loadAllGroups();
                        EMClient.getInstance().chatManager().loadAllConversations();
                        LogUtil.e("环信聊天", "登录聊天服务器成功！");
                        if (loginCallBack != null) {
                            loginCallBack.onSuccess();
                        }
                    }

                    @Override
                    public void onProgress(int i, String s) {
                    }

                    @Override
                    public void onError(int code, String message) {
                        LogUtil.e("环信聊天", "登录聊天服务器失败！" + message);
                        // Only the already-logged-in code combined with that exact message text
                        // triggers a logout; the caller is still told of the error and no retry
                        // happens here.
                        if (code == EMError.USER_ALREADY_LOGIN&&"User is already login".equals(message)){
                            loginOut(); /* 提示已登录时先退出登录 */
                        }
                        if (loginCallBack != null) {
                            loginCallBack.onError(code, message);
                        }
                    }
                });
            } else {
                EMClient.getInstance().groupManager().loadAllGroups();
                EMClient.getInstance().chatManager().loadAllConversations();
                if (loginCallBack != null) {
                    loginCallBack.onSuccess();
                }
            }
        }
    }

    public boolean isLogin() {
        return EMClient.getInstance().isConnected();
    }
    /**
     * The outcome is only logged; nothing is reported back to the caller.
     */
    public void loginOut() {
        EMClient.getInstance().logout(true, new EMCallBack() {
            @Override
            public void onSuccess() {
                Log.d("环信聊天", "环信退出登录成功");
            }

            @Override
            public void onProgress(int i, String s) {
            }

            @Override
            public void onError(int i, String s) {
                Log.d("环信聊天", "环信退出登录错误" + i + "  " + s);
            }
        });
    }

    public interface IChatConnect{
        void connectSuccess();
        void connectFail();
    }

    public interface ImgUploadCallBack {
        void uploadSuccess(String imgUrl);
    }

    public String  paraseMessage(Context context, EMMessage message, final ImgUploadCallBack imgUploadCallBack) {
        // Initialized to empty so that every unhandled case still returns a non-null string.
        final String[] content = {""};
        switch (message.getType()) {
            case TXT:
                EMTextMessageBody txtBody = (EMTextMessageBody) message.getBody();
                content[0] = txtBody.getMessage().trim();
                break;
            case IMAGE:
                EMImageMessageBody body = (EMImageMessageBody) message.getBody();
                if (body.getRemoteUrl().contains("https://")) {
                    /*开始上传*/
                    hyphenateLibraryCallBack.uploadImg(context, body.getRemoteUrl(), new UploadImgCallBack() {
                        @Override
                        public void onSuccess(String imgUrl) {
                            if (imgUploadCallBack != null) {
                                imgUploadCallBack.uploadSuccess(imgUrl);
                            }
                        }

                        @Override
                        public void onFail(String msg) {

                        }
                    });
                } else {/*直接复用*/
                    content[0] = body.getRemoteUrl();
                }
                break;
            case VOICE:
                EMVoiceMessageBody voiceBody = (EMVoiceMessageBody) message.getBody();
                content[0] = voiceBody.getRemoteUrl();
                break;
        }
        return content[0];
    }

}
