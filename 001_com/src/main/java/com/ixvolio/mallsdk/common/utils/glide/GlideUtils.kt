/*
 * Loads image URLs into an ImageView through Glide, either center-cropped with a
 * GlideRoundTransform of the given radius or circle-cropped. Each public method does nothing when
 * the view is null, and the placeholder and error images are shaped like the loaded image.
 */
package com.ixvolio.mallsdk.common.utils.glide

import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.widget.ImageView

import androidx.annotation.DrawableRes

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions

object GlideUtils {

    fun load(
        view: ImageView?,
        url: String?,
        @DrawableRes placeholderId: Int,
        radius: Float? = 0f
    ) {
        // Uses the placeholder resource as the error image too.
        load(view, url, placeholderId, placeholderId, radius)
    }

    fun load(
        view: ImageView?,
        url: String?,
        @DrawableRes placeholderId: Int,
        @DrawableRes errorId: Int,
        radius: Float? = 0f
    ) {
        view?.let {
            // A null radius becomes 0f, so GlideRoundTransform always gets a number.
            val rad = radius ?: 0f
            Glide.with(it).load(url)
                .apply(
                    RequestOptions()
                        .placeholder(placeholderId)
                        .error(errorId)
                        .centerCrop()
                        .transform(GlideRoundTransform(rad))
                )
                .thumbnail(loadTransform(it, placeholderId, rad))
                .error(loadTransform(it, errorId, rad))
                .into(it)
        }
    }

    fun loadCircle(
        view: ImageView?,
        url: String?,
        @DrawableRes placeholderId: Int,
        @DrawableRes errorId: Int
    ) {
        view?.let {
            // Resources are decoded to bitmaps on the calling thread before Glide starts. They are
            // wrapped in CircleImageDrawable because Glide does not apply CircleCrop to
            // placeholder or error drawables.
            val placeHolder = CircleImageDrawable(
                BitmapFactory.decodeResource(
                    it.context.resources,
                    placeholderId
                )
            )
            val errorHolder = CircleImageDrawable(
                BitmapFactory.decodeResource(
                    it.context.resources,
                    errorId
                )
            )
            Glide.with(it).load(url)
                .placeholder(placeHolder)
                .error(errorHolder)
                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                .into(it)
        }
    }

    /**
     * Uses the same centerCrop and radius transform as the main request in load.
     */
    private fun loadTransform(
        view: ImageView,
        @DrawableRes resId: Int,
        radius: Float
    ): RequestBuilder<Drawable> {
        return Glide.with(view).load(resId)
            .apply(RequestOptions().centerCrop().transform(GlideRoundTransform(radius)))
    }
}
