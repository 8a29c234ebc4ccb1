// Int.dp in UtilsKt.kt already compiles to getDp(int) in UtilsKtKt, so these live in their own facade.
@file:JvmName("DpUtils")

package com.ixvolio.mallsdk.common.utils

/**
 * Function form of [dp]: getDp(10).
 */
fun getDp(value: Int): Int = value.dp

/**
 * Extension form of [dp]: 10.getDp().
 */
@JvmName("intGetDp")
fun Int.getDp(): Int = this.dp
