/*
 * Reply envelope with a string uid, which uidLong passes to toLongUid.
 */
package com.ixvolio.mallsdk.common.net.http_api

import com.ixvolio.mallsdk.common.utils.toLongUid

open class BaseUidResponse : BaseApiResponse() {

    var uid: String = ""

    fun uidLong() = toLongUid(uid)

}
