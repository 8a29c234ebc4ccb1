/*
 * Two notifications a handler implements: showing the input view and choosing an image.
 */
package com.ixvolio.mallsdk.mall.listener

interface MallListenerCallback {
    fun onShowInputView()
    fun onChooseImage()
}
