package com.ixvolio.mallsdk.live

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.ixvolio.mallsdk.live.model.RoomInfo

/**
 * The live room's screen.
 */
class LivePlayActivity : AppCompatActivity() {

    companion object {
        private const val ROOM_ID = "roomId"

        fun startActivity(context: Context, roomId: String?) {
            context.startActivity(Intent(context, LivePlayActivity::class.java).putExtra(ROOM_ID, roomId))
        }

        fun startActivity(context: Context, roomInfo: RoomInfo) {
            startActivity(context, roomInfo.roomId)
        }

        /** From a non-activity context, such as the application. */
        fun startNewTaskActivity(context: Context, roomId: String?) {
            context.startActivity(Intent(context, LivePlayActivity::class.java).putExtra(ROOM_ID, roomId)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}
