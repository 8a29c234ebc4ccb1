/*
 * Gson type token that lets JSON be parsed into a LotteryInfo.
 */
package com.ixvolio.mallsdk.live

import com.google.gson.reflect.TypeToken
import com.ixvolio.mallsdk.live.model.LotteryInfo

internal class LotteryInfoTypeToken1 : TypeToken<LotteryInfo>()
