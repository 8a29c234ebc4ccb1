/*
 * Holds at most one global MallGetUserCodeCallback; each register call replaces the previous one,
 * and unregister clears it only when passed the same listener.
 */
package com.ixvolio.mallsdk.account

object MallGetUserCodeCallbackSingleton {

    var default: MallGetUserCodeCallback? = null

    fun register(listener: MallGetUserCodeCallback) {
        default = listener
    }

    fun unregister(listener: MallGetUserCodeCallback) {
        if (default == listener) {
            default = null
        }
    }

}
