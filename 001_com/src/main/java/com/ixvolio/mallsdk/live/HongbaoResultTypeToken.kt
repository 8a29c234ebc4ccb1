/*
 * Gson type token that lets JSON be parsed into a HongbaoResult.
 */
package com.ixvolio.mallsdk.live

import com.google.gson.reflect.TypeToken
import com.ixvolio.mallsdk.live.model.HongbaoResult

internal class HongbaoResultTypeToken : TypeToken<HongbaoResult>()
