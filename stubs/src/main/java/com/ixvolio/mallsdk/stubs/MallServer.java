/*
 * Stand-in for the mall's shop-api and live-api servers, which can't be reached from here: a small HTTP server on
 * 127.0.0.1 whose state is loaded into memory from mall-data.json. Only the endpoints the SDK's jobs call; every answer
 * is computed from that state and the request, in the envelope {code, msg, data} (200 = success;
 * 0 on the older live API, /live-api/live/...). What a live room's viewers see of a request (an entry, a follow, a
 * barrage) is pushed to them through the ZEGO stand-in, as the live-api's system user does.
 */
package com.ixvolio.mallsdk.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zego.zegoliveroom.ZegoLiveRoom;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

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

    /** The live-api's system user, the sender of the live rooms' pushes. */
    private static final String SYSTEM_USER = "100100100100";
    /** Push statuses (the content's status) that follow from requests or change the room. */
    private static final int ENTER_ROOM = 1;
    private static final int OPEN_LIVE = 3;
    private static final int CLOSE_LIVE = 4;
    private static final int GOODS_EXPLAIN = 6;
    private static final int GRASS_CHANGE = 10;
    private static final int FOLLOW = 13;
    /** Big-room message category of a chat line. */
    private static final int CHAT = 1;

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
        liveRoutes();
        leaveRoutes();
        lotteryRoutes();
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
        draws.shutdownNow();
    }

    private static Reply ok(Object data) {
        return new Reply(200, "success", data);
    }

    /** Success on the older live API (/live-api/live/...), whose client reads 0 as success. */
    private static Reply okV1(Object data) {
        return new Reply(0, "success", data);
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
     * What the anchor's side does to a live room, for tests and runs in the anchor's place: pushes status with
     * extendJson (a JSON value, or null) to the room's viewers, from the anchor's uid. A close (4) ends the room's live,
     * an open (3) starts it again, and a new strategy text (10) becomes its description, for later entries too; a red
     * packet (5), a lottery (14) and a lottery's cancel (15) as redPacketPushed says.
     */
    public synchronized void anchorPush(String roomId, int status, String extendJson) {
        JsonObject room = liveRoom(roomId);
        JsonElement extend = extendJson == null ? JsonNull.INSTANCE : JsonParser.parseString(extendJson);
        if (status == CLOSE_LIVE) {
            room.addProperty("status", 0);
        } else if (status == OPEN_LIVE) {
            room.addProperty("status", 1);
        } else if (status == GRASS_CHANGE) {
            room.addProperty("room_desc", extend.getAsString());
        }
        redPacketPushed(room, status, extend);
        push(roomId, status, room.get("uid").getAsLong(), extend);
    }

    /**
     * What the anchor's side does to explain a goods of the live room's session: it becomes the one explained
     * (liveStatus 3), the one explained before goes back on the shelf (2), and the viewers are told (GOODS_EXPLAIN).
     */
    public synchronized void anchorExplains(String roomId, long goodsId) {
        JsonObject room = liveRoom(roomId);
        for (JsonElement element : room.getAsJsonObject("session").getAsJsonArray("goods")) {
            JsonObject goods = element.getAsJsonObject();
            if (goods.get("goodsId").getAsLong() == goodsId) {
                goods.addProperty("liveStatus", 3);
            } else if (goods.get("liveStatus").getAsInt() == 3) {
                goods.addProperty("liveStatus", 2);
            }
        }
        push(roomId, GOODS_EXPLAIN, room.get("uid").getAsLong(), JsonNull.INSTANCE);
    }

    /** A copy of a live room's state (likes, followers, online count...), for tests. */
    public synchronized JsonObject roomState(String roomId) {
        return liveRoom(roomId).deepCopy();
    }

    /** A push as the live room reads it: a room message of category 1 from the system user, {status, uid, extend}. */
    private static void push(String roomId, int status, long uid, JsonElement extend) {
        JsonObject content = new JsonObject();
        content.addProperty("status", status);
        content.addProperty("uid", uid);
        content.add("extend", extend);
        ZegoLiveRoom.deliverRoomMessage(roomId, SYSTEM_USER, 1, content.toString());
    }

    /** The live room with this id; null for none. */
    private JsonObject liveRoom(String roomId) {
        for (JsonElement element : data.getAsJsonObject("live").getAsJsonArray("rooms")) {
            if (element.getAsJsonObject().get("room_id").getAsString().equals(roomId)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** The live room's session with this id (its goods and coupons); null for none. */
    private JsonObject liveSession(String liveSessionId) {
        for (JsonElement element : data.getAsJsonObject("live").getAsJsonArray("rooms")) {
            JsonObject session = element.getAsJsonObject().getAsJsonObject("session");
            if (session.get("liveSessionId").getAsString().equals(liveSessionId)) {
                return session;
            }
        }
        return null;
    }

    /** A session as the live room reads it (SessionInfo), with its room's name and icon; start in ms. */
    private static JsonObject sessionInfo(JsonObject room, JsonObject session, long start) {
        JsonObject info = new JsonObject();
        info.add("liveSessionId", session.get("liveSessionId"));
        info.add("roomId", room.get("room_id"));
        info.add("roomName", room.get("room_name"));
        info.add("roomIcon", room.get("room_icon"));
        info.addProperty("startTimeStamp", start);
        info.addProperty("endTimeStamp", start + session.get("minutes").getAsLong() * 60_000);
        return info;
    }

    /** The room as its entry answers it (RoomInfo): the current session (started minutes ago) as a JSON string. */
    private static JsonObject roomInfo(JsonObject room) {
        JsonObject info = new JsonObject();
        for (String key : new String[]{"uid", "subtitle", "room_id", "room_name", "room_desc", "room_icon",
                "online_count", "status", "decalsInfoMap", "live_site", "likeNum", "noticeMsg", "hasLiveQa"}) {
            if (room.has(key)) {
                info.add(key, room.get(key));
            }
        }
        JsonObject session = room.getAsJsonObject("session");
        long start = System.currentTimeMillis() - session.get("startedMinutesAgo").getAsLong() * 60_000;
        info.addProperty("sessionInfo", sessionInfo(room, session, start).toString());
        return info;
    }

    /** A viewer enters: a live room counts them and tells its viewers (ENTER_ROOM with the nickname). */
    private static JsonObject enter(JsonObject room, long uid, String nickname) {
        if (room.get("status").getAsInt() == 1) {
            room.addProperty("online_count", room.get("online_count").getAsInt() + 1);
            push(room.get("room_id").getAsString(), ENTER_ROOM, uid, new JsonPrimitive(nickname));
        }
        return roomInfo(room);
    }

    private static boolean follows(JsonObject room, JsonObject user) {
        return room.getAsJsonArray("followers").contains(user.get("userId"));
    }

    /**
     * The live rooms' endpoints, over "live": rooms with their anchors, current session (goods, coupons), next session,
     * banners, stickers, notice and quick replies. Registered before the replay's, which hand them rooms they don't
     * know. A room that isn't here answers 404.
     */
    private void liveRoutes() {
        Reply noRoom = new Reply(404, "no such room", null);
        Reply notLoggedIn = new Reply(401, "not logged in", null);

        // The older live API: the viewer's account enters (a form, X-App-Token).
        routes.put("/live-api/live/room/entering", call -> {
            JsonObject room = liveRoom(call.params.get("room_id"));
            if (room == null) {
                return noRoom;
            }
            if (call.user == null) {
                return notLoggedIn;
            }
            return okV1(enter(room, call.user.get("userId").getAsLong(), call.user.get("nickname").getAsString()));
        });
        // A tourist enters under the ZEGO identity it runs as ("0000" and digits).
        routes.put("/live-api/live/room/v2/room/entering", call -> {
            JsonObject room = liveRoom(call.params.get("roomId"));
            if (room == null) {
                return noRoom;
            }
            long uid;
            try {
                uid = Long.parseLong(call.params.get("anonymousUid"));
            } catch (NumberFormatException e) {
                return new Reply(400, "anonymousUid must be digits", null);
            }
            return ok(enter(room, uid, call.params.get("anonymousName")));
        });
        routes.put("/live-api/app/live/room/v1/getRoomInfoByUser", call -> {
            JsonObject room = liveRoom(call.params.get("roomId"));
            if (room == null) {
                return noRoom;
            }
            if (call.user == null) {
                return notLoggedIn;
            }
            JsonObject info = new JsonObject();
            info.add("roomId", room.get("room_id"));
            info.addProperty("followStatus", follows(room, call.user) ? 1 : 0);
            info.add("likeNum", room.get("likeNum"));
            return ok(info);
        });
        // status 1 follows, 0 unfollows; a new follower is told to the room (FOLLOW with the nickname).
        routes.put("/live-api/app/live/room/v1/follow", call -> {
            JsonObject room = liveRoom(call.params.get("roomId"));
            if (room == null) {
                return noRoom;
            }
            if (call.user == null) {
                return notLoggedIn;
            }
            JsonArray followers = room.getAsJsonArray("followers");
            boolean follows = follows(room, call.user);
            if ("1".equals(call.params.get("status")) && !follows) {
                followers.add(call.user.get("userId"));
                push(room.get("room_id").getAsString(), FOLLOW, call.user.get("userId").getAsLong(),
                        call.user.get("nickname"));
            } else if ("0".equals(call.params.get("status")) && follows) {
                followers.remove(call.user.get("userId"));
            }
            return ok(null);
        });
        // A barrage becomes a chat line for the room, from its sender (whose own engine doesn't get it back).
        routes.put("/live-api/app/live/room/v1/sendBarrage", call -> {
            JsonObject room = liveRoom(call.params.get("roomId"));
            if (room == null) {
                return noRoom;
            }
            if (call.user == null) {
                return notLoggedIn;
            }
            String msg = call.params.get("msg");
            if (msg == null || msg.trim().isEmpty()) {
                return new Reply(400, "empty barrage", null);
            }
            ZegoLiveRoom.deliverBigRoomMessage(room.get("room_id").getAsString(),
                    call.user.get("userId").getAsString(), call.user.get("nickname").getAsString(), CHAT, msg);
            return ok(null);
        });
        // type 1: num likes are added to the room's total.
        routes.put("/live-api/app/live/room/v1/interactionByLiveRoom", call -> {
            JsonObject room = liveRoom(call.params.get("roomId"));
            if (room == null) {
                return noRoom;
            }
            if (!"1".equals(call.params.get("type"))) {
                return new Reply(400, "unknown interaction type", null);
            }
            room.addProperty("likeNum", room.get("likeNum").getAsInt() + Integer.parseInt(call.params.get("num")));
            return ok(null);
        });
        routes.put("/live-api/app/live/room/v1/swiftMsgList", call -> {
            JsonObject room = liveRoom(call.params.get("roomId"));
            if (room == null) {
                return noRoom;
            }
            JsonArray list = new JsonArray();
            for (JsonElement msg : room.getAsJsonArray("swiftMsgs")) {
                JsonObject bean = new JsonObject();
                bean.add("msg", msg);
                list.add(bean);
            }
            return ok(list);
        });
        routes.put("/live-api/app/live/room/v1/anchorList", call -> {
            JsonObject room = liveRoom(call.params.get("roomId"));
            return room == null ? noRoom : ok(room.get("anchors"));
        });
        // The next session starts startsInMinutes after the data was loaded and lasts minutes.
        routes.put("/live-api/app/live/room/v1/nextAdvanceSessionInfo", call -> {
            JsonObject room = liveRoom(call.params.get("roomId"));
            if (room == null) {
                return noRoom;
            }
            if (!room.has("nextSession")) {
                return ok(null);
            }
            JsonObject next = room.getAsJsonObject("nextSession");
            return ok(sessionInfo(room, next,
                    loadedAt + next.get("startsInMinutes").getAsLong() * 60_000));
        });
        routes.put("/shop-api/app/coupon/v1/getCouponListByLiveSession", call -> {
            JsonObject session = liveSession(call.params.get("liveSessionId"));
            return session == null ? noRoom : ok(session.get("coupons"));
        });
        // Banner links that are paths go to the host the request came to.
        routes.put("/shop-api/app/goods/v1/getLiveRoomBanner", call -> {
            JsonObject room = liveRoom(call.params.get("liveRoomId"));
            if (room == null) {
                return noRoom;
            }
            JsonArray list = new JsonArray();
            for (JsonElement element : room.getAsJsonArray("banners")) {
                JsonObject banner = element.getAsJsonObject().deepCopy();
                String jump = banner.get("jumpObject").getAsString();
                if (jump.startsWith("/")) {
                    banner.addProperty("jumpObject", call.base + jump);
                }
                list.add(banner);
            }
            return ok(list);
        });
        // A session's goods, live or closed.
        Handler sessionGoods = call -> {
            JsonObject session = liveSession(call.params.get("liveSessionId"));
            return session == null ? noRoom : ok(session.get("goods"));
        };
        routes.put("/shop-api/goods/v1/liveSessionGoods", sessionGoods);
        routes.put("/shop-api/goods/v1/closedRoomGoods", sessionGoods);
        // The goods being explained (liveStatus 3), if any.
        routes.put("/shop-api/app/goods/v1/liveSessionActiveGoods", call -> {
            JsonObject session = liveSession(call.params.get("liveSessionId"));
            if (session == null) {
                return noRoom;
            }
            for (JsonElement goods : session.getAsJsonArray("goods")) {
                if (goods.getAsJsonObject().get("liveStatus").getAsInt() == 3) {
                    return ok(goods);
                }
            }
            return ok(null);
        });
    }

    /** Stream update type of a deleted stream. */
    private static final int STREAM_DELETED = 2002;

    /** When the data was loaded: the next sessions' times count from it, so they stay the same for every request. */
    private final long loadedAt = System.currentTimeMillis();

    /**
     * What the anchor's side does when its stream stops without closing the live (the app stops publishing): the
     * room's viewers' engines are told the stream is gone. The room stays live for later entries.
     */
    public void anchorStopsStream(String roomId) {
        ZegoLiveRoom.deliverStreamUpdate(roomId, STREAM_DELETED);
    }

    /** Whether the user is one of the room's anchors. */
    private static boolean isAnchor(JsonObject room, JsonObject user) {
        for (JsonElement anchor : room.getAsJsonArray("anchors")) {
            if (anchor.getAsJsonObject().get("userId").getAsString().equals(user.get("userId").getAsString())) {
                return true;
            }
        }
        return false;
    }

    /** The room's black list ("blacklist", made when first needed) without the one-hour entries that have run out. */
    private static JsonArray blacklist(JsonObject room) {
        if (!room.has("blacklist")) {
            room.add("blacklist", new JsonArray());
        }
        JsonArray list = room.getAsJsonArray("blacklist");
        long now = System.currentTimeMillis();
        for (int i = list.size() - 1; i >= 0; i--) {
            JsonObject black = list.get(i).getAsJsonObject();
            if (black.get("blackType").getAsInt() == 2 && black.get("unblackTimestamp").getAsLong() <= now) {
                list.remove(i);
            }
        }
        return list;
    }

    /** The entry of the user (by userId) in the room's black list; null for none. */
    private static JsonObject blackEntry(JsonObject room, String userId) {
        for (JsonElement element : blacklist(room)) {
            if (element.getAsJsonObject().get("userId").getAsString().equals(userId)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** Push statuses of the red packets and lotteries. */
    private static final int HONGBAO = 5;
    private static final int LOTTERY = 14;
    private static final int LOTTERY_CANCEL = 15;
    private static final int HONGBAO_RESULT = 16;

    /** Runs the draws at their times; a daemon thread, so it keeps no process alive. */
    private final ScheduledExecutorService draws = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "MallServer-draws");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * The anchor's red packet (5, HongbaoInfo with its id) or lottery (14, LotteryInfo with its redPacketId) joins the
     * room's "redPackets" by id: {lottery, info, joined: a user id per join, over}. It is drawn at the extend's
     * lotteryTimestamp (ms; without one, never) for its amount of winners (1 if absent), both as the anchor's red
     * packet (RedPacketsInfo) carries them. A cancel (15) ends a lottery undrawn.
     */
    private void redPacketPushed(JsonObject room, int status, JsonElement extend) {
        if (status != HONGBAO && status != LOTTERY && status != LOTTERY_CANCEL) {
            return;
        }
        JsonObject info = extend.getAsJsonObject();
        String id = info.get(status == HONGBAO ? "id" : "redPacketId").getAsString();
        if (!room.has("redPackets")) {
            room.add("redPackets", new JsonObject());
        }
        JsonObject packets = room.getAsJsonObject("redPackets");
        if (status == LOTTERY_CANCEL) {
            if (packets.has(id)) {
                packets.getAsJsonObject(id).addProperty("over", true);
            }
            return;
        }
        JsonObject packet = new JsonObject();
        packet.addProperty("lottery", status == LOTTERY);
        packet.add("info", info);
        packet.add("joined", new JsonArray());
        packet.addProperty("over", false);
        packets.add(id, packet);
        if (info.has("lotteryTimestamp")) {
            String roomId = room.get("room_id").getAsString();
            long delay = Math.max(0, info.get("lotteryTimestamp").getAsLong() - System.currentTimeMillis());
            draws.schedule(() -> draw(roomId, packet), delay, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * The draw: a red packet goes to its first amount grabbers, a lottery to amount of the joined drawn at random, each
     * join one chance (a share after joining adds one). The room is told the winners' nicknames (HONGBAO_RESULT, its
     * hadLucky false: each viewer asks redLotteryResult for its own).
     */
    private synchronized void draw(String roomId, JsonObject packet) {
        if (packet.get("over").getAsBoolean()) {
            return;
        }
        packet.addProperty("over", true);
        JsonObject info = packet.getAsJsonObject("info");
        boolean lottery = packet.get("lottery").getAsBoolean();
        int amount = info.has("amount") ? info.get("amount").getAsInt() : 1;
        List<JsonElement> chances = new ArrayList<>();
        packet.getAsJsonArray("joined").forEach(chances::add);
        if (lottery) {
            Collections.shuffle(chances);
        }
        JsonArray winners = new JsonArray();
        JsonArray luckyNicks = new JsonArray();
        for (JsonElement userId : chances) {
            if (winners.size() < amount && !winners.contains(userId)) {
                winners.add(userId);
                luckyNicks.add(userById(userId).get("nickname"));
            }
        }
        packet.add("winners", winners);

        JsonObject result = new JsonObject();
        result.addProperty("red_id", info.get(lottery ? "redPacketId" : "id").getAsLong());
        result.addProperty("redType", lottery ? info.get("redType").getAsInt() : 1);
        result.add("category", info.get("category"));
        result.add("redName", info.get("name"));
        result.add("couponInfo", info.get("couponInfo"));
        if (info.has("giftInfo")) {
            result.add("giftInfo", info.get("giftInfo"));
        } else if (lottery) {
            // A lottery names its gift in its own fields.
            JsonObject gift = new JsonObject();
            gift.add("giftName", info.get("name"));
            gift.add("giftImg", info.get("giftImg"));
            gift.add("price", info.get("price"));
            result.add("giftInfo", gift);
        }
        result.addProperty("hadLucky", false);
        result.add("luckyNicks", luckyNicks);
        push(roomId, HONGBAO_RESULT, liveRoom(roomId).get("uid").getAsLong(), result);
    }

    private JsonObject userById(JsonElement userId) {
        for (JsonElement element : data.getAsJsonArray("users")) {
            if (element.getAsJsonObject().get("userId").equals(userId)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * The anchor's black list of a live room (only the room's anchors may read or change it): type 1 keeps a chatter
     * out for good, type 2 for an hour; a chatter on it can't send barrages.
     */
    private void leaveRoutes() {
        Reply noRoom = new Reply(404, "no such room", null);
        Reply notAnchor = new Reply(403, "not an anchor of this room", null);

        routes.put("/live-api/anchor/barrage/v1/currentBlacklist", call -> {
            JsonObject room = liveRoom(call.params.get("roomId"));
            if (room == null) {
                return noRoom;
            }
            return call.user == null || !isAnchor(room, call.user) ? notAnchor : ok(blacklist(room));
        });
        routes.put("/live-api/anchor/barrage/v1/addBlacklist", call -> {
            JsonObject room = liveRoom(call.params.get("roomId"));
            if (room == null) {
                return noRoom;
            }
            if (call.user == null || !isAnchor(room, call.user)) {
                return notAnchor;
            }
            String type = call.params.get("type");
            if (!"1".equals(type) && !"2".equals(type)) {
                return new Reply(400, "unknown black type", null);
            }
            String userId = call.params.get("userId");
            JsonObject black = blackEntry(room, userId);
            if (black == null) {
                black = new JsonObject();
                black.addProperty("roomId", room.get("room_id").getAsString());
                black.addProperty("userId", userId);
                for (JsonElement user : data.getAsJsonArray("users")) {
                    if (user.getAsJsonObject().get("userId").getAsString().equals(userId)) {
                        black.add("userNickname", user.getAsJsonObject().get("nickname"));
                    }
                }
                blacklist(room).add(black);
            }
            black.addProperty("blackType", Integer.parseInt(type));
            black.addProperty("unblackTimestamp", "2".equals(type) ? System.currentTimeMillis() + 3_600_000 : 0);
            return ok(null);
        });
        routes.put("/live-api/anchor/barrage/v1/unblack", call -> {
            JsonObject room = liveRoom(call.params.get("roomId"));
            if (room == null) {
                return noRoom;
            }
            if (call.user == null || !isAnchor(room, call.user)) {
                return notAnchor;
            }
            blacklist(room).remove(blackEntry(room, call.params.get("userId")));
            return ok(null);
        });
        // A chatter on the room's black list is refused.
        Handler sendBarrage = routes.get("/live-api/app/live/room/v1/sendBarrage");
        routes.put("/live-api/app/live/room/v1/sendBarrage", call -> {
            JsonObject room = liveRoom(call.params.get("roomId"));
            if (room != null && call.user != null && blackEntry(room, call.user.get("userId").getAsString()) != null) {
                return new Reply(403, "你已被主播禁言", null);
            }
            return sendBarrage.handle(call);
        });
    }

    /** The red packet or lottery with this id in any live room; null for none. */
    private JsonObject redPacket(String id) {
        for (JsonElement element : data.getAsJsonObject("live").getAsJsonArray("rooms")) {
            JsonObject packets = element.getAsJsonObject().getAsJsonObject("redPackets");
            if (id != null && packets != null && packets.has(id)) {
                return packets.getAsJsonObject(id);
            }
        }
        return null;
    }

    /**
     * The lottery and red packet endpoints, over the rooms' "redPackets" that the anchor's pushes start.
     */
    private void lotteryRoutes() {
        // The room's running lottery (the latest not drawn or cancelled) as the caller sees it.
        routes.put("/live-api/app/live/room/v1/getOnTimeRedPacketByRoom", call -> {
            JsonObject room = liveRoom(call.params.get("roomId"));
            if (room == null) {
                return new Reply(404, "no such room", null);
            }
            JsonObject running = null;
            if (room.has("redPackets")) {
                for (Map.Entry<String, JsonElement> entry : room.getAsJsonObject("redPackets").entrySet()) {
                    JsonObject packet = entry.getValue().getAsJsonObject();
                    if (packet.get("lottery").getAsBoolean() && !packet.get("over").getAsBoolean()) {
                        running = packet;
                    }
                }
            }
            if (running == null) {
                return ok(null);
            }
            JsonArray joined = running.getAsJsonArray("joined");
            Set<JsonElement> users = new HashSet<>();
            joined.forEach(users::add);
            JsonObject info = running.getAsJsonObject("info").deepCopy();
            info.addProperty("joinedUserCount", String.valueOf(users.size()));
            info.addProperty("hadJoined", call.user != null && joined.contains(call.user.get("userId")));
            return ok(info);
        });
        // A grab joins the caller to the red packet or lottery, once more for each share.
        routes.put("/live-api/app/live/room/v1/grabRedPackets", call -> {
            if (call.user == null) {
                return new Reply(401, "not logged in", null);
            }
            JsonObject packet = redPacket(call.params.get("id"));
            if (packet == null) {
                return new Reply(400, "no such red packet", null);
            }
            if (packet.get("over").getAsBoolean()) {
                return new Reply(400, "the red packet is over", null);
            }
            packet.getAsJsonArray("joined").add(call.user.get("userId"));
            return ok(null);
        });
        // The caller's part in a drawn red packet or lottery, and its winners.
        routes.put("/live-api/app/live/room/v1/redLotteryResult", call -> {
            JsonObject packet = redPacket(call.params.get("redId"));
            if (packet == null) {
                return new Reply(400, "no such red packet", null);
            }
            JsonArray winners = packet.has("winners") ? packet.getAsJsonArray("winners") : new JsonArray();
            JsonElement userId = call.user == null ? null : call.user.get("userId");
            JsonArray luckyUserList = new JsonArray();
            for (JsonElement winner : winners) {
                JsonObject lucky = new JsonObject();
                lucky.add("userId", winner);
                lucky.add("nickName", userById(winner).get("nickname"));
                luckyUserList.add(lucky);
            }
            JsonObject result = new JsonObject();
            result.addProperty("hadJoined", userId != null && packet.getAsJsonArray("joined").contains(userId));
            result.addProperty("hadLucky", userId != null && winners.contains(userId));
            result.add("luckyUserList", luckyUserList);
            return ok(result);
        });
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
        // The next session starts startsInMinutes after the data was loaded and lasts minutes.
        shared.accept("/live-api/app/live/room/v1/nextAdvanceSessionInfo", call -> {
            JsonObject found = room.apply("room_id", call.params.get("roomId"));
            if (found == null) {
                return null;
            }
            if (!found.has("nextSession")) {
                return ok(null);
            }
            JsonObject next = found.getAsJsonObject("nextSession");
            long start = loadedAt + next.get("startsInMinutes").getAsLong() * 60_000;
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
            if (!"1".equals(call.params.get("type"))) {
                return new Reply(400, "unknown interaction type", null);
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
            } else if ("0".equals(call.params.get("status"))) {
                followers.remove(call.user.get("userId"));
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

    /** Adds the pairs of a query string or form body (a=1&b=2) to the params. */
    private static void putPairs(Call call, String pairs) throws IOException {
        if (pairs == null || pairs.isEmpty()) {
            return;
        }
        for (String pair : pairs.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                call.params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        Call call = new Call();
        call.base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        putPairs(call, exchange.getRequestURI().getRawQuery());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (body.startsWith("{")) {
            for (Map.Entry<String, JsonElement> entry : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                JsonElement value = entry.getValue();
                call.params.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
            }
        } else {
            // The older live API posts forms.
            putPairs(call, body);
        }
        Handler handler = routes.get(exchange.getRequestURI().getPath());
        Reply reply;
        // The older live API sends its token as X-App-Token.
        String token = exchange.getRequestHeaders().getFirst("token");
        if (token == null) {
            token = exchange.getRequestHeaders().getFirst("X-App-Token");
        }
        if (token != null && !usersByToken.containsKey(token)) {
            reply = new Reply(INVALID_TOKEN, "invalid token", null);
        } else if (token != null && usersByToken.get(token).get("frozen").getAsBoolean()) {
            reply = new Reply(FREEZE_ACCOUNT, usersByToken.get(token).get("frozenMsg").getAsString(), null);
        } else if (handler == null) {
            reply = new Reply(404, "no such endpoint", null);
        } else {
            call.user = token == null ? null : usersByToken.get(token);
            // The anchor's pushes change the rooms from other threads.
            synchronized (this) {
                reply = handler.handle(call);
            }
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
