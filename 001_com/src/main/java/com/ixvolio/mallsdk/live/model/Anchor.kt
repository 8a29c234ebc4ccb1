/*
 * Anchor record; nickName alone is nullable and defaults to an empty string.
 */
package com.ixvolio.mallsdk.live.model

data class Anchor(var nickName:String?="",var role:Int,var userId:String) {
}
