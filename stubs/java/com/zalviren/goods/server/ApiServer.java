/*
 * Stand-in for the app's API server, which can't be had: a JDK HTTP server on a loopback port. It routes on the path
 * after "/api/", reads the JSON body and answers the envelope {errno, errmsg, data} (10000 = ok) that RequestModel reads.
 * State is kept in memory, seeded at start from the data files in stubs/resources/server/. Each area's endpoints are in a
 * class of their own beside this one. Files uploaded to it (the Qiniu stand-in, the IM stand-in's attachments) are stored
 * and served back by path. The app reaches it through the "goods.api" setting (see com.lzy.okgo.OkGo).
 */
package com.zalviren.goods.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class ApiServer {
    public static final int OK = 10000;
    public static final int ERROR = 10001;
    public static final int TOKEN_INVALID = 1005;

    /** One endpoint: returns the reply's data, or throws ApiException for an error reply. */
    public interface Endpoint {
        Object handle(Call call) throws ApiException;
    }

    public static class ApiException extends Exception {
        final int errno;

        public ApiException(int errno, String errmsg) {
            super(errmsg);
            this.errno = errno;
        }
    }

    /** A request to an endpoint: its JSON body and the user its token stands for (null without a known token). */
    public static class Call {
        public final JsonObject body;
        public final JsonObject user;
        /** A token was sent that the server doesn't know (expired). */
        final boolean expired;

        Call(JsonObject body, JsonObject user, boolean expired) {
            this.body = body;
            this.user = user;
            this.expired = expired;
        }

        public String param(String key) {
            JsonElement value = body.get(key);
            return value == null || value.isJsonNull() ? "" : value.getAsString();
        }

        /**
         * The logged-in user; an unknown token is an expired login (1005); a user without a phone (first QQ or WeChat
         * login) must bind one first (10006).
         */
        public JsonObject requireUser() throws ApiException {
            if (expired) {
                throw new ApiException(TOKEN_INVALID, "登录已失效，请重新登录");
            } else if (user == null) {
                throw new ApiException(401, "请先登录");
            } else if (!user.has("phone")) {
                throw new ApiException(10006, "请先绑定手机号");
            }
            return user;
        }
    }

    public final Gson gson = new Gson();
    /** Users as the app's accountInfo objects, with their password and phone. */
    public final List<JsonObject> users = new ArrayList<>();
    final Map<String, JsonObject> tokens = new ConcurrentHashMap<>();
    final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<>();
    private final HttpServer http;

    private ApiServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", this::serve);
        for (JsonElement user : seed("users").getAsJsonArray("users")) {
            users.add(user.getAsJsonObject());
        }
        UploadApi.install(this);
        AccountApi.install(this);
        GoodsApi.install(this);
        ChatApi.install(this);
        LiveApi.install(this);
    }

    /** Starts the server on the given loopback port (0: a free one), with every area's endpoints. */
    public static ApiServer start(int port) throws IOException {
        ApiServer server = new ApiServer(port);
        server.http.start();
        return server;
    }

    public String origin() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public void route(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    /** Reads stubs/resources/server/NAME.json. */
    public static JsonObject seed(String name) {
        InputStream in = ApiServer.class.getResourceAsStream("/server/" + name + ".json");
        return new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** A new token for the user, as login and register hand out. */
    public String issueToken(JsonObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user);
        return token;
    }

    public JsonObject findUser(String key, String value) {
        synchronized (users) {
            for (JsonObject user : users) {
                if (user.has(key) && value.equals(user.get(key).getAsString())) {
                    return user;
                }
            }
        }
        return null;
    }

    public byte[] file(String path) {
        return files.get(path);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] request = readAll(exchange.getRequestBody());
        try {
            int api = path.indexOf("/api/");
            if (api >= 0) {
                answer(exchange, 200, envelope(path.substring(api + 5), exchange.getRequestHeaders().getFirst("token"), request));
            } else if ("POST".equals(exchange.getRequestMethod()) && path.equals("/")) {
                UploadApi.receive(this, exchange, request);
            } else if ("POST".equals(exchange.getRequestMethod())) {
                files.put(path, request);
                answer(exchange, 200, "{}");
            } else if (files.containsKey(path)) {
                exchange.sendResponseHeaders(200, files.get(path).length);
                exchange.getResponseBody().write(files.get(path));
            } else {
                answer(exchange, 404, "{\"error\":\"not found\"}");
            }
        } finally {
            exchange.close();
        }
    }

    private String envelope(String endpointPath, String token, byte[] request) {
        JsonObject reply = new JsonObject();
        try {
            boolean tokenSent = token != null && !token.isEmpty();
            JsonObject user = tokenSent ? tokens.get(token) : null;
            Endpoint endpoint = endpoints.get(endpointPath);
            if (endpoint == null) {
                throw new ApiException(ERROR, "没有这个接口: " + endpointPath);
            }
            String text = new String(request, StandardCharsets.UTF_8).trim();
            JsonObject body = text.isEmpty() ? new JsonObject() : new JsonParser().parse(text).getAsJsonObject();
            Object data = endpoint.handle(new Call(body, user, tokenSent && user == null));
            reply.addProperty("errno", OK);
            reply.addProperty("errmsg", "");
            reply.add("data", data instanceof JsonElement ? (JsonElement) data : gson.toJsonTree(data));
        } catch (ApiException e) {
            reply.addProperty("errno", e.errno);
            reply.addProperty("errmsg", e.getMessage());
        }
        return reply.toString();
    }

    static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
