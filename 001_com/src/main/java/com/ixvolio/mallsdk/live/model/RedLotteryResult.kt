/*
 * Says whether the user joined and won, plus a winners list that may be null.
 */
package com.ixvolio.mallsdk.live.model

data class RedLotteryResult(
    var hadJoined: Boolean,
    var hadLucky: Boolean,
    var luckyUserList: List<LuckyUser>?
)
