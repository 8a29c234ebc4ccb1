/*
 * Gson type token for String, used when parsing a plain string value.
 */
package com.ixvolio.mallsdk.live

import com.google.gson.reflect.TypeToken

internal class GrassStrTypeToken : TypeToken<String>()
