/*
 * Lists the placeholder states. Each has an icon resource, a default tip and a width-height pair
 * that getDp computes when the enum is first loaded.
 */
package com.ixvolio.mallsdk.customview.rv

import com.ixvolio.mallsdk.R
import com.ixvolio.mallsdk.common.utils.getDp

enum class EmptyType(val iconRes: Int, val tips: String, val size: Pair<Int, Int>) {
    EMPTY(R.drawable.pic_empty, "空空如也~", getDp(150) to getDp(135)),
    LOADING(-1, "加载中~", getDp(160) to getDp(140)),
    FAIL(R.drawable.pic_net_error, "加载失败~", getDp(136) to getDp(115)),
    NET_ERROR(R.drawable.pic_net_error, "网络错误~", getDp(136) to getDp(115))
}
