/*
 * Shared slot for the share callback; register replaces it, and unregister clears it only for an
 * equal listener.
 */
package com.ixvolio.mallsdk.mall.listener

object MallShareCallbackSingleton {

    var default: MallShareCallback? = null

    fun register(listener: MallShareCallback) {
        this.default = listener
    }

    fun unregister(listener: MallShareCallback) {
        if (default == listener) {
            default = null
        }
    }
}
