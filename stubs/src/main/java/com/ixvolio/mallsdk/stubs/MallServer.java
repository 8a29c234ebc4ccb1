/*
 * Stand-in for the mall's shop-api and live-api servers, which can't be reached from here: a small HTTP server on
 * 127.0.0.1 whose state is loaded into memory from mall-data.json. Only the endpoints the SDK's jobs call; every answer
 * is computed from that state and the request, in the envelope {code, msg, sub_code, sub_msg, data} (200 = success).
 */
package com.ixvolio.mallsdk.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class MallServer {

    /** An answer: the body code, its message and the data (null for none). */
    static final class Reply {
        final int code;
        final String msg;
        final Object data;

        Reply(int code, String msg, Object data) {
            this.code = code;
            this.msg = msg;
            this.data = data;
        }
    }

    /**
     * One request as the handlers see it: query and JSON body merged into params, the caller's user if any, and the
     * base URL it was sent to (for the page links the answers carry).
     */
    static final class Call {
        final Map<String, String> params = new HashMap<>();
        JsonObject user;
        String base;
    }

    interface Handler {
        Reply handle(Call call);
    }

    private static final int INVALID_TOKEN = 24;
    private static final int FREEZE_ACCOUNT = 22;

    private static MallServer shared;

    private final Gson gson = new Gson();
    private final JsonObject data;
    private final Map<String, JsonObject> usersByToken = new ConcurrentHashMap<>();
    private final Map<String, Handler> routes = new HashMap<>();
    private final HttpServer server;

    public MallServer(int port) throws IOException {
        try (InputStreamReader reader = new InputStreamReader(
                MallServer.class.getResourceAsStream("/mall-data.json"), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        routes.put("/shop-api/app/config/v1/getJumpConfigByType", this::getJumpConfig);
        routes.put("/shop-api/app/user/v1/getToken", this::getToken);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    /** The one server of this process, started on a free port the first time it is asked for. */
    public static synchronized MallServer shared() throws IOException {
        if (shared == null) {
            shared = new MallServer(0);
        }
        return shared;
    }

    /** The base URL the SDK's hosts point at. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static Reply ok(Object data) {
        return new Reply(200, "success", data);
    }

    /** The pages to jump to, as links on the host the request came to. */
    private Reply getJumpConfig(Call call) {
        JsonObject config = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : data.getAsJsonObject("jumpConfig").entrySet()) {
            config.addProperty(entry.getKey(), call.base + entry.getValue().getAsString());
        }
        return ok(config);
    }

    private Reply getToken(Call call) {
        for (JsonElement element : data.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            if (user.get("code").getAsString().equals(call.params.get("code"))) {
                String token = UUID.randomUUID().toString();
                usersByToken.put(token, user);
                JsonObject info = new JsonObject();
                info.add("userId", user.get("userId"));
                info.addProperty("token", token);
                info.add("nickname", user.get("nickname"));
                info.add("headimgurl", user.get("headimgurl"));
                return ok(info);
            }
        }
        return new Reply(400, "unknown user code", null);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Call call = new Call();
        call.base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    call.params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (body.startsWith("{")) {
            for (Map.Entry<String, JsonElement> entry : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                JsonElement value = entry.getValue();
                call.params.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
            }
        }
        Handler handler = routes.get(exchange.getRequestURI().getPath());
        Reply reply;
        String token = exchange.getRequestHeaders().getFirst("token");
        if (token != null && !usersByToken.containsKey(token)) {
            reply = new Reply(INVALID_TOKEN, "invalid token", null);
        } else if (token != null && usersByToken.get(token).get("frozen").getAsBoolean()) {
            reply = new Reply(FREEZE_ACCOUNT, usersByToken.get(token).get("frozenMsg").getAsString(), null);
        } else if (handler == null) {
            reply = new Reply(404, "no such endpoint", null);
        } else {
            call.user = token == null ? null : usersByToken.get(token);
            reply = handler.handle(call);
        }
        JsonObject envelope = new JsonObject();
        envelope.addProperty("code", reply.code);
        envelope.addProperty("msg", reply.msg);
        envelope.add("data", gson.toJsonTree(reply.data));
        byte[] bytes = envelope.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
