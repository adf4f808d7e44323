/*
 * Holds the context GBApplication sets at start; any use before then throws.
 */
package com.obvizo.v2.core.data.content

import android.content.Context
import android.graphics.drawable.Drawable

object DataManager {
    lateinit var context: Context

    fun getVectorDrawableFromResource(resId: Int): Drawable = context.getDrawable(resId)!!
}
