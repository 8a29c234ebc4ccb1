/*
 * Gson type token that lets JSON be parsed into a NoticeMessage.
 */
package com.ixvolio.mallsdk.live

import com.google.gson.reflect.TypeToken
import com.ixvolio.mallsdk.live.model.NoticeMessage

internal class NoticeMessageTypeToken : TypeToken<NoticeMessage>()
