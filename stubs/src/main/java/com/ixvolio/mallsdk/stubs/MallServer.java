/*
 * Stand-in for the mall's shop-api and live-api servers, which can't be reached from here: a small HTTP server on
 * 127.0.0.1 whose state is loaded into memory from mall-data.json. Only the endpoints the SDK's jobs call; every answer
 * is computed from that state and the request, in the envelope {code, msg, sub_code, sub_msg, data} (200 = success).
 */
package com.ixvolio.mallsdk.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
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
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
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
        replayRoutes();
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

    /**
     * The replay's endpoints, over "replays": recorded sessions of rooms that aren't live, each with its goods, the
     * moments they were shown, the chat by second, coupons, banners and the next session. The endpoints the live room
     * shares answer for a replay room and hand any other room to the handler registered before for the path. The
     * recording itself is served at its replayUrl (/media/...): silence of the session's length, as WAV.
     */
    private void replayRoutes() {
        JsonArray rooms = data.getAsJsonObject("replays").getAsJsonArray("rooms");
        // The room whose key (room_id, or a field of its recommendReplayInfo) has this value; null for none.
        BiFunction<String, String, JsonObject> room = (key, value) -> {
            for (JsonElement element : rooms) {
                JsonObject candidate = element.getAsJsonObject();
                JsonObject replay = candidate.getAsJsonObject("recommendReplayInfo");
                JsonElement field = key.equals("room_id") ? candidate.get(key) : replay.get(key);
                if (value != null && value.equals(field.getAsString())) {
                    return candidate;
                }
            }
            return null;
        };
        // One page of a list, by currentPage and pageSize (the first 100 when absent).
        BiFunction<JsonArray, Call, JsonArray> page = (list, call) -> {
            int size = Integer.parseInt(call.params.getOrDefault("pageSize", "100"));
            int from = (Integer.parseInt(call.params.getOrDefault("currentPage", "1")) - 1) * size;
            JsonArray result = new JsonArray();
            for (int i = Math.max(from, 0); i < Math.min(from + size, list.size()); i++) {
                result.add(list.get(i));
            }
            return result;
        };
        BiConsumer<String, Handler> shared = (path, handler) -> {
            Handler other = routes.get(path);
            routes.put(path, call -> {
                Reply reply = handler.handle(call);
                if (reply != null) {
                    return reply;
                }
                return other != null ? other.handle(call) : new Reply(400, "no such room", null);
            });
        };

        routes.put("/live-api/app/live/room/v1/enterReplayRoom", call -> {
            JsonObject found = room.apply("liveSessionId", call.params.get("liveSessionId"));
            if (found == null || !found.get("room_id").getAsString().equals(call.params.get("roomId"))) {
                return new Reply(400, "no such replay", null);
            }
            found.addProperty("viewsCount", found.get("viewsCount").getAsInt() + 1);
            JsonObject info = new JsonObject();
            for (String key : new String[]{"hasLiveQa", "likeNum", "live_site", "noticeMsg", "room_desc", "room_icon",
                    "room_id", "room_name", "subtitle", "viewsCount", "decalsInfoMap"}) {
                if (found.has(key)) {
                    info.add(key, found.get(key));
                }
            }
            return ok(info);
        });
        routes.put("/shop-api/app/goods/v1/playbackLiveGoods", call -> {
            JsonObject found = room.apply("streamId", call.params.get("streamId"));
            return found == null ? new Reply(400, "no such stream", null)
                    : ok(page.apply(found.getAsJsonArray("replayGoods"), call));
        });
        // The chat of the ten minutes from relativeSeconds on, by second.
        routes.put("/live-api/app/live/room/v1/listLiveSessionBarrages2", call -> {
            JsonObject found = room.apply("streamId", call.params.get("streamId"));
            if (found == null) {
                return new Reply(400, "no such stream", null);
            }
            long from = Long.parseLong(call.params.get("relativeSeconds"));
            JsonObject bySecond = new JsonObject();
            for (JsonElement element : found.getAsJsonArray("barrages")) {
                JsonObject barrage = element.getAsJsonObject();
                long second = barrage.get("second").getAsLong();
                if (second >= from && second < from + 600) {
                    if (!bySecond.has(String.valueOf(second))) {
                        bySecond.add(String.valueOf(second), new JsonArray());
                    }
                    JsonObject message = new JsonObject();
                    message.add("userId", barrage.get("userId"));
                    message.add("userNickname", barrage.get("userNickname"));
                    message.add("content", barrage.get("content"));
                    bySecond.getAsJsonArray(String.valueOf(second)).add(message);
                }
            }
            return ok(bySecond);
        });

        shared.accept("/shop-api/goods/v1/liveSessionGoods", call -> {
            JsonObject found = room.apply("liveSessionId", call.params.get("liveSessionId"));
            return found == null ? null : ok(page.apply(found.getAsJsonArray("goods"), call));
        });
        // Coupons given for following only with getFollowCoupon=true.
        shared.accept("/shop-api/app/coupon/v1/getCouponListByLiveSession", call -> {
            JsonObject found = room.apply("liveSessionId", call.params.get("liveSessionId"));
            if (found == null) {
                return null;
            }
            JsonArray coupons = new JsonArray();
            for (JsonElement coupon : found.getAsJsonArray("coupons")) {
                if (!coupon.getAsJsonObject().has("follow") || "true".equals(call.params.get("getFollowCoupon"))) {
                    coupons.add(coupon);
                }
            }
            return ok(coupons);
        });
        // The next session starts startsInMinutes from now and lasts minutes.
        shared.accept("/live-api/app/live/room/v1/nextAdvanceSessionInfo", call -> {
            JsonObject found = room.apply("room_id", call.params.get("roomId"));
            if (found == null) {
                return null;
            }
            if (!found.has("nextSession")) {
                return ok(null);
            }
            JsonObject next = found.getAsJsonObject("nextSession");
            long start = System.currentTimeMillis() + next.get("startsInMinutes").getAsLong() * 60_000;
            JsonObject session = new JsonObject();
            session.add("liveSessionId", next.get("liveSessionId"));
            session.add("roomId", found.get("room_id"));
            session.add("roomName", found.get("room_name"));
            session.add("roomIcon", found.get("room_icon"));
            session.addProperty("startTimeStamp", start);
            session.addProperty("endTimeStamp", start + next.get("minutes").getAsLong() * 60_000);
            return ok(session);
        });
        shared.accept("/shop-api/app/goods/v1/getLiveRoomBanner", call -> {
            JsonObject found = room.apply("room_id", call.params.get("liveRoomId"));
            return found == null ? null : ok(found.getAsJsonArray("banners"));
        });
        shared.accept("/live-api/app/live/room/v1/getRoomInfoByUser", call -> {
            JsonObject found = room.apply("room_id", call.params.get("roomId"));
            if (found == null) {
                return null;
            }
            if (call.user == null) {
                return new Reply(401, "not logged in", null);
            }
            JsonObject info = new JsonObject();
            info.add("roomId", found.get("room_id"));
            info.addProperty("followStatus", found.getAsJsonArray("followers").contains(call.user.get("userId")) ? 1 : 0);
            info.add("likeNum", found.get("likeNum"));
            return ok(info);
        });
        shared.accept("/live-api/app/live/room/v1/interactionByLiveRoom", call -> {
            JsonObject found = room.apply("room_id", call.params.get("roomId"));
            if (found == null) {
                return null;
            }
            found.addProperty("likeNum", found.get("likeNum").getAsInt() + Integer.parseInt(call.params.get("num")));
            return ok(null);
        });
        shared.accept("/live-api/app/live/room/v1/follow", call -> {
            JsonObject found = room.apply("room_id", call.params.get("roomId"));
            if (found == null) {
                return null;
            }
            if (call.user == null) {
                return new Reply(401, "not logged in", null);
            }
            JsonArray followers = found.getAsJsonArray("followers");
            if ("1".equals(call.params.get("status")) && !followers.contains(call.user.get("userId"))) {
                followers.add(call.user.get("userId"));
            }
            return ok(null);
        });

        // 8 kHz, 8-bit mono silence (sample 0x80) of the session's length, after the 44-byte WAV header.
        server.createContext("/media/", exchange -> {
            JsonObject found = room.apply("replayUrl", exchange.getRequestURI().getPath());
            if (found == null) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            int samples = (int) (found.getAsJsonObject("recommendReplayInfo").get("durationTime").getAsLong() * 8);
            java.nio.ByteBuffer wav = java.nio.ByteBuffer.allocate(44 + samples).order(java.nio.ByteOrder.LITTLE_ENDIAN);
            wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples)
                    .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1)
                    .putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                    .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples);
            while (wav.hasRemaining()) {
                wav.put((byte) 0x80);
            }
            exchange.getResponseHeaders().set("Content-Type", "audio/wav");
            exchange.sendResponseHeaders(200, wav.capacity());
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(wav.array());
            }
        });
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
