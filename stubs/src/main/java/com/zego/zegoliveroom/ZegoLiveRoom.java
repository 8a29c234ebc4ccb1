/*
 * Stand-in for the ZEGO LiveRoom SDK (com.zego.zegoliveroom), which no registry serves: a plain engine that lets the
 * SDK's code run. Init succeeds with whatever app id and sign it is given; room login succeeds and answers with the
 * room's one stream (stream id = room id); playing that stream reports state 0, then one quality cycle later a report
 * with frames, and draws nothing. An in-process room registry hands every message sent to a room, by an engine
 * (sendBigRoomMessage) or by the servers' stand-in (deliverRoomMessage / deliverBigRoomMessage), to the IM callback of
 * each engine logged into that room, except the sender's own; the servers' stand-in can also tell them that the
 * room's stream went or came back (deliverStreamUpdate). Every callback runs on the main thread.
 */
package com.zego.zegoliveroom;

import android.os.Handler;
import android.os.Looper;

import com.zego.zegoliveroom.callback.IZegoInitSDKCompletionCallback;
import com.zego.zegoliveroom.callback.IZegoLivePlayerCallback;
import com.zego.zegoliveroom.callback.IZegoLoginCompletionCallback;
import com.zego.zegoliveroom.callback.IZegoRoomCallback;
import com.zego.zegoliveroom.callback.im.IZegoBigRoomMessageCallback;
import com.zego.zegoliveroom.callback.im.IZegoIMCallback;
import com.zego.zegoliveroom.entity.ZegoBigRoomMessage;
import com.zego.zegoliveroom.entity.ZegoPlayStreamQuality;
import com.zego.zegoliveroom.entity.ZegoRoomMessage;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ZegoLiveRoom {

    /** Answer to a login, play or send before init, or outside the room. */
    private static final int ERROR = -1;
    /** What a playing stream reports: decoded frames per second and kbit/s. */
    private static final double PLAY_FPS = 15;
    private static final double PLAY_KBPS = 800;

    /** The engines logged into each room, by room id. */
    private static final Map<String, Set<ZegoLiveRoom>> ROOMS = new HashMap<>();

    private static String sUserId;
    private static String sUserName;
    private static long sPlayQualityMonitorCycle = 3000;
    private static long sMessageSeq;

    private boolean initialized;
    private String roomId;
    private final Set<String> playing = new HashSet<>();
    /** The view each playing stream is shown in, by stream id. */
    private final Map<String, Object> playViews = new HashMap<>();
    private IZegoLivePlayerCallback playerCallback;
    private IZegoRoomCallback roomCallback;
    private IZegoIMCallback imCallback;

    /** The user every later room login runs as; false when either part is empty. */
    public static boolean setUser(String userId, String userName) {
        if (userId == null || userId.isEmpty() || userName == null || userName.isEmpty()) {
            return false;
        }
        sUserId = userId;
        sUserName = userName;
        return true;
    }

    /** How often a playing stream reports its quality, in milliseconds. */
    public static void setPlayQualityMonitorCycle(long cycle) {
        sPlayQualityMonitorCycle = cycle;
    }

    /** Nothing is decoded here, so there is nothing to choose. */
    public static void requireHardwareDecoder(boolean require) {
    }

    /** Answers on the main thread, as the engine does: 0 once a user is set, else -1. */
    public boolean initSDK(long appId, byte[] appSign, IZegoInitSDKCompletionCallback callback) {
        final int errCode = sUserId == null ? ERROR : 0;
        initialized = errCode == 0;
        if (callback != null) {
            post(() -> callback.onInitSDK(errCode));
        }
        return true;
    }

    /** Leaves the room, if any. */
    public boolean unInitSDK() {
        logoutRoom();
        initialized = false;
        return true;
    }

    public void setZegoLivePlayerCallback(IZegoLivePlayerCallback callback) {
        playerCallback = callback;
    }

    public void setZegoRoomCallback(IZegoRoomCallback callback) {
        roomCallback = callback;
    }

    public void setZegoIMCallback(IZegoIMCallback callback) {
        imCallback = callback;
    }

    /**
     * Joins roomID (leaving the room before, if any) and answers with errorcode 0 and the room's stream, whose id is
     * the room id. Before a successful init the answer is -1 and no room is joined. false only for an empty room id.
     */
    public boolean loginRoom(String roomID, String roomName, int role, IZegoLoginCompletionCallback callback) {
        // roomName and role are ignored here. In the ZEGO SDK the role decides whether the user
        // joins as anchor or audience.
        if (roomID == null || roomID.isEmpty()) {
            return false;
        }
        final int errorcode = initialized ? 0 : ERROR;
        final ZegoStreamInfo[] streams;
        if (errorcode == 0) {
            logoutRoom();
            roomId = roomID;
            synchronized (ROOMS) {
                Set<ZegoLiveRoom> engines = ROOMS.get(roomID);
                if (engines == null) {
                    engines = new LinkedHashSet<>();
                    ROOMS.put(roomID, engines);
                }
                engines.add(this);
            }
            ZegoStreamInfo stream = new ZegoStreamInfo();
            stream.streamID = roomID;
            streams = new ZegoStreamInfo[]{stream};
        } else {
            streams = new ZegoStreamInfo[0];
        }
        if (callback != null) {
            post(() -> callback.onLoginCompletion(errorcode, streams));
        }
        return true;
    }

    /** Stops every stream it plays and leaves the room; no more messages reach it. */
    public boolean logoutRoom() {
        playing.clear();
        playViews.clear();
        if (roomId != null) {
            synchronized (ROOMS) {
                Set<ZegoLiveRoom> engines = ROOMS.get(roomId);
                if (engines != null) {
                    engines.remove(this);
                    if (engines.isEmpty()) {
                        ROOMS.remove(roomId);
                    }
                }
            }
            roomId = null;
        }
        return true;
    }

    /**
     * Plays the stream of the room it is logged into: the player callback gets state 0, and one quality cycle later
     * (unless stopped) a report with frames. Any other stream gets state -1. Nothing is drawn into the view.
     */
    public boolean startPlayingStream(final String streamID, Object view) {
        if (streamID == null || streamID.isEmpty()) {
            return false;
        }
        final int stateCode = streamID.equals(roomId) ? 0 : ERROR;
        post(() -> {
            if (playerCallback != null) {
                playerCallback.onPlayStateUpdate(stateCode, streamID);
            }
        });
        if (stateCode == 0) {
            playing.add(streamID);
            playViews.put(streamID, view);
            // Only one quality report is posted per play. The ZEGO SDK keeps reporting once every
            // cycle for as long as the stream plays.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (!playing.contains(streamID) || playerCallback == null) {
                    return;
                }
                ZegoPlayStreamQuality quality = new ZegoPlayStreamQuality();
                quality.vdjFps = PLAY_FPS;
                quality.vkbps = PLAY_KBPS;
                playerCallback.onPlayQualityUpdate(streamID, quality);
            }, sPlayQualityMonitorCycle);
        }
        return true;
    }

    public boolean stopPlayingStream(String streamID) {
        playViews.remove(streamID);
        return playing.remove(streamID);
    }

    /** Shows a playing stream in another view (nothing is drawn into it); false for a stream it doesn't play. */
    public boolean updatePlayView(String streamID, Object view) {
        if (view == null || !playing.contains(streamID)) {
            return false;
        }
        playViews.put(streamID, view);
        return true;
    }

    /** For tests: the view a playing stream is shown in; null for a stream it doesn't play. */
    public Object playView(String streamID) {
        return playViews.get(streamID);
    }

    /** How a playing stream fills its view. Nothing is drawn, so the mode is not kept. */
    public boolean setViewMode(int viewMode, String streamID) {
        return playing.contains(streamID);
    }

    /**
     * Sends a big-room message (category 1 chat, 3 likes) to the room it is logged into: every other engine there
     * gets it, and the callback gets code 0 and a message id. Outside a room the code is -1.
     */
    public boolean sendBigRoomMessage(int type, int category, String content, IZegoBigRoomMessageCallback callback) {
        // type is ignored, so the delivered message carries only the sender, category and content.
        final String room = roomId;
        final String msgId;
        if (room != null) {
            msgId = nextMessageId();
            ZegoBigRoomMessage message = bigRoomMessage(sUserId, sUserName, category, content);
            deliverExcept(room, this, engine -> engine.imCallback.onRecvBigRoomMessage(room,
                    new ZegoBigRoomMessage[]{message}));
        } else {
            msgId = null;
        }
        if (callback != null) {
            post(() -> callback.onSendBigRoomMessage(room != null ? 0 : ERROR, room, msgId));
        }
        return room != null;
    }

    /**
     * For the servers' stand-in: hands a room message (category 1 carries the live room's pushes, sent as user
     * "100100100100") to the IM callback of every engine logged into roomId, on the main thread. An engine running
     * as fromUserId never gets its own message. Returns how many engines it goes to.
     */
    public static int deliverRoomMessage(String roomId, String fromUserId, int category, String content) {
        ZegoRoomMessage message = new ZegoRoomMessage();
        message.fromUserID = fromUserId;
        message.messageCategory = category;
        message.content = content;
        return deliverFrom(roomId, fromUserId, engine -> engine.imCallback.onRecvRoomMessage(roomId,
                new ZegoRoomMessage[]{message}));
    }

    /**
     * For the servers' stand-in: hands a big-room message (category 1 chat, 3 like count) to the IM callback of every
     * engine logged into roomId, on the main thread, as deliverRoomMessage does.
     */
    public static int deliverBigRoomMessage(String roomId, String fromUserId, String fromUserName, int category,
                                            String content) {
        ZegoBigRoomMessage message = bigRoomMessage(fromUserId, fromUserName, category, content);
        return deliverFrom(roomId, fromUserId, engine -> engine.imCallback.onRecvBigRoomMessage(roomId,
                new ZegoBigRoomMessage[]{message}));
    }

    /**
     * For the servers' stand-in: the room's stream (id = room id) is added (2001) or deleted (2002, its anchor stopped
     * publishing); every engine logged into roomId hears it through its room callback, on the main thread.
     */
    public static int deliverStreamUpdate(String roomId, int type) {
        ZegoStreamInfo stream = new ZegoStreamInfo();
        stream.streamID = roomId;
        List<ZegoLiveRoom> engines = new ArrayList<>();
        synchronized (ROOMS) {
            Set<ZegoLiveRoom> inRoom = ROOMS.get(roomId);
            if (inRoom != null) {
                engines.addAll(inRoom);
            }
        }
        for (ZegoLiveRoom engine : engines) {
            post(() -> {
                if (roomId.equals(engine.roomId) && engine.roomCallback != null) {
                    engine.roomCallback.onStreamUpdated(type, new ZegoStreamInfo[]{stream}, roomId);
                }
            });
        }
        return engines.size();
    }

    private interface Delivery {
        void to(ZegoLiveRoom engine);
    }

    private static ZegoBigRoomMessage bigRoomMessage(String fromUserId, String fromUserName, int category,
                                                     String content) {
        ZegoBigRoomMessage message = new ZegoBigRoomMessage();
        message.fromUserID = fromUserId;
        message.fromUserName = fromUserName;
        message.messageCategory = category;
        message.content = content;
        return message;
    }

    /** The engines all run as the one user set by setUser, so a message from that user reaches none of them. */
    private static int deliverFrom(String roomId, String fromUserId, Delivery delivery) {
        if (fromUserId != null && fromUserId.equals(sUserId)) {
            return 0;
        }
        return deliverExcept(roomId, null, delivery);
    }

    /** Posts the delivery to each engine in the room but the sender; one that has left or has no callback is skipped. */
    private static int deliverExcept(String roomId, ZegoLiveRoom sender, Delivery delivery) {
        List<ZegoLiveRoom> engines = new ArrayList<>();
        synchronized (ROOMS) {
            Set<ZegoLiveRoom> inRoom = ROOMS.get(roomId);
            if (inRoom != null) {
                engines.addAll(inRoom);
            }
        }
        engines.remove(sender);
        for (ZegoLiveRoom engine : engines) {
            post(() -> {
                if (roomId.equals(engine.roomId) && engine.imCallback != null) {
                    delivery.to(engine);
                }
            });
        }
        return engines.size();
    }

    private static synchronized String nextMessageId() {
        return String.valueOf(++sMessageSeq);
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
