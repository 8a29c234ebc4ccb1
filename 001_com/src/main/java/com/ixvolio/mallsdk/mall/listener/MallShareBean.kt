/*
 * Data holder for a share link, icon, title and text, all nullable strings.
 */
package com.ixvolio.mallsdk.mall.listener

class MallShareBean {

    // 分享链接
    val url: String? = null

    // 分享图标
    val imageUrl: String? = null

    // 分享标题
    val title: String? = null

    // 分享文案
    val text: String? = null
}
