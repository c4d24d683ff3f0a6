/*
 * Stand-in for the Easemob/Hyphenate IM SDK's EMClient: this device's IM client. Every call goes through the in-process
 * IM server, EMServer; results and listeners are reported on the IM's worker thread, as the SDK does.
 */
package com.hyphenate.chat;

import android.content.Context;
import android.util.Log;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMError;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Unlike the SDK, init only keeps the options and ignores the context, and isConnected is true
 * just while a user is logged in here, not while a live connection is up.
 */
public class EMClient {
    private static final EMClient instance = new EMClient();

    public static EMClient getInstance() {
        return instance;
    }

    private final EMChatManager chatManager = new EMChatManager();
    private final EMGroupManager groupManager = new EMGroupManager();
    private final EMChatRoomManager chatRoomManager = new EMChatRoomManager();
    final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    private volatile EMOptions options = new EMOptions();
    private volatile boolean debugMode;
    /** The user logged in here, or null. */
    private volatile String user;

    private EMClient() {
    }

    public void init(Context context, EMOptions options) {
        this.options = options;
    }

    /** With debug mode on, the IM logs what it does under the tag "EMServer". */
    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    void log(String text) {
        if (debugMode) {
            Log.d("EMServer", text);
        }
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }

    public EMChatRoomManager chatroomManager() {
        return chatRoomManager;
    }

    public EMOptions getOptions() {
        return options;
    }

    String user() {
        return user;
    }

    public void login(final String userName, final String password, final EMCallBack callback) {
        EMServer.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (user != null) {
                    callback.onError(EMError.USER_ALREADY_LOGIN, "User is already login");
                    return;
                }
                if (!EMServer.getInstance().checkPassword(userName, password)) {
                    callback.onError(EMError.USER_AUTHENTICATION_FAILED, "invalid user name or password");
                    return;
                }
                EMServer.getInstance().adoptDeviceStore(userName);
                user = userName;
                log(userName + " logged in");
                for (EMConnectionListener listener : connectionListeners) {
                    listener.onConnected();
                }
                callback.onSuccess();
            }
        });
    }

    /**
     * unbindToken is ignored here, while the SDK uses it to unbind the device's push token on
     * logout.
     */
    public void logout(boolean unbindToken, final EMCallBack callback) {
        EMServer.getInstance().post(new Runnable() {
            @Override
            public void run() {
                signOut();
                callback.onSuccess();
            }
        });
    }

    /** Drops the session: this device no longer holds the user's messages in memory. */
    void signOut() {
        String old = user;
        if (old != null) {
            user = null;
            Map<String, EMConversation> conversations = EMServer.getInstance().conversations(old);
            synchronized (conversations) {
                for (EMConversation conversation : conversations.values()) {
                    conversation.unload();
                }
            }
            log(old + " logged out");
        }
    }

    public boolean isConnected() {
        return user != null;
    }

    public void addConnectionListener(EMConnectionListener listener) {
        connectionListeners.add(listener);
    }
}
