/*
 * Holds at most one global MallUserCodeCallback; register overwrites it, and unregister clears it
 * only for the listener currently held.
 */
package com.ixvolio.mallsdk.account

object MallUserCodeCallbackSingleton {

    var default: MallUserCodeCallback? = null

    fun register(listener: MallUserCodeCallback) {
        default = listener
    }

    fun unregister(listener: MallUserCodeCallback) {
        if (default == listener) {
            default = null
        }
    }

}
