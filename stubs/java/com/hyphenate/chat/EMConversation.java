/*
 * Stand-in for the Easemob/Hyphenate IM SDK's EMConversation: one user's messages with one peer, group or room, oldest
 * first. All of them are kept (the "database"); the newest ones are in memory (getAllMessages): every message that
 * comes in or goes out while the user is about, and after a fresh login only the last one until older pages are loaded.
 */
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EMConversation {
    public enum EMConversationType {
        Chat, GroupChat, ChatRoom
    }

    private final String id;
    private final EMConversationType type;
    private final List<EMMessage> messages = new ArrayList<>();
    /** How many of the newest messages are in memory. */
    private int loaded;

    EMConversation(String id, EMConversationType type) {
        this.id = id;
        this.type = type;
    }

    /** Adds a message that came in or went out; one already here (a resend) is kept where it is. */
    synchronized void add(EMMessage message) {
        if (find(message.getMsgId()) == null) {
            messages.add(message);
            loaded++;
        }
    }

    synchronized EMMessage find(String msgId) {
        for (EMMessage message : messages) {
            if (message.getMsgId().equals(msgId)) {
                return message;
            }
        }
        return null;
    }

    /** Takes in the messages of the same conversation from another store, older ones first. */
    synchronized void takeIn(EMConversation other) {
        for (EMMessage message : other.getAllMessagesInStore()) {
            if (find(message.getMsgId()) == null) {
                messages.add(message);
            }
        }
        Collections.sort(messages, (a, b) -> Long.compare(a.getMsgTime(), b.getMsgTime()));
    }

    private synchronized List<EMMessage> getAllMessagesInStore() {
        return new ArrayList<>(messages);
    }

    /** The user logged out: nothing of this conversation is in memory any more. */
    synchronized void unload() {
        loaded = 0;
    }

    /** Opened after a login: the last message comes into memory. */
    synchronized void load() {
        loaded = Math.max(loaded, Math.min(1, messages.size()));
    }

    /** The messages in memory, oldest first. */
    public synchronized List<EMMessage> getAllMessages() {
        return new ArrayList<>(messages.subList(messages.size() - loaded, messages.size()));
    }

    public synchronized void markAllMessagesAsRead() {
        for (EMMessage message : messages) {
            message.unread = false;
        }
    }

    public synchronized void markMessageAsRead(String msgId) {
        EMMessage message = find(msgId);
        if (message != null) {
            message.unread = false;
        }
    }

    /** All messages, in memory or not. */
    public synchronized int getAllMsgCount() {
        return messages.size();
    }

    /**
     * Brings up to pageSize messages older than startMsgId (older than those in memory when it is null or empty) into
     * memory, and returns them oldest first.
     */
    public synchronized List<EMMessage> loadMoreMsgFromDB(String startMsgId, int pageSize) {
        int end = messages.size() - loaded;
        EMMessage start = startMsgId == null || startMsgId.isEmpty() ? null : find(startMsgId);
        if (start != null) {
            end = messages.indexOf(start);
        }
        int begin = Math.max(0, end - pageSize);
        loaded = Math.max(loaded, messages.size() - begin);
        return new ArrayList<>(messages.subList(begin, end));
    }

    public boolean isGroup() {
        return type == EMConversationType.GroupChat;
    }

    public synchronized EMMessage getLastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    public String conversationId() {
        return id;
    }

    public synchronized int getUnreadMsgCount() {
        int count = 0;
        for (EMMessage message : messages) {
            if (message.unread) {
                count++;
            }
        }
        return count;
    }
}
