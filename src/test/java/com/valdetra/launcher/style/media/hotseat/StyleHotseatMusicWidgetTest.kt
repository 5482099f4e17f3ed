/*
 * Checks that the hotseat music card tracks the shared music player. MediaPresenter keeps one
 * player per service name, and car() fills its queue and starts it. The tests read the card's
 * title, artist, cover and button drawables. They tap the buttons, let time pass with idle, and
 * check that the card and the player agree.
 */
package com.valdetra.launcher.style.media.hotseat

import android.graphics.drawable.BitmapDrawable
import android.media.MediaMetadataRetriever
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import com.valdetra.launcher.LauncherApplication
import com.valdetra.launcher.LauncherCase
import com.valdetra.launcher.R
import com.valdetra.launcher.style.StyleModel
import com.valdetra.media.MediaFiles
import com.valdetra.media.entities.MediaSource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever

/** The music card in the home panel's hotseat, with a song already playing when the app starts. */
class StyleHotseatMusicWidgetTest : LauncherCase() {
    private val music get() = LauncherApplication.me.musicPresenter

    override fun car() {
        // Robolectric's retriever shadow makes durationOf report 200000 ms for song A, which
        // bar.max is later checked against. Song B has no entry, so its duration stays 0.
        ShadowMediaMetadataRetriever.addMetadata("/music/a.mp3", MediaMetadataRetriever.METADATA_KEY_DURATION, "200000")
        // Song A's artist is MediaFiles.UNKNOWN and song B's title is null. The card must
        // therefore show "Unknown artist" for A and "Music" for B. setQueue also leaves the player
        // paused at index 0.
        music.setQueue(listOf(MediaSource("/music/a.mp3", "Song A", MediaFiles.UNKNOWN), MediaSource("/music/b.mp3", null, "Band B")))
        // Starts song A, so the first test sees it playing and the button showing the pause icon.
        music.playPause()
    }

    @Test
    fun showsThePlayingSongAtOnceWithFallbacksAndCover() {
        assertEquals("Song A", text(R.id.media_title))
        assertEquals("Unknown artist", text(R.id.media_artist))
        // createdFromResId on the cover bitmap tells which resource it was built from, here
        // music_icon_00.
        val cover = (home<ImageView>(R.id.media_icon).drawable as BitmapDrawable).bitmap
        assertEquals(R.drawable.music_icon_00, shadowOf(cover).createdFromResId)
    }

    @Test
    fun buttonsActOnTheMusicServiceAndTheCardFollowsIt() {
        val play = home<ImageView>(R.id.media_play_pause)
        val bar = home<ProgressBar>(R.id.media_progress)
        assertEquals(R.drawable.icon_style_media_pause, shadowOf(play.drawable).createdFromResId)
        // The player's position runs from uptime while playing. So three seconds of idle put it at
        // 3000 ms or more, and the check uses >= rather than ==.
        idle(3000)
        assertEquals(200000, bar.max)
        assertTrue(bar.progress >= 3000)
        // The tap goes through the click listener MediaPresenter set on the play view. Pausing
        // freezes the position, so the progress must not move in the next three seconds.
        play.performClick()
        assertFalse(music.isPlaying)
        assertEquals(R.drawable.icon_style_media_play, shadowOf(play.drawable).createdFromResId)
        val paused = bar.progress
        idle(3000)
        assertEquals(paused, bar.progress)
        // Next wraps with floorMod over the two songs, so index 0 goes to 1, song B. Only its
        // title needs the fallback.
        home<View>(R.id.media_next).performClick()
        assertEquals("Music", text(R.id.media_title))
        assertEquals("Band B", text(R.id.media_artist))
        // Prev from index 1 returns to index 0, song A.
        home<View>(R.id.media_prev).performClick()
        assertEquals("Song A", text(R.id.media_title))
    }

    @Test
    fun expandOpensTheWidgetAndCoverOpensTheMusicApp() {
        // Starts with the widget closed, so the expand tap has a value to change.
        StyleModel.isMediaWidgetClose.value = true
        home<View>(R.id.media_expand).performClick()
        idle()
        assertEquals(false, StyleModel.isMediaWidgetClose.value)
        home<View>(R.id.media_icon).performClick()
        // started() gives the launched intent, and !! turns a missing launch into a failure here.
        val intent = started()!!
        assertEquals("com.valdetra.music", intent.action)
        assertEquals("com.valdetra.media", intent.`package`)
    }
}
