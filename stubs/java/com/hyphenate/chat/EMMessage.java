/*
 * Stand-in for the Easemob/Hyphenate IM SDK's EMMessage: one message as one user's store holds it. The sender's store
 * holds the message that was sent (Direct.SEND); each receiver's store holds a copy of it (Direct.RECEIVE) with the same
 * id, made by EMServer on delivery.
 */
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMError;
import com.hyphenate.exceptions.HyphenateException;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Unlike the SDK, which also makes video, location and file messages and has setAttribute
 * overloads for int, boolean, long and JSON values, only text, image and voice messages can be
 * made here, and attributes take only Strings.
 */
public class EMMessage {
    public enum Type {
        TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE
    }

    public enum ChatType {
        Chat, GroupChat, ChatRoom
    }

    public enum Direct {
        SEND, RECEIVE
    }

    public enum Status {
        SUCCESS, FAIL, INPROGRESS, CREATE
    }

    private final String msgId;
    private final Type type;
    private final EMMessageBody body;
    private final String to;
    private final long msgTime;
    private final Map<String, Object> attributes;
    private volatile String from;
    private volatile Direct direct;
    private volatile ChatType chatType = ChatType.Chat;
    private volatile Status status = Status.CREATE;
    private volatile EMCallBack callback;
    private volatile boolean acked;
    private volatile boolean delivered;
    private volatile boolean listened;
    /**
     * The SDK exposes this through isUnread and setUnread; here only code in this package reads or
     * clears it.
     */
    volatile boolean unread;

    private EMMessage(String msgId, Type type, EMMessageBody body, String from, String to, long msgTime, Map<String, Object> attributes) {
        this.msgId = msgId;
        this.type = type;
        this.body = body;
        this.from = from;
        this.to = to;
        this.msgTime = msgTime;
        this.attributes = attributes;
    }

    private static EMMessage createSendMessage(Type type, EMMessageBody body, String to) {
        EMMessage message = new EMMessage(UUID.randomUUID().toString(), type, body, EMClient.getInstance().user(), to,
                System.currentTimeMillis(), new LinkedHashMap<String, Object>());
        message.direct = Direct.SEND;
        return message;
    }

    public static EMMessage createTxtSendMessage(String content, String to) {
        return createSendMessage(Type.TXT, new EMTextMessageBody(content), to);
    }

    /** The picture is sent as it is, so sendOriginalImage changes nothing here. */
    public static EMMessage createImageSendMessage(String filePath, boolean sendOriginalImage, String to) {
        return createSendMessage(Type.IMAGE, new EMImageMessageBody(filePath), to);
    }

    public static EMMessage createVoiceSendMessage(String filePath, int timeLength, String to) {
        return createSendMessage(Type.VOICE, new EMVoiceMessageBody(filePath, timeLength), to);
    }

    /** The copy that receiver's store gets: same id, body and attributes, received and unread. */
    EMMessage receivedCopy() {
        EMMessage copy = new EMMessage(msgId, type, body, from, to, msgTime, new LinkedHashMap<>(attributes));
        copy.direct = Direct.RECEIVE;
        copy.chatType = chatType;
        copy.status = Status.SUCCESS;
        copy.unread = true;
        return copy;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public void setAttribute(String key, String value) {
        synchronized (attributes) {
            attributes.put(key, value);
        }
    }

    public String getStringAttribute(String key) throws HyphenateException {
        synchronized (attributes) {
            Object value = attributes.get(key);
            if (!(value instanceof String)) {
                throw new HyphenateException(EMError.GENERAL_ERROR, "attribute " + key + " not found");
            }
            return (String) value;
        }
    }

    /** The attributes, as a copy. */
    public Map<String, Object> ext() {
        synchronized (attributes) {
            return new HashMap<>(attributes);
        }
    }

    public void setMessageStatusCallback(EMCallBack callback) {
        this.callback = callback;
    }

    EMCallBack callback() {
        return callback;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public Status status() {
        return status;
    }

    public EMMessageBody getBody() {
        return body;
    }

    public Type getType() {
        return type;
    }

    public Direct direct() {
        return direct;
    }

    public String getMsgId() {
        return msgId;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public String getFrom() {
        return from;
    }

    void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    /** The peer for a one-to-one message, else the group or room. */
    public String conversationId() {
        if (chatType == ChatType.Chat && direct == Direct.RECEIVE) {
            return from;
        }
        return to;
    }

    public boolean isListened() {
        return listened;
    }

    public void setListened(boolean listened) {
        this.listened = listened;
    }

    /** Whether the receiver has read it (read receipt). */
    public boolean isAcked() {
        return acked;
    }

    void setAcked() {
        acked = true;
    }

    public boolean isDelivered() {
        return delivered;
    }

    void setDelivered() {
        delivered = true;
    }

    @Override
    public String toString() {
        return "msg{id:" + msgId + ", " + chatType + " " + from + " -> " + to + ", " + direct + " " + status + ", " + body + "}";
    }
}
