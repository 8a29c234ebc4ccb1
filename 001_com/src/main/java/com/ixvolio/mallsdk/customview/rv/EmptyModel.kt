/*
 * An older placeholder model that holds a tip, a type code and a width and height.
 */
package com.ixvolio.mallsdk.customview.rv

@Deprecated(message = "use BaseListAdapter and EmptyItem")
class EmptyModel(
    val tips: String?,
    val type: Int = 0,
    val height: Int = 0,
    val width: Int = 0
) : BaseModel
