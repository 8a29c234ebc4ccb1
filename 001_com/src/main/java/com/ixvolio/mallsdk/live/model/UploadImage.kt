/*
 * Holds one mutable image url, carried as UploadImageResponse's data.
 */
package com.ixvolio.mallsdk.live.model

data class UploadImage(
    var url: String
)
