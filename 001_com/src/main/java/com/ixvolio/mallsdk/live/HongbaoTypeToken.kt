/*
 * Gson type token that lets JSON be parsed into a HongbaoInfo.
 */
package com.ixvolio.mallsdk.live

import com.google.gson.reflect.TypeToken
import com.ixvolio.mallsdk.live.model.HongbaoInfo

internal class HongbaoTypeToken : TypeToken<HongbaoInfo>()
