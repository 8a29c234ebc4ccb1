/*
 * Common reply envelope that Gson fills: code and msg, plus sub_code and sub_msg mapped through
 * @SerializedName; toString prints it back as JSON.
 */
package com.ixvolio.mallsdk.common.net.http_api

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

open class BaseApiResponse {
    var code: Int = 0
    var msg: String = ""
    @SerializedName("sub_code")
    var subCode: Int = 0
    @SerializedName("sub_msg")
    var subMsg: String? = null

    /**
     * success() means code 0, while success200() and ApiRequest2 treat 200 as success.
     */
    fun success() = code == 0

    fun success200() = code == 200

    override fun toString() = Gson().toJson(this)

}
