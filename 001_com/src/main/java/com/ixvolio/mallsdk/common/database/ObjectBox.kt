/*
 * Holds one process-wide BoxStore. init builds it once from the application context, and later
 * calls return early. Reading store before init throws UninitializedPropertyAccessException.
 */
package com.ixvolio.mallsdk.common.database

import android.content.Context
import com.ixvolio.mallsdk.service.MyObjectBox
import io.objectbox.BoxStore

object ObjectBox {
    lateinit var store: BoxStore
        private set
    var initialized: Boolean = false

    fun init(context: Context) {
        if (initialized) return
        store = MyObjectBox.builder().androidContext(context.applicationContext).build()
        initialized = true
    }
}
