/*
 * Customises the podcast player's look for a toolbar layout. initUI resizes the two time labels
 * after the parent's setup. setButtonsColor rebuilds the play, forward and rewind buttons from
 * state-dependent drawables, resizes the button row and its margins, and tints the buttons,
 * seekbar thumb and progress track with one colour. Both methods read dimensions from the
 * Context's resources and look up their views by id, so those views must exist in the inflated
 * layout. A null Context ends in a NullPointerException at the first resources!! use.
 */
package com.obvizo.v2.core.sounds.detail.players

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import com.obvizo.nurse24.R
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.content.DataManager
import com.obvizo.v2.core.data.languages.Languages

class SoundPodcastToolbarUpBannerPlayer : SoundPodcastPlayer {
    constructor(context: Context) : super(context) {}
    constructor(context: Context, attrs: AttributeSet): super(context, attrs) {}
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int): super(context, attrs, defStyleAttr) {}

    /**
     * Sets both time labels to the pixel size read from one dimension resource, applied after
     * super.initUI returns. COMPLEX_UNIT_PX means the value is used as is, with no further sp or
     * dp scaling.
     */
    override fun initUI(c: Context?, color: Int) {
        super.initUI(c, color)
        val resources = c?.resources
        val timeStart: TextView = findViewById<View>(R.id.player_start) as TextView
        val timeEnd: TextView = findViewById<View>(R.id.player_end) as TextView
        timeStart.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources!!.getDimensionPixelSize(R.dimen.sound_podcast_toolbar_duration_text_size).toFloat())
        timeEnd.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.sound_podcast_toolbar_duration_text_size).toFloat())

    }

    /**
     * Builds a StateListDrawable for each button. A StateListDrawable shows the first added entry
     * whose states all match the view's current states, so the order of the addState calls decides
     * which image wins.
     */
    override fun setButtonsColor(c: Context?, color: Int) {
        val resources = c?.resources
        val buttonsContainer = findViewById<View>(R.id.buttons_container) as LinearLayout
        val containerLayoutParams = buttonsContainer.layoutParams
        // The new height is written into the container's existing layout params object.
        containerLayoutParams.height = resources!!.getDimensionPixelSize(R.dimen.sound_podcast_buttons_container_height)

        val pauseDrawable = DataManager.getVectorDrawableFromResource(R.drawable.ic_pause_circle_24dp)
        val bitmapPause = UiUtils.drawableToBitmap(pauseDrawable)
        val drawablePause = BitmapDrawable(resources, bitmapPause)
        // A selected button shows pause and an unselected one shows play. Example: selected and
        // pressed matches the first entry, a half-opacity pause; selected alone gets the plain
        // pause; pressed alone gets a half-opacity play. The empty state set matches every state,
        // so it must be added last as the fallback.
        val drawableButton = StateListDrawable()
        drawableButton.addState(intArrayOf(android.R.attr.state_selected, android.R.attr.state_pressed), UiUtils.addOpacity(drawablePause, 0.5f))
        drawableButton.addState(intArrayOf(android.R.attr.state_selected), pauseDrawable)

        val playDrawable = DataManager.getVectorDrawableFromResource(R.drawable.ic_play_circle_24dp)
        val bitmapPlay = UiUtils.drawableToBitmap(playDrawable)
        val drawablePlay = BitmapDrawable(resources, bitmapPlay)
        drawableButton.addState(intArrayOf(android.R.attr.state_pressed), UiUtils.addOpacity(drawablePlay, 0.5f))
        // Only reached when the button is neither selected nor pressed, so a disabled but selected
        // button still shows pause rather than this transparent image.
        drawableButton.addState(intArrayOf(-android.R.attr.state_enabled), ColorDrawable(Color.TRANSPARENT))
        drawableButton.addState(intArrayOf(), playDrawable)

        val startButton = findViewById<View>(R.id.player_play) as ImageButton
        startButton.setImageDrawable(drawableButton)
        // MULTIPLY multiplies each colour channel by the tint, so white pixels take the tint
        // exactly and black pixels stay black. The filter covers every state of the list,
        // including the half-opacity variants.
        startButton.setColorFilter(color, PorterDuff.Mode.MULTIPLY)

        val playButtonContainer = findViewById<View>(R.id.play_button_container) as RelativeLayout
        playButtonContainer.layoutParams.width = resources.getDimensionPixelSize(R.dimen.sound_podcast_play_button_width)
        // This cast needs the container's parent to have given it margin-capable layout params;
        // otherwise it throws ClassCastException.
        var playButtonContainerParams = playButtonContainer.layoutParams as ViewGroup.MarginLayoutParams
        playButtonContainerParams.leftMargin = resources.getDimensionPixelSize(R.dimen.sound_podcast_buttons_margin)

        val drawableButton2 = StateListDrawable()
        val drawableNext = DataManager.getVectorDrawableFromResource(R.drawable.ic_skip_next_white_24dp)
        val bitmapNext = UiUtils.drawableToBitmap(drawableNext)
        val drawableNextd = BitmapDrawable(resources, bitmapNext)
        // Pressed and disabled both use the bitmap copy passed through addOpacity, while the
        // default state uses the drawable returned by DataManager directly.
        drawableButton2.addState(intArrayOf(android.R.attr.state_pressed), UiUtils.addOpacity(drawableNextd,0.5f))
        drawableButton2.addState(intArrayOf(-android.R.attr.state_enabled), UiUtils.addOpacity(drawableNextd,0.5f))
        drawableButton2.addState(intArrayOf(), drawableNext)

        val buttonFwd = findViewById<View>(R.id.player_forward) as ImageButton
        buttonFwd.contentDescription = Languages.getAccessibilitySoundNextButton()
        buttonFwd.setImageDrawable(drawableButton2)
        // CENTER_CROP scales the image to fill the button in both directions and crops whatever
        // overflows.
        buttonFwd.scaleType = ImageView.ScaleType.CENTER_CROP
        buttonFwd.setColorFilter(color, PorterDuff.Mode.MULTIPLY)
        var layoutParams = buttonFwd.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.leftMargin = resources.getDimensionPixelSize(R.dimen.sound_podcast_buttons_margin)

        val drawableButton3 = StateListDrawable()
        val drawablePrevious = DataManager.getVectorDrawableFromResource(R.drawable.ic_skip_previous_white_24dp)
        val bitmapPrev = UiUtils.drawableToBitmap(drawablePrevious)
        val drawablePrevd = BitmapDrawable(resources, bitmapPrev)
        drawableButton3.addState(intArrayOf(android.R.attr.state_pressed), UiUtils.addOpacity(drawablePrevd,0.5f))
        drawableButton3.addState(intArrayOf(-android.R.attr.state_enabled), UiUtils.addOpacity(drawablePrevd,0.5f))
        drawableButton3.addState(intArrayOf(), drawablePrevious)

        // Built like the forward button, but no left margin is set here.
        val buttonRew = findViewById<View>(R.id.player_rewind) as ImageButton
        buttonRew.contentDescription = Languages.getAccessibilitySoundPreviousButton()
        buttonRew.setImageDrawable(drawableButton3)
        buttonRew.scaleType = ImageView.ScaleType.CENTER_CROP
        buttonRew.setColorFilter(color, PorterDuff.Mode.MULTIPLY)

        // The thumb gets the same MULTIPLY tint before it is set on the seekbar; the ?. call skips
        // the tint if getDrawable returned null.
        val drawableThumb = resources.getDrawable(R.drawable.sound_podcast_player_thumb)
        drawableThumb?.setColorFilter(color, PorterDuff.Mode.MULTIPLY)
        val seekBar = findViewById<View>(R.id.player_seekbar) as SeekBar
        seekBar.setThumb(drawableThumb)

        // The progress drawable must be a LayerDrawable, or the cast throws ClassCastException.
        // The filter is applied to the layer drawable as a whole.
        val drawable = seekBar.progressDrawable
        (drawable as LayerDrawable).setColorFilter(color, PorterDuff.Mode.MULTIPLY)
    }
}
