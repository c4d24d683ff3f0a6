/*
 * Stand-in for the Easemob/Hyphenate IM SDK's EMChatManager: the logged-in user's conversations, and sending through
 * EMServer. When no one is logged in, the conversations are those of the device's own store (user "").
 */
package com.hyphenate.chat;

import com.hyphenate.EMError;
import com.hyphenate.EMMessageListener;
import com.hyphenate.exceptions.HyphenateException;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
    final List<EMMessageListener> messageListeners = new CopyOnWriteArrayList<>();

    EMChatManager() {
    }

    private String owner() {
        String user = EMClient.getInstance().user();
        return user == null ? "" : user;
    }

    /** A null type means a one-to-one chat. */
    public EMConversation getConversation(String id, EMConversation.EMConversationType type, boolean createIfNotExists) {
        EMConversation conversation = EMServer.getInstance().conversation(owner(), id,
                type == null ? EMConversation.EMConversationType.Chat : type, createIfNotExists);
        if (conversation != null) {
            conversation.load();
        }
        return conversation;
    }

    /**
     * Puts the message into its conversation at once (in progress); the server takes it a moment later on the IM's
     * worker thread, then the status callback tells how it went.
     */
    public void sendMessage(final EMMessage message) {
        message.setStatus(EMMessage.Status.INPROGRESS);
        EMServer.getInstance().conversation(owner(), message.getTo(), EMServer.conversationType(message.getChatType()), true).add(message);
        EMServer.getInstance().postInTransit(new Runnable() {
            @Override
            public void run() {
                String user = EMClient.getInstance().user();
                if (user == null || !user.equals(message.getFrom())) {
                    EMServer.getInstance().finish(message, EMError.USER_NOT_LOGIN, "not logged in as the sender");
                    return;
                }
                EMServer.getInstance().transmit(message);
            }
        });
    }

    public void addMessageListener(EMMessageListener listener) {
        if (!messageListeners.contains(listener)) {
            messageListeners.add(listener);
        }
    }

    public void removeMessageListener(EMMessageListener listener) {
        messageListeners.remove(listener);
    }

    /** Tells the sender that we have read its message. */
    public void ackMessageRead(String to, String messageId) throws HyphenateException {
        String user = EMClient.getInstance().user();
        if (user == null) {
            throw new HyphenateException(EMError.USER_NOT_LOGIN, "not logged in");
        }
        EMServer.getInstance().ackRead(user, to, messageId);
    }

    /** The conversations of the user who logged in, each with its last message in memory. */
    public void loadAllConversations() {
        Map<String, EMConversation> conversations = getAllConversations();
        synchronized (conversations) {
            for (EMConversation conversation : conversations.values()) {
                conversation.load();
            }
        }
    }

    /** The live map, by conversation id; lock it to go through it. */
    public Map<String, EMConversation> getAllConversations() {
        return EMServer.getInstance().conversations(owner());
    }

    /** The conversation goes with its messages: this store keeps nothing outside it. */
    public boolean deleteConversation(String username, boolean deleteMessages) {
        return getAllConversations().remove(username) != null;
    }
}
