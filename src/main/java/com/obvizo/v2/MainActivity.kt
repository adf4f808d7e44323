/*
 * Fills the screen with the toolbar podcast player, then styles its buttons with app_color once it
 * is attached as the content view.
 */
package com.obvizo.v2

import android.app.Activity
import android.os.Bundle

import com.obvizo.nurse24.R
import com.obvizo.v2.core.sounds.detail.players.SoundPodcastToolbarUpBannerPlayer

class MainActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val player = SoundPodcastToolbarUpBannerPlayer(this)
        setContentView(player)
        player.initUI(this, getColor(R.color.app_color))
    }
}
