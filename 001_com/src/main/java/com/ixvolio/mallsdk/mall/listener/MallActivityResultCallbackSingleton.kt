/*
 * Keeps one shared result callback; register overwrites whatever is held, and unregister clears it
 * only when the given listener equals the held one.
 */
package com.ixvolio.mallsdk.mall.listener

object MallActivityResultCallbackSingleton {

    var default: MallActivityResultCallback? = null

    fun register(listener: MallActivityResultCallback) {
        this.default = listener
    }

    fun unregister(listener: MallActivityResultCallback) {
        if (default == listener) {
            default = null
        }
    }
}
