/*
 * Gson type token for RecvRoomMessageContent whose payload type is left as Any.
 */
package com.ixvolio.mallsdk.live

import com.google.gson.reflect.TypeToken
import com.ixvolio.mallsdk.live.model.RecvRoomMessageContent

internal class RecvRoomMessageContentTypeToken : TypeToken<RecvRoomMessageContent<Any>>()
