// Stand-in for the platform library's bitmap helpers (com.valdetra.utils).
package com.valdetra.utils

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable

object BitmapUtils {
    /** The drawable drawn at its own size (1 px where it has none). */
    @JvmStatic
    fun drawable2Bitmap(drawable: Drawable): Bitmap {
        val width = drawable.intrinsicWidth.coerceAtLeast(1)
        val height = drawable.intrinsicHeight.coerceAtLeast(1)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        drawable.setBounds(0, 0, width, height)
        drawable.draw(Canvas(bitmap))
        return bitmap
    }

    /** The bitmap scaled to width x height, with corners of the given radius. */
    @JvmStatic
    fun filletBitmap(bitmap: Bitmap, width: Float, height: Float, radius: Float): Bitmap {
        val scaled = Bitmap.createScaledBitmap(bitmap, width.toInt(), height.toInt(), true)
        val out = Bitmap.createBitmap(width.toInt(), height.toInt(), Bitmap.Config.ARGB_8888)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.shader = BitmapShader(scaled, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        Canvas(out).drawRoundRect(RectF(0f, 0f, width, height), radius, radius, paint)
        return out
    }
}
