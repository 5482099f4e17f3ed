/*
 * Tests the home panel's media card against a fake active session from another app: title and
 * artist, progress, the app icon drawn off the main thread, the media key buttons and where a tap
 * on the icon leads. play drives MediaManager through Robolectric's session shadows.
 */
package com.valdetra.launcher.style.media.hotseat

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.BitmapDrawable
import android.media.MediaMetadata
import android.media.session.MediaSession
import android.media.session.MediaSessionManager
import android.media.session.PlaybackState
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import com.valdetra.launcher.LauncherCase
import com.valdetra.launcher.R
import com.valdetra.launcher.media.MediaManager
import com.valdetra.manger.AutoManager
import com.valdetra.manger.module.main.MainModel
import com.valdetra.media.MediaFiles
import java.util.concurrent.CountDownLatch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The media card in the home panel's hotseat (appId 10); another app's media session plays. */
class StyleHotseatMediaWidgetTest : LauncherCase() {
    /**
     * Set before the activity is built, so the hotseat starts with the media card.
     */
    override fun car() = MainModel.setAppId(10)

    /** Another app's media session becomes the active one and plays. */
    private fun play(title: String, artist: String, duration: Long, position: Long) {
        val controller = MediaSession(activity, "player").controller
        shadowOf(controller).setPackageName("com.example.player")
        // Adding the controller makes it the active session, so MediaManager follows it and
        // records the player's package.
        shadowOf(activity.getSystemService(MediaSessionManager::class.java)).addController(controller)
        // The shadows call the registered callbacks, so MediaManager updates the tags and play
        // time, and idle runs what they posted.
        shadowOf(controller).executeOnMetadataChanged(MediaMetadata.Builder()
            .putString(MediaMetadata.METADATA_KEY_TITLE, title).putString(MediaMetadata.METADATA_KEY_ARTIST, artist)
            .putLong(MediaMetadata.METADATA_KEY_DURATION, duration).build())
        shadowOf(controller).executeOnPlaybackStateChanged(
            PlaybackState.Builder().setState(PlaybackState.STATE_PLAYING, position, 1f).build())
        idle()
    }

    /** Lets the card draw its icon off the main thread and set it. */
    private fun drawn() = repeat(20) {
        // About 200 ms of real time in 20 steps, and each idle runs whatever the background draw
        // has posted back by then.
        Thread.sleep(10)
        idle()
    }

    /** The icon, once the card has drawn it. */
    private fun icon(): Bitmap {
        drawn()
        return (home<ImageView>(R.id.media_icon).drawable as BitmapDrawable).bitmap
    }

    @Test
    fun showsTitleAndArtistOfTheSessionWithFallbacks() {
        // Before any session the card shows its defaults, and an artist equal to
        // MediaFiles.UNKNOWN shows the same label.
        assertEquals(listOf("Music", "Unknown artist"), listOf(text(R.id.media_title), text(R.id.media_artist)))
        play("Song", MediaFiles.UNKNOWN, 240000, 60000)
        assertEquals(listOf("Song", "Unknown artist"), listOf(text(R.id.media_title), text(R.id.media_artist)))
    }

    @Test
    fun progressFollowsTheSessionAndHidesWithoutPlayTime() {
        val bar = home<ProgressBar>(R.id.media_progress)
        assertEquals(View.GONE, bar.visibility)
        play("Song", "Band", 240000, 60000)
        assertEquals(View.VISIBLE, bar.visibility)
        // Duration 240000 and position 60000 are both valid, so the bar's max and progress take
        // them as they are.
        assertEquals(listOf(240000, 60000), listOf(bar.max, bar.progress))
    }

    @Test
    fun iconIsTheSessionAppsOrThePlaceholderRoundedAtIconSize() {
        val size = activity.resources.getDimension(R.dimen.style_media_widget_icon_size).toInt()
        val placeholder = icon()
        assertEquals(listOf(size, size), listOf(placeholder.width, placeholder.height))
        // Registered before play, since MediaManager fetches the icon when it follows a session.
        shadowOf(activity.packageManager).setApplicationIcon("com.example.player", activity.getDrawable(R.drawable.radio_cover)!!)
        play("Song", "Band", 240000, 60000)
        assertNotNull(MediaManager.mIcon.value)
        val appIcon = icon()
        assertNotSame(placeholder, appIcon)
        assertEquals(listOf(size, size), listOf(appIcon.width, appIcon.height))
    }

    /** An icon that is drawn only once the latch opens. */
    private fun slowIcon(drawing: CountDownLatch) = object : ColorDrawable(Color.RED) {
        override fun draw(canvas: Canvas) {
            // Blocks the drawing thread until the test counts the latch down.
            drawing.await()
            super.draw(canvas)
        }
    }

    @Test
    fun anIconStillBeingDrawnIsDroppedForANewerOneOrOnceTheCardIsGone() {
        val view = home<ImageView>(R.id.media_icon)
        val superseded = CountDownLatch(1)
        MediaManager.mIcon.value = slowIcon(superseded)
        // The null replaces the slow icon before its draw ends, so the placeholder is set.
        MediaManager.mIcon.value = null
        drawn()
        val placeholder = view.drawable
        superseded.countDown()
        drawn()
        // The stale draw, released afterwards, does not replace the newer placeholder.
        assertSame(placeholder, view.drawable)
        val gone = CountDownLatch(1)
        MediaManager.mIcon.value = slowIcon(gone)
        // Switching to appId 0 removes this card after the 500 ms wait; its old view then keeps
        // the placeholder once the draw is released.
        MainModel.setAppId(0)
        idle(600)
        gone.countDown()
        drawn()
        assertSame(placeholder, view.drawable)
    }

    @Test
    fun buttonsSendMediaKeysToTheCar() {
        val commands = AutoManager.requestInstance().commands
        for ((button, key) in listOf(R.id.media_prev to 88, R.id.media_play_pause to 85, R.id.media_next to 87)) {
            home<View>(button).performClick()
            // Each button sends a triple that ends in the key paired with it above.
            assertEquals(Triple(0, 133, key), commands.last())
        }
    }

    @Test
    fun iconOpensThePlayingAppElseTheMusicAppOrOnTheBluetoothCardTheBluetoothApp() {
        home<View>(R.id.media_icon).performClick()
        val music = started()!!
        assertEquals(listOf("com.valdetra.music", "com.valdetra.media"), listOf(music.action, music.`package`))
        // Installed before play, because MediaApp.isValid is worked out when MediaManager follows
        // the session.
        install("com.example.player")
        play("Song", "Band", 240000, 60000)
        home<View>(R.id.media_icon).performClick()
        assertEquals("com.example.player", started()?.component?.packageName)
        MainModel.setAppId(3)
        idle(600)
        install("com.valdetra.bt")
        home<View>(R.id.media_icon).performClick()
        assertEquals("com.valdetra.bt", started()?.component?.packageName)
    }
}
