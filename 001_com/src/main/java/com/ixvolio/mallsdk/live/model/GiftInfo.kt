/*
 * Gift display data: nullable name and image, plus a price.
 */
package com.ixvolio.mallsdk.live.model

data class GiftInfo(
    var giftName: String?,
    var giftImg: String?,
    var price: Double
)
