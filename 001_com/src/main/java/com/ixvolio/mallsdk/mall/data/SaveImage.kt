package com.ixvolio.mallsdk.mall.data

// 定义数据类 SaveImage，用于表示保存图片的 URL
data class SaveImage(
    val imageUrl: String? // 图片的 URL
)
