/*
 * A FrameLayout that inflates sound_podcast_player into itself whichever constructor runs; initUI
 * styles it by handing the colour to the subclass's setButtonsColor.
 */
package com.obvizo.v2.core.sounds.detail.players

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

import com.obvizo.nurse24.R

/** The podcast player view: holds the player layout; subclasses style its buttons. */
abstract class SoundPodcastPlayer : FrameLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Runs after the super constructor in every constructor, so the child views exist before
     * initUI is called.
     */
    init {
        inflate(context, R.layout.sound_podcast_player, this)
    }

    open fun initUI(c: Context?, color: Int) {
        setButtonsColor(c, color)
    }

    abstract fun setButtonsColor(c: Context?, color: Int)
}
