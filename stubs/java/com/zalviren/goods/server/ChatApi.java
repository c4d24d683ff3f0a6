/* Part of the API server stand-in (see ApiServer): the chat endpoints, seeded from stubs/resources/server/chat.json. */
package com.zalviren.goods.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class ChatApi {

    static void install(ApiServer server) {
        JsonObject seed = ApiServer.seed("chat");
        String sysPicUrl = seed.get("sysPicUrl").getAsString();
        // Chat logs {chatLogId, fromHxId, toHxId, type, info, chatTime (ms)}; the IM id of a user is String(ide), "0" is the system.
        List<JsonObject> chatLogs = new ArrayList<>();
        for (JsonElement log : seed.getAsJsonArray("chatLogs")) {
            chatLogs.add(log.getAsJsonObject());
        }

        // The logs between the user and toHxId ("0": the system messages), newest first.
        server.route("chatlog/detailList", call -> {
            String me = call.requireUser().get("ide").getAsString();
            String other = call.param("toHxId");
            if (other.isEmpty()) {
                throw new ApiServer.ApiException(ApiServer.ERROR, "缺少参数toHxId");
            }
            List<JsonObject> found = new ArrayList<>();
            synchronized (chatLogs) {
                for (JsonObject log : chatLogs) {
                    String from = log.get("fromHxId").getAsString();
                    String to = log.get("toHxId").getAsString();
                    if (from.equals(me) && to.equals(other) || from.equals(other) && to.equals(me)) {
                        found.add(log);
                    }
                }
            }
            found.sort((a, b) -> Long.compare(b.get("chatTime").getAsLong(), a.get("chatTime").getAsLong()));
            JsonArray list = new JsonArray();
            for (JsonObject log : found) {
                JsonObject item = log.deepCopy();
                String from = log.get("fromHxId").getAsString();
                JsonObject sender = "0".equals(from) ? null : server.findUser("ide", from);
                item.addProperty("avater", sender == null ? sysPicUrl : sender.get("headUrl").getAsString());
                list.add(item);
            }
            JsonObject data = new JsonObject();
            data.add("chatLogListDetailInfoList", list);
            return data;
        });
        // Deletes one of the user's own logs.
        server.route("chatlog/delete", call -> {
            String me = call.requireUser().get("ide").getAsString();
            String id = call.param("chatLogId");
            synchronized (chatLogs) {
                for (JsonObject log : chatLogs) {
                    if (log.get("chatLogId").getAsString().equals(id)
                            && (log.get("toHxId").getAsString().equals(me) || log.get("fromHxId").getAsString().equals(me))) {
                        chatLogs.remove(log);
                        return new JsonObject();
                    }
                }
            }
            throw new ApiServer.ApiException(ApiServer.ERROR, "消息不存在");
        });
        // The avatar shown for the system messages.
        server.route("chatlog/getSysPicUrl", call -> {
            JsonObject data = new JsonObject();
            data.addProperty("headUrl", sysPicUrl);
            return data;
        });
    }
}
