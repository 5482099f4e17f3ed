/*
 * Checks the hotseat card when the car's app is online radio. The card then shows the online
 * presenter's queue of two RadioSource streams whose own title, country and type are null. A known
 * stream shows a station name and place; an unknown one falls back to the mode's name. Playing a
 * stream shows a loading animation for the second MediaPresenter spends connecting, then the pause
 * icon.
 */
package com.valdetra.launcher.style.media.hotseat

import android.graphics.drawable.AnimationDrawable
import android.view.View
import android.widget.ImageView
import com.valdetra.launcher.LauncherApplication
import com.valdetra.launcher.LauncherCase
import com.valdetra.launcher.R
import com.valdetra.manger.module.main.MainModel
import com.valdetra.media.entities.RadioSource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The online radio card in the home panel's hotseat (appId 7). */
class StyleHotseatOnlineWidgetTest : LauncherCase() {
    private val online get() = LauncherApplication.me.onlinePresenter

    override fun car() {
        MainModel.setAppId(7)
        // Only the stream URLs are given; every descriptive field is null.
        online.setQueue(listOf(RadioSource("https://stream.example.com/jazz", null, null, null, null),
            RadioSource("https://stream.example.com/other", null, null, null, null)))
    }

    @Test
    fun showsTheStationOfTheStreamWithoutProgress() {
        // The name and place cannot come from the RadioSource, whose fields are all null.
        assertEquals("Jazz Lounge", text(R.id.media_title))
        assertEquals("US New York Jazz", text(R.id.media_artist))
        // Stream cards hide the progress bar entirely.
        assertEquals(View.GONE, home<View>(R.id.media_progress).visibility)
        home<View>(R.id.media_next).performClick()
        // The second stream has no known station, so the title falls back to "Online radio".
        assertEquals("Online radio", text(R.id.media_title))
    }

    @Test
    fun playShowsLoadingWhileTheStreamConnectsAndCoverOpensOnlineRadio() {
        val play = home<ImageView>(R.id.media_play_pause)
        // setQueue leaves the player paused, so the button starts on the play icon.
        assertEquals(R.drawable.icon_style_media_play, shadowOf(play.drawable).createdFromResId)
        // playPause on a RadioSource sets ONLINE_CONNECTING and posts the connected runnable 1000
        // ms ahead. Meanwhile the button shows an AnimationDrawable.
        play.performClick()
        assertTrue(online.isPlaying)
        assertTrue(play.drawable is AnimationDrawable)
        // After the 1000 ms the online state returns to 0, and the pause icon replaces the
        // animation.
        idle(1000)
        assertEquals(R.drawable.icon_style_media_pause, shadowOf(play.drawable).createdFromResId)
        play.performClick()
        idle(100)
        assertEquals(R.drawable.icon_style_media_play, shadowOf(play.drawable).createdFromResId)
        home<View>(R.id.media_icon).performClick()
        val intent = started()!!
        assertEquals("com.valdetra.online", intent.action)
        assertEquals("com.valdetra.media", intent.`package`)
    }
}
