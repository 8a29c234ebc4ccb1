/*
 * Receives the vertical scroll offset as a Float value.
 */
package com.ixvolio.mallsdk.mall.listener

interface MallScrollChangedCallback {
    fun onScrollChanged(offsetY: Float)
}
