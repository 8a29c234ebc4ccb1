/*
 * One banner record; jumpObject is non-null, while image and name may be null.
 */
package com.ixvolio.mallsdk.live.model

data class LiveRoomBannerBean(
        var bannerId: Long,
        var bannerImg: String?,
        var bannerName: String?,
        var jumpObject: String,
        var jumpType: Int
)
