/*
 * Contract for sharing a link with icon, title and text; an optional listener reports success.
 */
package com.ixvolio.mallsdk.mall.listener

import androidx.fragment.app.FragmentActivity

interface MallShareCallback {
    fun onShare(activity: FragmentActivity, url: String, imageUrl: String, title: String, text: String, callback: ShareCallbackListener? = null)
}
