/*
 * Gson type token for String, used when parsing a nick value.
 */
package com.ixvolio.mallsdk.live

import com.google.gson.reflect.TypeToken

internal class NickTypeToken4 : TypeToken<String>()
