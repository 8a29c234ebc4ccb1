/*
 * Wraps one nullable url that defaults to an empty string rather than null.
 */
package com.ixvolio.mallsdk.mall.data

data class ProductDetailsBean(
    val url: String? = ""
)
