package com.branevan.page29_tab3

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/** Crops a picture to its target size and rounds the corners chosen by setNeedCorner. */
class RoundedCornersTransform(context: Context, private val radius: Int) : BitmapTransformation() {

    private val corners = BooleanArray(4)

    fun setNeedCorner(leftTop: Boolean, rightTop: Boolean, leftBottom: Boolean, rightBottom: Boolean) {
        corners[0] = leftTop; corners[1] = rightTop; corners[2] = leftBottom; corners[3] = rightBottom
    }

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val result = pool.get(outWidth, outHeight, Bitmap.Config.ARGB_8888)
        // The larger ratio fills both sides, center-crop style: 200x100 into 100x100 gives scale
        // 1.0 and an x shift of -50.
        val scale = maxOf(outWidth.toFloat() / toTransform.width, outHeight.toFloat() / toTransform.height)
        val shader = BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        shader.setLocalMatrix(android.graphics.Matrix().apply {
            setScale(scale, scale)
            postTranslate((outWidth - toTransform.width * scale) / 2, (outHeight - toTransform.height * scale) / 2)
        })
        val r = radius.toFloat()
        // addRoundRect takes x,y radius pairs clockwise from top-left, so right-bottom
        // (corners[3]) comes before left-bottom (corners[2]).
        val radii = floatArrayOf(
            if (corners[0]) r else 0f, if (corners[0]) r else 0f, if (corners[1]) r else 0f, if (corners[1]) r else 0f,
            if (corners[3]) r else 0f, if (corners[3]) r else 0f, if (corners[2]) r else 0f, if (corners[2]) r else 0f)
        val path = Path().apply {
            addRoundRect(RectF(0f, 0f, outWidth.toFloat(), outHeight.toFloat()), radii, Path.Direction.CW)
        }
        Canvas(result).drawPath(path, Paint(Paint.ANTI_ALIAS_FLAG).apply { this.shader = shader })
        return result
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // Radius and corner flags are in the key, so different corner sets do not share cached
        // results.
        messageDigest.update("RoundedCornersTransform$radius${corners.joinToString()}".toByteArray())
    }
}
