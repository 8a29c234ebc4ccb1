/*
 * Loads /mall-data.json from the test resources, picks the entry in replays.rooms whose room_id
 * matches, and maps it to RoomInfo with Gson. The relative replayUrl is made absolute on
 * MallServer's URL, and the length registered for that URL lets ShadowMediaPlayer prepare it.
 */
package com.ixvolio.mallsdk.example

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.ixvolio.mallsdk.live.model.RoomInfo
import com.ixvolio.mallsdk.stubs.MallServer
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/**
 * A replay room of the servers' stand-in's data file, as the live server hands a room that isn't live: its recording
 * on the stand-in. The host's media player (Robolectric's) is told the recording's length, as a device reads it from
 * the file.
 */
fun replayRoom(roomId: String): RoomInfo {
    val data = MallServer::class.java.getResourceAsStream("/mall-data.json")!!.reader().use {
        JsonParser.parseReader(it).asJsonObject
    }
    // first throws NoSuchElementException when no room has the id.
    val room = data["replays"].asJsonObject["rooms"].asJsonArray.map { it.asJsonObject }
        .first { it["room_id"].asString == roomId }
    val info = Gson().fromJson(room, RoomInfo::class.java)
    val replay = info.recommendReplayInfo!!
    replay.replayUrl = MallServer.shared().url() + replay.replayUrl
    ShadowMediaPlayer.addMediaInfo(
        DataSource.toDataSource(replay.replayUrl), ShadowMediaPlayer.MediaInfo(replay.durationTime.toInt(), 0)
    )
    return info
}
