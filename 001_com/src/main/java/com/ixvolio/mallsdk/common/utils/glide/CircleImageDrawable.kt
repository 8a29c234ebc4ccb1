/*
 * Draws a bitmap clipped to a circle by filling a circle with a BitmapShader, without making a new
 * bitmap. onBoundsChange fits the shader's matrix to the current bounds, and draw only paints the
 * circle with the shared paint. The matrix must therefore be in place before drawing.
 */
package com.ixvolio.mallsdk.common.utils.glide

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.Shader
import android.graphics.drawable.Drawable

/**
 * The bitmap drawn as a circle: the largest circle in the bounds, the bitmap center-cropped into it.
 */
class CircleImageDrawable(private val bitmap: Bitmap) : Drawable() {

    private val shader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { shader = this@CircleImageDrawable.shader }

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        val size = minOf(bounds.width(), bounds.height()).toFloat()
        // The scale makes the bitmap's shorter side equal the circle's diameter: a 200x100 bitmap
        // in 50x50 bounds gets scale 0.5 and is drawn at 100x50.
        val scale = size / minOf(bitmap.width, bitmap.height)
        val matrix = Matrix()
        matrix.setScale(scale, scale)
        // Centers the scaled bitmap on the bounds. In the example the x shift is 25 - 200*0.5/2 =
        // -25, so the image spans -25..75 and the circle 0..50 shows its middle.
        matrix.postTranslate(
            bounds.exactCenterX() - bitmap.width * scale / 2f,
            bounds.exactCenterY() - bitmap.height * scale / 2f
        )
        shader.setLocalMatrix(matrix)
    }

    override fun draw(canvas: Canvas) {
        // The same diameter used for the scale, so the circle exactly covers the cropped square.
        val radius = minOf(bounds.width(), bounds.height()) / 2f
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, paint)
    }

    override fun getIntrinsicWidth(): Int = minOf(bitmap.width, bitmap.height)

    override fun getIntrinsicHeight(): Int = minOf(bitmap.width, bitmap.height)

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
        invalidateSelf()
    }

    /**
     * Pixels outside the circle are left undrawn, so the drawable is never opaque.
     */
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
