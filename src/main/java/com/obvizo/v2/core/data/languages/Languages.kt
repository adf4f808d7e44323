/*
 * Gives localized accessibility labels from the context GBApplication sets; each call reads the
 * resource anew, so the current locale applies.
 */
package com.obvizo.v2.core.data.languages

import android.content.Context

import com.obvizo.nurse24.R

object Languages {
    lateinit var context: Context

    fun getAccessibilitySoundNextButton(): String = context.getString(R.string.accessibility_sound_next_button)

    fun getAccessibilitySoundPreviousButton(): String = context.getString(R.string.accessibility_sound_previous_button)
}
