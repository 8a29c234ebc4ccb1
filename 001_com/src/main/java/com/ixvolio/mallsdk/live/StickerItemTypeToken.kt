/*
 * Gson type token that lets JSON be parsed into a StickerItem.
 */
package com.ixvolio.mallsdk.live

import com.google.gson.reflect.TypeToken
import com.ixvolio.mallsdk.live.model.StickerItem

internal class StickerItemTypeToken : TypeToken<StickerItem>()
