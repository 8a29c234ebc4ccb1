/*
 * Shared single slot for the listener callback; a new register replaces the old one, and
 * unregister clears only an equal listener.
 */
package com.ixvolio.mallsdk.mall.listener

object MallListenerCallbackSingleton {

    var default: MallListenerCallback? = null

    fun register(listener: MallListenerCallback) {
        this.default = listener
    }

    fun unregister(listener: MallListenerCallback) {
        if (default == listener) {
            default = null
        }
    }
}
