/*
 * A Glide transformation that center-crops to the target size and then rounds all four corners
 * with one radius converted from dp. Glide reuses cached results by key, so equals, hashCode and
 * updateDiskCacheKey all derive from the same ID and radius. Two instances with equal radius count
 * as the same transformation.
 */
package com.ixvolio.mallsdk.common.utils.glide

import android.content.res.Resources
import android.graphics.Bitmap
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.security.MessageDigest

/**
 * Center crop, then rounded corners of [radius] dp; a radius of 0 or less leaves the corners
 * square. It replaces a centerCrop set before it on the same options, so it crops itself.
 */
class GlideRoundTransform(private val radius: Float) : BitmapTransformation() {

    /**
     * Converted once with the system display density: 8 dp at density 3 becomes 24 px.
     */
    private val radiusPx = radius * Resources.getSystem().displayMetrics.density

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val cropped = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight)
        if (radiusPx <= 0f) {
            return cropped
        }
        // All four corners get the same pixel radius.
        return TransformationUtils.roundedCorners(pool, cropped, radiusPx, radiusPx, radiusPx, radiusPx)
    }

    override fun equals(other: Any?): Boolean = other is GlideRoundTransform && other.radius == radius

    override fun hashCode(): Int = ID.hashCode() * 31 + radius.hashCode()

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // The key text is the ID followed by the radius; a radius of 8.0 appends "8.0", so each
        // radius has its own disk cache entry.
        messageDigest.update((ID + radius).toByteArray(Key.CHARSET))
    }

    companion object {
        private const val ID = "com.ixvolio.mallsdk.common.utils.glide.GlideRoundTransform"
    }
}
