/*
 * Bitmap and alpha helpers that work on the drawable passed in, changing its bounds or alpha
 * rather than a copy.
 */
package com.obvizo.v2.core.common.utils.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable

object UiUtils {
    /** Draws the drawable at its intrinsic size (1 px where it has none) into a new bitmap. */
    fun drawableToBitmap(drawable: Drawable): Bitmap {
        // Drawables with no intrinsic size, such as ColorDrawable, report -1 and so become a 1×1
        // bitmap.
        val bitmap = Bitmap.createBitmap(maxOf(drawable.intrinsicWidth, 1), maxOf(drawable.intrinsicHeight, 1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }

    /** Sets the drawable's alpha to opacity (0 to 1) and returns it. */
    fun addOpacity(drawable: Drawable, opacity: Float): Drawable {
        // Truncates, e.g. 0.5 gives 127, the alpha MainActivityTest expects of pressed images.
        drawable.alpha = (opacity * 255).toInt()
        return drawable
    }
}
