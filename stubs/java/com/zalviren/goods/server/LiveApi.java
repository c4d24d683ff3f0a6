/* Part of the API server stand-in (see ApiServer): the live endpoints, seeded from stubs/resources/server/live.json. */
package com.zalviren.goods.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class LiveApi {
    /** Rooms a page of live/getRoomList holds. */
    static final int PAGE_SIZE = 10;
    /** errno of a room that is gone or no longer live: the live screen closes on it. */
    static final int ROOM_CLOSED = 10002;

    /** Rooms, newest first: {roomId, title, anchorId, anchorName, headImg, banner, city, viewerCount (viewers from
     *  elsewhere), liveState ("0" live, "1" replay), hxChatRoomId, stream}. */
    private final List<JsonObject> rooms = new ArrayList<>();
    /** The users in each room as viewers (user ids). */
    private final Map<String, Set<String>> viewers = new HashMap<>();
    /** Anchor verification of each user id: confirmStatus "3" is verified; no entry is "0" (not applied). */
    private final Map<String, String> verifyStates = new HashMap<>();
    /** Follows as "userId>anchorId". */
    private final Set<String> follows = new LinkedHashSet<>();
    /** Goods an anchor sells in the live room: {userId, id, icon, title, type (0: batch price), batchfee, price}. */
    private final List<JsonObject> goods = new ArrayList<>();
    private int nextRoomId;

    private LiveApi(JsonObject seed) {
        for (JsonElement room : seed.getAsJsonArray("rooms")) {
            rooms.add(room.getAsJsonObject());
            nextRoomId = Math.max(nextRoomId, room.getAsJsonObject().get("roomId").getAsInt() + 1);
        }
        for (JsonElement state : seed.getAsJsonArray("verifyStates")) {
            JsonObject object = state.getAsJsonObject();
            verifyStates.put(object.get("userId").getAsString(), object.get("confirmStatus").getAsString());
        }
        for (JsonElement follow : seed.getAsJsonArray("follows")) {
            JsonObject object = follow.getAsJsonObject();
            follows.add(object.get("userId").getAsString() + ">" + object.get("anchorId").getAsString());
        }
        for (JsonElement item : seed.getAsJsonArray("goods")) {
            goods.add(item.getAsJsonObject());
        }
    }

    static void install(ApiServer server) {
        LiveApi api = new LiveApi(ApiServer.seed("live"));
        server.route("live/getRoomList", api::roomList);
        server.route("account/getVerifyState", api::verifyState);
        server.route("live/createRoom", api::createRoom);
        server.route("live/acrossLiveRoom", api::acrossRoom);
        server.route("live/heartBeat", api::heartBeat);
        server.route("account/attentionAccount", api::attention);
        server.route("goods/myLvbGoods", api::anchorGoods);
    }

    private static String userId(JsonObject user) {
        return user == null ? "" : user.get("ide").getAsString();
    }

    /**
     * A page of rooms by type: "1" 推荐 (live rooms, newest first), "2" 热门 (live rooms, most viewers first), "3"
     * 回看 (replays), "4" 关注 (rooms of the anchors the user follows); only titles holding "title" if one is sent;
     * the rooms in "city" first if one is sent; page "start" (from 1) of PAGE_SIZE.
     */
    private synchronized Object roomList(ApiServer.Call call) throws ApiServer.ApiException {
        String type = call.param("type");
        String me = userId(call.user);
        if ("4".equals(type)) {
            me = userId(call.requireUser());
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject room : rooms) {
            boolean live = "0".equals(room.get("liveState").getAsString());
            boolean match;
            switch (type) {
                case "1":
                case "2":
                    match = live;
                    break;
                case "3":
                    match = !live;
                    break;
                case "4":
                    match = follows.contains(me + ">" + room.get("anchorId").getAsString());
                    break;
                default:
                    throw new ApiServer.ApiException(ApiServer.ERROR, "直播列表类型不正确");
            }
            String title = call.param("title");
            if (match && (title.isEmpty() || room.get("title").getAsString().contains(title))) {
                found.add(room);
            }
        }
        if ("2".equals(type)) {
            found.sort((a, b) -> viewerCount(b) - viewerCount(a));
        }
        String city = call.param("city");
        if (!city.isEmpty()) {
            found.sort((a, b) -> Boolean.compare(!city.equals(a.get("city").getAsString()),
                    !city.equals(b.get("city").getAsString())));
        }
        int start;
        try {
            start = Math.max(1, Integer.parseInt(call.param("start")));
        } catch (NumberFormatException e) {
            start = 1;
        }
        JsonArray roomList = new JsonArray();
        int from = (start - 1) * PAGE_SIZE;
        for (int i = from; i < found.size() && i < from + PAGE_SIZE; i++) {
            roomList.add(view(found.get(i), me));
        }
        JsonObject data = new JsonObject();
        data.addProperty("total", String.valueOf(found.size()));
        data.addProperty("hasNext", from + PAGE_SIZE < found.size() ? "1" : "0");
        data.add("roomList", roomList);
        return data;
    }

    private int viewerCount(JsonObject room) {
        Set<String> inRoom = viewers.get(room.get("roomId").getAsString());
        return room.get("viewerCount").getAsInt() + (inRoom == null ? 0 : inRoom.size());
    }

    private int followerNumber(String anchorId) {
        int count = 0;
        for (String follow : follows) {
            if (follow.endsWith(">" + anchorId)) {
                count++;
            }
        }
        return count;
    }

    /** A room as the lists show it to the user me ("" when not logged in); isAttention "1": not followed. */
    private JsonObject view(JsonObject room, String me) {
        String roomId = room.get("roomId").getAsString();
        String anchorId = room.get("anchorId").getAsString();
        String stream = room.get("stream").getAsString();
        JsonObject item = new JsonObject();
        item.addProperty("roomId", roomId);
        item.addProperty("title", room.get("title").getAsString());
        item.addProperty("banner", room.get("banner").getAsString());
        item.addProperty("anchorId", anchorId);
        item.addProperty("anchorName", room.get("anchorName").getAsString());
        item.addProperty("headImg", room.get("headImg").getAsString());
        item.addProperty("city", room.get("city").getAsString());
        item.addProperty("viewerCount", String.valueOf(viewerCount(room)));
        item.addProperty("followerNumber", String.valueOf(followerNumber(anchorId)));
        item.addProperty("isAttention", follows.contains(me + ">" + anchorId) ? "2" : "1");
        item.addProperty("imGroupId", room.get("hxChatRoomId").getAsString());
        item.addProperty("liveState", room.get("liveState").getAsString());
        // The pull and replay URLs use the reserved example domain, so no player can reach a
        // stream at them.
        item.addProperty("pullUrl", "rtmp://play.live.example/daihuo/" + stream);
        item.addProperty("hls", "0".equals(room.get("liveState").getAsString()) ? ""
                : "https://play.live.example/daihuo/" + stream + ".m3u8");
        return item;
    }

    /** The user's anchor verification; any state but "3" names the verify page (a path under /daihuo/). */
    private synchronized Object verifyState(ApiServer.Call call) throws ApiServer.ApiException {
        String state = verifyStates.get(userId(call.requireUser()));
        if (state == null) {
            state = "0";
        }
        JsonObject data = new JsonObject();
        data.addProperty("confirmStatus", state);
        if (!"3".equals(state)) {
            data.addProperty("url", "h5/#/live/anchorVerify?confirmStatus=" + state);
        }
        return data;
    }

    private JsonObject findRoom(String roomId) {
        for (JsonObject room : rooms) {
            if (room.get("roomId").getAsString().equals(roomId)) {
                return room;
            }
        }
        return null;
    }

    /** A verified anchor opens a live room {title, city}; a live the anchor still had open ends. */
    private synchronized Object createRoom(ApiServer.Call call) throws ApiServer.ApiException {
        JsonObject user = call.requireUser();
        String me = userId(user);
        if (!"3".equals(verifyStates.get(me))) {
            throw new ApiServer.ApiException(ApiServer.ERROR, "请先完成主播认证");
        }
        String title = call.param("title").trim();
        if (title.isEmpty()) {
            throw new ApiServer.ApiException(ApiServer.ERROR, "请输入直播标题");
        }
        for (JsonObject room : rooms) {
            if (room.get("anchorId").getAsString().equals(me)) {
                endLive(room);
            }
        }
        String roomId = String.valueOf(nextRoomId++);
        JsonObject room = new JsonObject();
        room.addProperty("roomId", roomId);
        room.addProperty("title", title);
        room.addProperty("anchorId", me);
        room.addProperty("anchorName", user.get("nickName").getAsString());
        room.addProperty("headImg", user.has("headUrl") ? user.get("headUrl").getAsString() : "");
        room.addProperty("banner", "");
        room.addProperty("city", call.param("city"));
        room.addProperty("viewerCount", 0);
        room.addProperty("liveState", "0");
        room.addProperty("hxChatRoomId", "live-" + roomId);
        room.addProperty("stream", "live" + roomId);
        rooms.add(0, room);

        JsonObject data = new JsonObject();
        data.addProperty("roomId", roomId);
        data.addProperty("userId", me);
        data.addProperty("userName", room.get("anchorName").getAsString());
        data.addProperty("headImg", room.get("headImg").getAsString());
        // The push URL uses the reserved example domain, so a pusher has nothing to stream to.
        data.addProperty("pushUrl", "rtmp://push.live.example/daihuo/live" + roomId);
        return data;
    }

    /** The live ends: the room becomes a replay and its viewers are gone. */
    private void endLive(JsonObject room) {
        room.addProperty("liveState", "1");
        viewers.remove(room.get("roomId").getAsString());
    }

    /**
     * Entering (operate IN) or leaving (OUT) a room as its ANCHOR or a VIEWER. Entering gives the room's chat room id;
     * the anchor leaving ends the live.
     */
    private synchronized Object acrossRoom(ApiServer.Call call) throws ApiServer.ApiException {
        String me = userId(call.requireUser());
        JsonObject room = findRoom(call.param("roomId"));
        if (room == null) {
            throw new ApiServer.ApiException(ROOM_CLOSED, "直播间不存在");
        }
        String roomId = room.get("roomId").getAsString();
        boolean anchor = "ANCHOR".equals(call.param("role"));
        if (anchor && !room.get("anchorId").getAsString().equals(me)) {
            throw new ApiServer.ApiException(ApiServer.ERROR, "你不是这个直播间的主播");
        }
        switch (call.param("operate")) {
            case "IN":
                if (!"0".equals(room.get("liveState").getAsString())) {
                    throw new ApiServer.ApiException(ROOM_CLOSED, "直播已结束");
                }
                if (!anchor) {
                    viewers.computeIfAbsent(roomId, k -> new HashSet<>()).add(me);
                }
                JsonObject data = new JsonObject();
                data.addProperty("hxChatRoomId", room.get("hxChatRoomId").getAsString());
                return data;
            case "OUT":
                if (anchor) {
                    endLive(room);
                } else if (viewers.containsKey(roomId)) {
                    viewers.get(roomId).remove(me);
                }
                return new JsonObject();
            default:
                throw new ApiServer.ApiException(ApiServer.ERROR, "operate 不正确");
        }
    }

    /** Sent every 5 s from inside a live room: the room's viewer count, or ROOM_CLOSED once the live has ended. */
    private synchronized Object heartBeat(ApiServer.Call call) throws ApiServer.ApiException {
        call.requireUser();
        JsonObject room = findRoom(call.param("roomId"));
        if (room == null || !"0".equals(room.get("liveState").getAsString())) {
            throw new ApiServer.ApiException(ROOM_CLOSED, "直播已结束");
        }
        JsonObject roomInfo = new JsonObject();
        roomInfo.addProperty("roomId", room.get("roomId").getAsString());
        roomInfo.addProperty("imGroupId", room.get("hxChatRoomId").getAsString());
        roomInfo.addProperty("anchorId", room.get("anchorId").getAsString());
        roomInfo.addProperty("viewerCount", String.valueOf(viewerCount(room)));
        JsonObject data = new JsonObject();
        data.add("roomInfo", roomInfo);
        return data;
    }

    /** Follows (type "2") or unfollows (type "1") the user attentedUserId. */
    private synchronized Object attention(ApiServer.Call call) throws ApiServer.ApiException {
        String me = userId(call.requireUser());
        String other = call.param("attentedUserId");
        if (other.isEmpty()) {
            throw new ApiServer.ApiException(ApiServer.ERROR, "缺少参数attentedUserId");
        }
        if (other.equals(me)) {
            throw new ApiServer.ApiException(ApiServer.ERROR, "不能关注自己");
        }
        switch (call.param("type")) {
            case "2":
                follows.add(me + ">" + other);
                break;
            case "1":
                follows.remove(me + ">" + other);
                break;
            default:
                throw new ApiServer.ApiException(ApiServer.ERROR, "type 不正确");
        }
        return new JsonObject();
    }

    /** The goods the anchor userId (the user's own without one) sells in the live room: {list}. */
    private synchronized Object anchorGoods(ApiServer.Call call) throws ApiServer.ApiException {
        String anchorId = call.param("userId");
        if (anchorId.isEmpty()) {
            anchorId = userId(call.requireUser());
        }
        JsonArray list = new JsonArray();
        for (JsonObject item : goods) {
            if (item.get("userId").getAsString().equals(anchorId)) {
                JsonObject row = item.deepCopy();
                row.remove("userId");
                list.add(row);
            }
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return data;
    }
}
