/*
 * Reports the outcome of a share as a single success flag.
 */
package com.ixvolio.mallsdk.mall.listener

interface ShareCallbackListener {
    fun response(success: Boolean)
}
