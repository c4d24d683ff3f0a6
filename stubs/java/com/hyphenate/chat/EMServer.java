/*
 * The stand-in's IM server (part of the Easemob/Hyphenate IM SDK stand-in, not of the SDK's API): one in-process server
 * that every EMClient call goes through. It keeps the accounts (the app's own server makes them; here the password given
 * at an account's first login is recorded and checked from then on), each user's conversations, the groups and the chat
 * rooms with their members, and delivers messages to the receivers' stores and to the listeners of the client logged in
 * here. Results and listeners run on one worker thread, the IM's, as the SDK's do.
 *
 * A run or a test acts as the other phones through the public methods:
 *   sendAs(fromUser, message)        another user sends a message (made with EMMessage.create*SendMessage);
 *   ackRead(reader, sender, msgId)   a user has read a one-to-one message (the sender gets onMessageRead);
 *   loginElsewhere(user)             the account logs in on another phone: this client is logged out and its
 *                                    connection listeners get onDisconnected(EMError.USER_LOGIN_ANOTHER_DEVICE);
 *   joinChatRoomAs, leaveChatRoomAs, kickFromChatRoom, destroyChatRoom   chat room membership.
 *
 * Files of image and voice messages are stored when sent: with the system property "goods.api" set, they are POSTed to
 * the API server stand-in at /chatfiles/<uuid>.<ext> and the message's remote URL is FILE_HOST + that path (the app's
 * HTTP stand-in sends any host to goods.api); without it the remote URL is the local path.
 */
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMChatRoomChangeListener;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMError;
import com.hyphenate.EMMessageListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class EMServer {
    /** Where the stored files are said to be. */
    public static final String FILE_HOST = "https://im-files.example";

    private static final EMServer instance = new EMServer();

    public static EMServer getInstance() {
        return instance;
    }

    /** How long a message from this client takes to reach the server. */
    private static final long TRANSIT_MILLIS = 100;

    private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(job -> {
        Thread thread = new Thread(job, "im-server");
        thread.setDaemon(true);
        return thread;
    });
    private final OkHttpClient http = new OkHttpClient();
    private final Map<String, String> passwords = new HashMap<>();
    /** Each user's conversations by id; each map is its own lock. */
    private final Map<String, Map<String, EMConversation>> stores = new HashMap<>();
    private final Map<String, EMGroup> groups = new HashMap<>();
    private final Map<String, EMChatRoom> rooms = new HashMap<>();
    private long lastGroupId = 100000000000000L;

    private EMServer() {
    }

    /** A message the server turned down. */
    private static class Refused extends Exception {
        final int code;

        Refused(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** Runs the job on the IM's worker thread, after those before it. */
    void post(Runnable job) {
        worker.execute(reported(job));
    }

    /** Runs the job on the IM's worker thread once a message from this client has had time to reach the server. */
    void postInTransit(Runnable job) {
        worker.schedule(reported(job), TRANSIT_MILLIS, TimeUnit.MILLISECONDS);
    }

    /** The job, with what it throws printed (the executor would keep it to itself). */
    private static Runnable reported(final Runnable job) {
        return () -> {
            try {
                job.run();
            } catch (RuntimeException | Error e) {
                e.printStackTrace();
            }
        };
    }

    private EMClient client() {
        return EMClient.getInstance();
    }

    /** Whether the account is the client logged in here. */
    private boolean isHere(String user) {
        return user != null && user.equals(client().user());
    }

    synchronized boolean checkPassword(String user, String password) {
        if (user == null || user.isEmpty() || password == null || password.isEmpty()) {
            return false;
        }
        String known = passwords.get(user);
        if (known == null) {
            passwords.put(user, password);
            return true;
        }
        return known.equals(password);
    }

    synchronized Map<String, EMConversation> conversations(String user) {
        Map<String, EMConversation> conversations = stores.get(user);
        if (conversations == null) {
            conversations = Collections.synchronizedMap(new LinkedHashMap<String, EMConversation>());
            stores.put(user, conversations);
        }
        return conversations;
    }

    EMConversation conversation(String user, String id, EMConversation.EMConversationType type, boolean create) {
        Map<String, EMConversation> conversations = conversations(user);
        synchronized (conversations) {
            EMConversation conversation = conversations.get(id);
            if (conversation == null && create) {
                conversation = new EMConversation(id, type);
                conversations.put(id, conversation);
            }
            return conversation;
        }
    }

    /**
     * The user logged in here: the conversations this device held while no one was logged in (user "") become theirs,
     * taking in the messages the user already had in them.
     */
    void adoptDeviceStore(String user) {
        Map<String, EMConversation> device = conversations("");
        Map<String, EMConversation> mine = conversations(user);
        synchronized (device) {
            synchronized (mine) {
                for (EMConversation conversation : device.values()) {
                    EMConversation had = mine.get(conversation.conversationId());
                    if (had != null) {
                        conversation.takeIn(had);
                    }
                    mine.put(conversation.conversationId(), conversation);
                }
                device.clear();
            }
        }
    }

    static EMConversation.EMConversationType conversationType(EMMessage.ChatType chatType) {
        return EMConversation.EMConversationType.valueOf(chatType.name());
    }

    /** Another user sends the message: it goes into their store and on to its receivers before this returns. */
    public void sendAs(String fromUser, EMMessage message) {
        message.setFrom(fromUser);
        message.setStatus(EMMessage.Status.INPROGRESS);
        conversation(fromUser, message.getTo(), conversationType(message.getChatType()), true).add(message);
        transmit(message);
    }

    /** Stores the message's file, hands a copy to each receiver and settles the message's status. */
    void transmit(EMMessage message) {
        try {
            if (message.getBody() instanceof EMFileMessageBody) {
                EMFileMessageBody body = (EMFileMessageBody) message.getBody();
                if (body.getRemoteUrl().isEmpty()) {
                    body.stored(store(body));
                }
            }
            for (String receiver : receivers(message)) {
                deliver(message, receiver);
            }
            finish(message, 0, null);
        } catch (Refused refused) {
            finish(message, refused.code, refused.getMessage());
        }
    }

    private String store(EMFileMessageBody body) throws Refused {
        File file = new File(body.getLocalUrl() == null ? "" : body.getLocalUrl());
        if (!file.isFile()) {
            body.failed();
            throw new Refused(EMError.FILE_INVALID, "no file " + file);
        }
        String api = System.getProperty("goods.api");
        if (api == null || api.isEmpty()) {
            return file.getPath();
        }
        String name = file.getName();
        String path = "/chatfiles/" + UUID.randomUUID() + (name.lastIndexOf('.') > 0 ? name.substring(name.lastIndexOf('.')) : "");
        Request request = new Request.Builder()
                .url(HttpUrl.get(api).resolve(path))
                .post(RequestBody.create(MediaType.parse("application/octet-stream"), file))
                .build();
        try (Response response = http.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
        } catch (IOException e) {
            body.failed();
            throw new Refused(EMError.GENERAL_ERROR, "storing " + file + " failed: " + e.getMessage());
        }
        return FILE_HOST + path;
    }

    /** The peer of a one-to-one message, or the other members of its group or room. */
    private synchronized List<String> receivers(EMMessage message) throws Refused {
        String to = message.getTo();
        List<String> members;
        switch (message.getChatType()) {
            case GroupChat:
                EMGroup group = groups.get(to);
                if (group == null) {
                    throw new Refused(EMError.GROUP_INVALID_ID, "no group " + to);
                }
                members = new ArrayList<>(group.members);
                break;
            case ChatRoom:
                EMChatRoom room = rooms.get(to);
                if (room == null) {
                    throw new Refused(EMError.CHATROOM_INVALID_ID, "no chat room " + to);
                }
                members = new ArrayList<>(room.members);
                break;
            default:
                return Collections.singletonList(to);
        }
        if (!members.remove(message.getFrom())) {
            throw new Refused(EMError.GENERAL_ERROR, message.getFrom() + " is not in " + to);
        }
        return members;
    }

    private void deliver(EMMessage message, String receiver) {
        final EMMessage copy = message.receivedCopy();
        conversation(receiver, copy.conversationId(), conversationType(copy.getChatType()), true).add(copy);
        message.setDelivered();
        if (isHere(receiver)) {
            post(() -> {
                for (EMMessageListener listener : client().chatManager().messageListeners) {
                    listener.onMessageReceived(Collections.singletonList(copy));
                }
            });
        }
    }

    /** Settles the message's status; its status callback is told on the worker thread. code 0: sent. */
    void finish(final EMMessage message, final int code, final String error) {
        message.setStatus(code == 0 ? EMMessage.Status.SUCCESS : EMMessage.Status.FAIL);
        client().log((code == 0 ? "sent " : "not sent (" + code + " " + error + ") ") + message);
        post(() -> {
            EMCallBack callback = message.callback();
            if (callback == null) {
                return;
            }
            if (code == 0) {
                callback.onSuccess();
            } else {
                callback.onError(code, error);
            }
        });
    }

    /** The reader has read the one-to-one message msgId from sender: both copies become acked. */
    public void ackRead(String reader, String sender, String msgId) {
        EMConversation readers = conversation(reader, sender, EMConversation.EMConversationType.Chat, false);
        if (readers != null && readers.find(msgId) != null) {
            readers.find(msgId).setAcked();
        }
        EMConversation senders = conversation(sender, reader, EMConversation.EMConversationType.Chat, false);
        final EMMessage sent = senders == null ? null : senders.find(msgId);
        if (sent == null || sent.isAcked()) {
            return;
        }
        sent.setAcked();
        if (isHere(sender)) {
            post(() -> {
                for (EMMessageListener listener : client().chatManager().messageListeners) {
                    listener.onMessageRead(Collections.singletonList(sent));
                }
            });
        }
    }

    /** The account logs in on another phone; if it is logged in here, this client is put out. */
    public void loginElsewhere(final String user) {
        post(() -> {
            if (isHere(user)) {
                client().signOut();
                for (EMConnectionListener listener : client().connectionListeners) {
                    listener.onDisconnected(EMError.USER_LOGIN_ANOTHER_DEVICE);
                }
            }
        });
    }

    synchronized EMGroup createGroup(String owner, String[] members) {
        EMGroup group = new EMGroup(String.valueOf(++lastGroupId), owner);
        Collections.addAll(group.members, members);
        groups.put(group.getGroupId(), group);
        return group;
    }

    /** Whether the owner's group was there and is gone now. */
    synchronized boolean destroyGroup(String owner, String groupId) {
        EMGroup group = groups.get(groupId);
        if (group == null || !group.owner.equals(owner)) {
            return false;
        }
        groups.remove(groupId);
        return true;
    }

    synchronized EMChatRoom chatRoom(String roomId) {
        return rooms.get(roomId);
    }

    private interface RoomEvent {
        void tell(EMChatRoomChangeListener listener);
    }

    /** Tells the client's room listeners, on the worker thread. */
    private void tellRoomListeners(final RoomEvent event) {
        post(() -> {
            for (EMChatRoomChangeListener listener : client().chatroomManager().listeners) {
                event.tell(listener);
            }
        });
    }

    /** Whether the client logged in here is in the room and is not the given user. */
    private boolean hereBesides(EMChatRoom room, String user) {
        String here = client().user();
        return here != null && !here.equals(user) && room.members.contains(here);
    }

    /**
     * The user joins the room. Rooms are made by the app's own server; here the first join makes it, named by its id.
     * The other members are told.
     */
    public EMChatRoom joinChatRoomAs(final String user, final String roomId) {
        EMChatRoom room;
        boolean tell;
        synchronized (this) {
            room = rooms.get(roomId);
            if (room == null) {
                room = new EMChatRoom(roomId, roomId);
                rooms.put(roomId, room);
            }
            tell = room.members.add(user) && hereBesides(room, user);
        }
        client().log(user + " joined chat room " + roomId);
        if (tell) {
            tellRoomListeners(listener -> listener.onMemberJoined(roomId, user));
        }
        return room;
    }

    public void leaveChatRoomAs(final String user, final String roomId) {
        final EMChatRoom room;
        boolean tell;
        synchronized (this) {
            room = rooms.get(roomId);
            tell = room != null && room.members.remove(user) && hereBesides(room, user);
        }
        if (tell) {
            tellRoomListeners(listener -> listener.onMemberExited(roomId, room.getName(), user));
        }
    }

    /** The room's owner puts the user out: if that is the client here, it is told it was kicked (reason 0). */
    public void kickFromChatRoom(final String roomId, final String user) {
        final EMChatRoom room;
        boolean tell;
        synchronized (this) {
            room = rooms.get(roomId);
            tell = room != null && room.members.remove(user) && isHere(user);
        }
        if (tell) {
            tellRoomListeners(listener -> listener.onRemovedFromChatRoom(0, roomId, room.getName(), user));
        }
    }

    public void destroyChatRoom(final String roomId) {
        final EMChatRoom room;
        boolean tell;
        synchronized (this) {
            room = rooms.remove(roomId);
            tell = room != null && hereBesides(room, null);
        }
        if (tell) {
            tellRoomListeners(listener -> listener.onChatRoomDestroyed(roomId, room.getName()));
        }
    }
}
