/*
 * Starts MainActivity under Robolectric with native graphics, so drawables really render, and
 * checks the toolbar player it shows. The checks cover text sizes, container height, the play
 * button's state images and their alpha, the multiply filter on play, next, previous and the seek
 * bar thumb, and the accessibility labels. Real rendering lets the test tell play from pause by
 * sampling pixels.
 */
package com.obvizo.v2

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import com.obvizo.nurse24.R
import com.obvizo.v2.core.common.utils.ui.UiUtils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainActivityTest {
    /**
     * Android state attributes used to pick entries from the play button's StateListDrawable.
     */
    private val selected = android.R.attr.state_selected
    private val pressed = android.R.attr.state_pressed
    private val enabled = android.R.attr.state_enabled

    // The alpha at the icon's centre: the play triangle covers it, the gap between the pause bars doesn't
    private fun centreAlpha(drawable: Drawable): Int {
        val bitmap = UiUtils.drawableToBitmap(drawable)
        // ushr 24 keeps the top byte of the ARGB int, the alpha, as 0 to 255; e.g. 0xFF000000
        // gives 255, where shr would give -1.
        return bitmap.getPixel(bitmap.width / 2, bitmap.height / 2) ushr 24
    }

    @Test
    fun startShowsTheToolbarPlayerStyledWithTheAppColour() {
        // setup drives the activity to a visible, laid-out state, so view heights and widths used
        // below are real.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(activity.application is GBApplication)
        val resources = activity.resources
        val color = activity.getColor(R.color.app_color)
        val textSize = resources.getDimensionPixelSize(R.dimen.sound_podcast_toolbar_duration_text_size).toFloat()
        assertEquals(textSize, activity.findViewById<TextView>(R.id.player_start).textSize, 0f)
        assertEquals(textSize, activity.findViewById<TextView>(R.id.player_end).textSize, 0f)
        assertEquals(resources.getDimensionPixelSize(R.dimen.sound_podcast_buttons_container_height),
            activity.findViewById<android.view.View>(R.id.buttons_container).height)

        val play = activity.findViewById<ImageButton>(R.id.player_play)
        val states = play.drawable as StateListDrawable
        // findStateDrawableIndex returns the first entry whose state spec the given set satisfies,
        // so entry order decides which image each set gets.
        fun image(vararg state: Int) = states.getStateDrawable(states.findStateDrawableIndex(state))!!
        // Pressed images are half transparent; selected images show pause, whose centre is empty.
        val pausePressed = image(selected, pressed, enabled)
        assertEquals(127, pausePressed.alpha)
        assertEquals(0, centreAlpha(pausePressed))
        val pause = image(selected, enabled)
        assertEquals(255, pause.alpha)
        assertEquals(0, centreAlpha(pause))
        assertEquals(127, image(pressed, enabled).alpha)
        // With no states the lookup reaches a fully transparent ColorDrawable.
        assertEquals(0, (image() as ColorDrawable).alpha)
        assertTrue(centreAlpha(image(enabled)) > 0)
        assertEquals(PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY), play.colorFilter)
        // The white play icon, multiplied by the colour, shows the colour itself
        val shown = Bitmap.createBitmap(play.width, play.height, Bitmap.Config.ARGB_8888)
        play.draw(Canvas(shown))
        assertEquals(color, shown.getPixel(play.width / 2, play.height / 2))

        val next = activity.findViewById<ImageButton>(R.id.player_forward)
        val previous = activity.findViewById<ImageButton>(R.id.player_rewind)
        assertEquals(resources.getString(R.string.accessibility_sound_next_button), next.contentDescription)
        assertEquals(resources.getString(R.string.accessibility_sound_previous_button), previous.contentDescription)
        // Next and previous share the crop scale type and the same multiply filter as play.
        for (button in listOf(next, previous)) {
            assertEquals(ImageView.ScaleType.CENTER_CROP, button.scaleType)
            assertEquals(PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY), button.colorFilter)
        }
        val seekBar = activity.findViewById<SeekBar>(R.id.player_seekbar)
        // The seek bar is tinted through its thumb drawable, not the view.
        assertEquals(PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY), seekBar.thumb.colorFilter)
    }
}
