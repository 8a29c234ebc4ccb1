/*
 * Logs and toasts a successful login each time the observed value turns true; a false value is
 * ignored, and nothing is retried here.
 */
package com.ixvolio.mallsdk.live

import androidx.lifecycle.Observer
import com.ixvolio.mallsdk.common.utils.AppLogger
import com.ixvolio.mallsdk.common.utils.showToast

/**
 * 登录成功 Observer: a login-gated tap asked the host for a user code and the login went through; the tap is made
 * again by the user.
 */
object LoginSuccessObserver : Observer<Boolean> {

    override fun onChanged(value: Boolean) {
        if (value) {
            AppLogger.getInstance().i(LoginSuccessObserver::class.java, "登录成功")
            showToast(msg = "登录成功")
        }
    }
}
