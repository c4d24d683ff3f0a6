/* Stand-in for the Easemob/Hyphenate IM SDK's EMChatRoomManager: chat rooms kept by EMServer. */
package com.hyphenate.chat;

import com.hyphenate.EMChatRoomChangeListener;
import com.hyphenate.EMError;
import com.hyphenate.EMValueCallBack;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatRoomManager {
    final List<EMChatRoomChangeListener> listeners = new CopyOnWriteArrayList<>();

    EMChatRoomManager() {
    }

    /** The logged-in user joins the room (see EMServer.joinChatRoomAs). */
    public void joinChatRoom(final String roomId, final EMValueCallBack<EMChatRoom> callback) {
        EMServer.getInstance().post(new Runnable() {
            @Override
            public void run() {
                String user = EMClient.getInstance().user();
                if (user == null) {
                    callback.onError(EMError.USER_NOT_LOGIN, "not logged in");
                    return;
                }
                callback.onSuccess(EMServer.getInstance().joinChatRoomAs(user, roomId));
            }
        });
    }

    /** The room, or null if there is none by that id. */
    public EMChatRoom getChatRoom(String roomId) {
        return EMServer.getInstance().chatRoom(roomId);
    }

    public void addChatRoomChangeListener(EMChatRoomChangeListener listener) {
        listeners.add(listener);
    }

    public void removeChatRoomListener(EMChatRoomChangeListener listener) {
        listeners.remove(listener);
    }
}
