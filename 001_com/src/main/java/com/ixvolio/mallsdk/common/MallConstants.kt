package com.ixvolio.mallsdk.common

import com.ixvolio.mallsdk.common.net.HostUtils

object MallConstants {
    const val PREFERENCE_IDOLYC = "preference_idolyc"

    const val SHOP_NUM = "shop_num"


    const val HANJU_UID = "hanju_uid"

    const val SDK_TYPE = "sdk_type"


    /**
     * Built from HostUtils.H5_HOST when this object is first initialized; callers append the room
     * id.
     */
    val LIVE_ROOM_SHARE_URL = "${HostUtils.H5_HOST}/#/pages/liveBroadCastRoom/LiveBroadCastRoom?roomId="

}
