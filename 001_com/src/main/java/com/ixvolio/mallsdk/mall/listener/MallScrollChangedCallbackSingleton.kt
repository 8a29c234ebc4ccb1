/*
 * Single shared slot for the scroll callback; register overwrites it, and unregister nulls it only
 * when the given listener equals the held one.
 */
package com.ixvolio.mallsdk.mall.listener

object MallScrollChangedCallbackSingleton {

    var default: MallScrollChangedCallback? = null

    fun register(listener: MallScrollChangedCallback) {
        this.default = listener
    }

    fun unregister(listener: MallScrollChangedCallback) {
        if (default == listener) {
            default = null
        }
    }
}
