/*
 * Part of the API server stand-in (see ApiServer): upload tokens (upload/getToken) and the cloud storage that the Qiniu
 * stand-in uploads to: a multipart POST to "/" with the fields token, key and file, stored under "/" + key.
 */
package com.zalviren.goods.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

class UploadApi {
    /** The domain the app builds a stored file's URL on; the app reaches it through the goods.api setting. */
    static final String DOMAIN = "http://qiniu.goods-cdn.example";
    private static final Set<String> UPLOAD_TOKENS = ConcurrentHashMap.newKeySet();

    static void install(ApiServer server) {
        server.route("upload/getToken", call -> {
            String token = "up-" + UUID.randomUUID();
            UPLOAD_TOKENS.add(token);
            JsonObject data = new JsonObject();
            data.addProperty("token", token);
            data.addProperty("qiniuPrefix", "");
            data.addProperty("qiniuDomain", DOMAIN);
            return data;
        });
    }

    static void receive(ApiServer server, HttpExchange exchange, byte[] request) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, byte[]> fields = multipart(request, type.substring(type.indexOf("boundary=") + 9));
        String token = fields.containsKey("token") ? new String(fields.get("token"), StandardCharsets.UTF_8) : "";
        // Any token ever issued passes, with no deadline and for any key, whereas a real Qiniu
        // upload token carries an expiry and can restrict the key it may store.
        if (!UPLOAD_TOKENS.contains(token) || !fields.containsKey("key") || !fields.containsKey("file")) {
            ApiServer.answer(exchange, 401, "{\"error\":\"bad token or form\"}");
            return;
        }
        String key = new String(fields.get("key"), StandardCharsets.UTF_8);
        server.files.put("/" + key, fields.get("file"));
        JsonObject reply = new JsonObject();
        reply.addProperty("key", key);
        // The hash is the plain SHA-1 of the file in lowercase hex, whereas Qiniu's own upload
        // reply gives its etag as a URL-safe Base64 string, so the two forms differ.
        reply.addProperty("hash", hash(fields.get("file")));
        ApiServer.answer(exchange, 200, reply.toString());
    }

    /** The parts of a multipart/form-data body by field name. */
    private static Map<String, byte[]> multipart(byte[] body, String boundary) {
        Map<String, byte[]> fields = new HashMap<>();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int headerEnd = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (headerEnd < 0 || name < 0 || name > headerEnd) {
                continue;
            }
            String content = part.substring(headerEnd + 4, part.length() - 2);
            fields.put(part.substring(name + 6, part.indexOf('"', name + 6)), content.getBytes(StandardCharsets.ISO_8859_1));
        }
        return fields;
    }

    private static String hash(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
