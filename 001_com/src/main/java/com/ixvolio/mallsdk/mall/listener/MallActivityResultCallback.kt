/*
 * Receives an activity result together with the FragmentActivity it arrived in.
 */
package com.ixvolio.mallsdk.mall.listener

import android.content.Intent

import androidx.fragment.app.FragmentActivity

interface MallActivityResultCallback {
    fun onMallActivityResult(activity: FragmentActivity, requestCode: Int, resultCode: Int, data: Intent?)
}
