/*
 * Posts app-wide state changes on the default EventBus for logout, network, websocket and app
 * visibility. Network and websocket events are wrapped in postMainExecute, while visibility events
 * are posted directly on the calling thread.
 */
package com.ixvolio.mallsdk.service

import android.content.Context
import com.ixvolio.mallsdk.common.MallContext
import com.ixvolio.mallsdk.common.event.AppVisibleStateChangeEvent
import com.ixvolio.mallsdk.common.event.ClearBeforeLogoutEvent
import com.ixvolio.mallsdk.common.event.LogoutEvent
import com.ixvolio.mallsdk.common.event.NetStateChangeEvent
import com.ixvolio.mallsdk.common.event.WebSocketStateChangeEvent
import com.ixvolio.mallsdk.common.utils.postDelayMainExecute
import com.ixvolio.mallsdk.common.utils.postMainExecute
import org.greenrobot.eventbus.EventBus

object EventService {
    /**
     * The default context uses !!, so calling this without a context throws if MallContext has
     * none. ClearBeforeLogoutEvent is posted first; LogoutEvent follows through
     * postDelayMainExecute with 100.
     */
    fun logout(context: Context = MallContext.getContext()!!, restart: Boolean = true) {
        EventBus.getDefault().post(ClearBeforeLogoutEvent())
        postDelayMainExecute(100) {
            EventBus.getDefault().post(LogoutEvent(context, restart))
        }
    }

    fun networkDisconnect() = postMainExecute {
        EventBus.getDefault().post(NetStateChangeEvent(false))
    }

    fun networkReconnect() = postMainExecute {
        EventBus.getDefault().post(NetStateChangeEvent(true))
    }

    fun websockDisconnect() = postMainExecute {
        EventBus.getDefault().post(WebSocketStateChangeEvent(false))
    }

    fun websockReconnect() = postMainExecute {
        EventBus.getDefault().post(WebSocketStateChangeEvent(true))
    }

    fun appChangeToBackground() = EventBus.getDefault().post(AppVisibleStateChangeEvent(false))
    fun appChangeToForeground() = EventBus.getDefault().post(AppVisibleStateChangeEvent(true))

}
