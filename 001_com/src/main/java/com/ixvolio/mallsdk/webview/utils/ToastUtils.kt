/*
 * The @JvmStatic annotation lets Java callers write ToastUtils.showToast directly; each call
 * builds a new toast.
 */
package com.ixvolio.mallsdk.webview.utils

import android.widget.Toast
import com.ixvolio.mallsdk.common.MallContext

/** Short toasts on the application context; nothing is shown before MallContext.init. */
object ToastUtils {

    @JvmStatic
    fun showToast(text: String) {
        val context = MallContext.getContext() ?: return
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
    }
}
