/* Part of the API server stand-in (see ApiServer): the account endpoints, seeded from stubs/resources/server/account.json. */
package com.zalviren.goods.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

class AccountApi {

    static void install(ApiServer server) {
        installLogin(server);
        installMine(server);
    }

    // ---- Login: account/login, account/sendVerifyCode, account/register, account/updatePwd ----

    /** The key under which a user stores the id of the QQ ("3") or WeChat ("2") account it logs in with. */
    private static String platformKey(String type) {
        return "3".equals(type) ? "qqAccount" : "wechatAccount";
    }

    /** {token, accountInfo}: a new token for the user and the user without the password ("id": the user id as text). */
    private static JsonObject loggedIn(ApiServer server, JsonObject user) {
        JsonObject info = user.deepCopy();
        info.remove("password");
        info.addProperty("id", user.get("ide").getAsString());
        JsonObject data = new JsonObject();
        data.addProperty("token", server.issueToken(user));
        data.add("accountInfo", info);
        return data;
    }

    /** A new user with the next free id and its chat password, added to the server's users. */
    private static JsonObject newUser(ApiServer server, String nickName, String headUrl) {
        synchronized (server.users) {
            int ide = 1000;
            for (JsonObject user : server.users) {
                ide = Math.max(ide, user.get("ide").getAsInt());
            }
            ide++;
            JsonObject user = new JsonObject();
            user.addProperty("ide", ide);
            user.addProperty("hxPwd", "hx" + ide);
            user.addProperty("nickName", nickName);
            user.addProperty("headUrl", headUrl);
            server.users.add(user);
            return user;
        }
    }

    private static void installLogin(ApiServer server) {
        // The last code sent to each phone, as the SMS carried it; used up by register / updatePwd.
        Map<String, String> codes = new ConcurrentHashMap<>();
        Random random = new Random();

        // type "1": {phone, password}; type "2" (WeChat unionid) / "3" (QQ openid): {account, headUrl, name}, a first
        // login making a user with no phone.
        server.route("account/login", call -> {
            String type = call.param("type");
            JsonObject user;
            if ("1".equals(type)) {
                user = server.findUser("phone", call.param("phone"));
                if (user == null) {
                    throw new ApiServer.ApiException(ApiServer.ERROR, "该手机号未注册");
                }
                if (!call.param("password").equals(user.get("password").getAsString())) {
                    throw new ApiServer.ApiException(ApiServer.ERROR, "密码错误");
                }
            } else {
                String account = call.param("account");
                if (account.isEmpty()) {
                    throw new ApiServer.ApiException(ApiServer.ERROR, "授权失败");
                }
                synchronized (server.users) {
                    user = server.findUser(platformKey(type), account);
                    if (user == null) {
                        user = newUser(server, call.param("name"), call.param("headUrl"));
                        user.addProperty(platformKey(type), account);
                    }
                }
            }
            return loggedIn(server, user);
        });

        // entrance "1" register, "3" bind phone: the phone must be free; "2" change password: it must be registered.
        server.route("account/sendVerifyCode", call -> {
            String phone = call.param("phone");
            JsonObject user = server.findUser("phone", phone);
            if ("2".equals(call.param("entrance"))) {
                if (user == null) {
                    throw new ApiServer.ApiException(ApiServer.ERROR, "该手机号未注册");
                }
            } else if (user != null) {
                throw new ApiServer.ApiException(ApiServer.ERROR, "该手机号已注册");
            }
            String code = String.format("%06d", random.nextInt(1000000));
            codes.put(phone, code);
            // The code is printed to standard output instead of being sent as an SMS.
            System.out.println("[SMS " + phone + "] 验证码 " + code);
            return new JsonObject();
        });

        // {phone, password, comfirmPwd, verifyCode}: a new user; with flag "bindPhone", the phone and password go to
        // the user userId names (or the token's user).
        server.route("account/register", call -> {
            String phone = call.param("phone");
            useCode(codes, phone, call.param("verifyCode"));
            JsonObject user;
            if ("bindPhone".equals(call.param("flag"))) {
                user = call.param("userId").isEmpty() ? call.user : server.findUser("ide", call.param("userId"));
                if (user == null) {
                    throw new ApiServer.ApiException(ApiServer.ERROR, "用户不存在");
                }
            } else {
                user = newUser(server, "用户" + phone.substring(phone.length() - 4), "");
            }
            user.addProperty("phone", phone);
            user.addProperty("password", call.param("password"));
            return loggedIn(server, user);
        });

        // {phone, newpassword, comfirmPwd, verifyCode}
        server.route("account/updatePwd", call -> {
            String phone = call.param("phone");
            useCode(codes, phone, call.param("verifyCode"));
            JsonObject user = server.findUser("phone", phone);
            if (user == null) {
                throw new ApiServer.ApiException(ApiServer.ERROR, "该手机号未注册");
            }
            user.addProperty("password", call.param("newpassword"));
            return new JsonObject();
        });
    }

    private static void useCode(Map<String, String> codes, String phone, String code) throws ApiServer.ApiException {
        if (!code.equals(codes.get(phone))) {
            throw new ApiServer.ApiException(ApiServer.ERROR, "验证码错误");
        }
        codes.remove(phone);
    }

    // ---- Mine tab: account/getAccountInfo, report/myReportInfo ----

    /** The counts of the profile; a user stored without one (e.g. just registered) has 0. */
    private static final String[] COUNTS = {"collectNumber", "attentionNumber", "publishNumber", "saleNumber",
            "buyNummber", "footPrintNummber"};

    private static void installMine(ApiServer server) {
        JsonObject seed = ApiServer.seed("account");
        String custPhone = seed.get("custPhone").getAsString();
        List<JsonObject> reports = new ArrayList<>();
        for (JsonElement report : seed.getAsJsonArray("reports")) {
            reports.add(report.getAsJsonObject());
        }

        // The logged-in user's profile (accountInfo as login gives it, without the password), the counts, whether the
        // user is a surveyor and the customer service phone.
        server.route("account/getAccountInfo", call -> {
            JsonObject info = call.requireUser().deepCopy();
            info.remove("password");
            for (String count : COUNTS) {
                if (!info.has(count)) {
                    info.addProperty(count, 0);
                }
            }
            if (!info.has("isReporter")) {
                info.addProperty("isReporter", "0");
            }
            if (!info.has("isFinishedReport")) {
                info.addProperty("isFinishedReport", "0");
            }
            info.addProperty("custPhone", custPhone);
            JsonObject data = new JsonObject();
            data.add("accountInfo", info);
            return data;
        });

        // The surveyor reports of the logged-in user, newest first: [{id, status (0 = unfinished), goodsName, time}].
        server.route("report/myReportInfo", call -> {
            String ide = call.requireUser().get("ide").getAsString();
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject report : reports) {
                if (ide.equals(report.get("reporter").getAsString())) {
                    mine.add(report);
                }
            }
            mine.sort((a, b) -> Long.compare(b.get("time").getAsLong(), a.get("time").getAsLong()));
            JsonArray data = new JsonArray();
            for (JsonObject report : mine) {
                JsonObject row = new JsonObject();
                row.add("id", report.get("id"));
                row.add("status", report.get("status"));
                row.add("goodsName", report.get("goodsName"));
                row.add("time", report.get("time"));
                data.add(row);
            }
            return data;
        });
    }
}
