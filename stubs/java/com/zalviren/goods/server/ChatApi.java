/* Part of the API server stand-in (see ApiServer): the chat endpoints, seeded from stubs/resources/server/chat.json. */
package com.zalviren.goods.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class ChatApi {

    static void install(ApiServer server) {
        JsonObject seed = ApiServer.seed("chat");
        String sysPicUrl = seed.get("sysPicUrl").getAsString();
        // Chat logs {chatLogId, fromHxId, toHxId, type, info, chatTime (ms)}; the IM id of a user is String(ide), "0" is the system.
        List<JsonObject> chatLogs = new ArrayList<>();
        for (JsonElement log : seed.getAsJsonArray("chatLogs")) {
            chatLogs.add(log.getAsJsonObject());
        }

        // The logs between the user and toHxId ("0": the system messages), newest first; none without a login.
        server.route("chatlog/detailList", call -> {
            String other = call.param("toHxId");
            String me = call.user == null ? null : call.user.get("ide").getAsString();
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

        chatScreen(server, seed, chatLogs);
    }

    // ---- The chat screen (ChatActivity2): the goods it is about, the chat records it saves, and buying / bidding. ----

    /**
     * Seed "chatGoods": {goodsInfo, jp?, depositPaid: [ide...], bids: [{uid, price}]}. jp (auction goods only) holds
     * priceStatus (1 bidding, 2 bidding ended, 4 off the shelf) and createTime; the state a user is sent is worked out
     * from what is stored: 3 off the shelf, 0 deposit not paid yet, 1 bidding, 2 bidding ended.
     */
    private static void chatScreen(ApiServer server, JsonObject seed, List<JsonObject> chatLogs) {
        Map<String, JsonObject> goods = new HashMap<>();
        for (JsonElement item : seed.getAsJsonArray("chatGoods")) {
            JsonObject copy = item.getAsJsonObject().deepCopy();
            goods.put(copy.getAsJsonObject("goodsInfo").get("id").getAsString(), copy);
        }
        // Deposit orders {orderId, uid, goodsId, payType, amount}; they stay unpaid until billing says paid.
        List<JsonObject> orders = new ArrayList<>();

        server.route("goods/detailOfChat", call -> {
            JsonObject item = goods.get(call.param("goodsId"));
            if (item == null) {
                throw new ApiServer.ApiException(ApiServer.ERROR, "商品不存在");
            }
            JsonObject data = new JsonObject();
            synchronized (item) {
                data.add("goodsInfo", item.get("goodsInfo").deepCopy());
                if (item.has("jp")) {
                    JsonObject jp = item.getAsJsonObject("jp").deepCopy();
                    jp.addProperty("state", jpState(item, call.user));
                    data.add("jp", jp);
                }
            }
            return data;
        });
        // A chat record of the user's: text, picture URL or voice URL, sent to toHxId.
        server.route("chatlog/save", call -> {
            String me = call.requireUser().get("ide").getAsString();
            String type = call.param("type");
            if (call.param("toHxId").isEmpty() || call.param("info").isEmpty()) {
                throw new ApiServer.ApiException(ApiServer.ERROR, "缺少参数toHxId或info");
            }
            if (!type.equals("txt") && !type.equals("img") && !type.equals("audio")) {
                throw new ApiServer.ApiException(ApiServer.ERROR, "聊天记录类型不正确");
            }
            JsonObject log = new JsonObject();
            log.addProperty("fromHxId", me);
            log.addProperty("toHxId", call.param("toHxId"));
            log.addProperty("type", type);
            log.addProperty("info", call.param("info"));
            log.addProperty("chatTime", System.currentTimeMillis());
            synchronized (chatLogs) {
                int last = 0;
                for (JsonObject old : chatLogs) {
                    last = Math.max(last, old.get("chatLogId").getAsInt());
                }
                log.addProperty("chatLogId", String.valueOf(last + 1));
                chatLogs.add(log);
            }
            return log;
        });
        // A bid on an auction goods: deposit paid, still bidding, and above the highest bid (or the batch fee).
        server.route("jp/commitJpPrcie", call -> {
            JsonObject user = call.requireUser();
            JsonObject item = auctionGoods(goods, call.param("goodsId"));
            BigDecimal price;
            try {
                price = new BigDecimal(call.param("price"));
            } catch (NumberFormatException e) {
                throw new ApiServer.ApiException(ApiServer.ERROR, "出价金额不正确");
            }
            synchronized (item) {
                int state = jpState(item, user);
                if (state == 0) {
                    throw new ApiServer.ApiException(ApiServer.ERROR, "请先支付竞拍押金");
                } else if (state == 2) {
                    throw new ApiServer.ApiException(ApiServer.ERROR, "竞拍已结束");
                }
                BigDecimal highest = new BigDecimal(item.getAsJsonObject("goodsInfo").get("batchfee").getAsString());
                for (JsonElement bid : item.getAsJsonArray("bids")) {
                    highest = highest.max(bid.getAsJsonObject().get("price").getAsBigDecimal());
                }
                if (price.compareTo(highest) <= 0) {
                    throw new ApiServer.ApiException(ApiServer.ERROR, "出价需高于当前最高价¥" + highest.toPlainString());
                }
                JsonObject bid = new JsonObject();
                bid.addProperty("uid", user.get("ide").getAsString());
                bid.addProperty("price", price);
                item.getAsJsonArray("bids").add(bid);
                return bid;
            }
        });
        // The auction deposit: 10007 when the user has paid it already; else an unpaid order for payType to pay.
        server.route("pay/payJpYj", call -> {
            JsonObject user = call.requireUser();
            JsonObject item = auctionGoods(goods, call.param("goodsId"));
            String payType = call.param("payType");
            synchronized (item) {
                if (jpState(item, user) != 0) {
                    throw new ApiServer.ApiException(10007, "您已支付过该商品的竞拍押金");
                }
            }
            if (!payType.equals("alipay") && !payType.equals("wechat")) {
                throw new ApiServer.ApiException(ApiServer.ERROR, "请选择支付方式");
            }
            JsonObject order = new JsonObject();
            String orderId = "YJ" + System.currentTimeMillis() + orders.size();
            String amount = item.getAsJsonObject("goodsInfo").get("batchfee").getAsString();
            order.addProperty("orderId", orderId);
            order.addProperty("uid", user.get("ide").getAsString());
            order.addProperty("goodsId", call.param("goodsId"));
            order.addProperty("payType", payType);
            order.addProperty("amount", amount);
            synchronized (orders) {
                orders.add(order);
            }
            JsonObject data = new JsonObject();
            data.addProperty("orderId", orderId);
            if (payType.equals("alipay")) {
                // This Alipay order string holds only unsigned out_trade_no, total_amount and
                // subject. The order string that Alipay's app payment takes puts those three
                // inside biz_content. It also carries app_id, method and a sign made with the
                // merchant's private key.
                data.addProperty("orderInfo", "out_trade_no=" + orderId + "&total_amount=" + amount + "&subject=竞拍押金");
            } else {
                // Here appid and partnerid are fixed strings, prepayid is the local orderId, and
                // the sign is only the hex of Java's String.hashCode of orderId plus amount.
                // WeChat Pay's app payment instead needs the merchant's real app and merchant ids
                // and a prepay id issued by WeChat. Its sign is made with the merchant key (MD5 or
                // HMAC-SHA256) over the sorted fields.
                JsonObject wx = new JsonObject();
                wx.addProperty("appid", "wx-goods-app");
                wx.addProperty("partnerid", "goods-merchant");
                wx.addProperty("prepayid", orderId);
                wx.addProperty("noncestr", UUID.randomUUID().toString().replace("-", ""));
                wx.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                wx.addProperty("package", "Sign=WXPay");
                wx.addProperty("sign", Integer.toHexString((orderId + amount).hashCode()));
                data.add("orderInfo", wx);
            }
            return data;
        });
    }

    private static JsonObject auctionGoods(Map<String, JsonObject> goods, String goodsId) throws ApiServer.ApiException {
        JsonObject item = goods.get(goodsId);
        if (item == null || !item.has("jp")) {
            throw new ApiServer.ApiException(ApiServer.ERROR, "该商品不能竞拍");
        }
        if (item.getAsJsonObject("jp").get("priceStatus").getAsInt() == 4) {
            throw new ApiServer.ApiException(ApiServer.ERROR, "当前商品已经下架");
        }
        return item;
    }

    private static int jpState(JsonObject item, JsonObject user) {
        int priceStatus = item.getAsJsonObject("jp").get("priceStatus").getAsInt();
        if (priceStatus == 4) {
            return 3;
        }
        boolean paid = false;
        for (JsonElement ide : item.getAsJsonArray("depositPaid")) {
            paid |= user != null && ide.getAsString().equals(user.get("ide").getAsString());
        }
        return !paid ? 0 : priceStatus == 2 ? 2 : 1;
    }
}
