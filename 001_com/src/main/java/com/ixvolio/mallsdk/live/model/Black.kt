/*
 * Black record; blackType and unblackTimestamp are non-null, all other fields nullable.
 */
package com.ixvolio.mallsdk.live.model

data class Black(var blackType:Int, var roomId:String?, var unblackTimestamp:Long, var userId:String?, var userNickname:String?) {
}
