/*
 * Tests the home panel: the volume bar, the app and settings buttons, the pip check box, the
 * hotseat card chosen by the car's appId and the top padding. Each test starts from LauncherCase's
 * reset state and reads views inside home_container.
 */
package com.valdetra.launcher.style

import android.content.Intent
import android.provider.Settings
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.SeekBar
import com.valdetra.launcher.LauncherCase
import com.valdetra.launcher.MainActivity
import com.valdetra.launcher.R
import com.valdetra.launcher.style.media.hotseat.StyleHotseatBtMusicWidget
import com.valdetra.launcher.style.media.hotseat.StyleHotseatMediaWidget
import com.valdetra.launcher.style.media.hotseat.StyleHotseatMusicWidget
import com.valdetra.launcher.style.media.hotseat.StyleHotseatOnlineWidget
import com.valdetra.launcher.style.media.hotseat.StyleHotseatRadioWidget
import com.valdetra.manger.AutoManager
import com.valdetra.manger.module.main.MainModel
import com.valdetra.manger.module.sound.SoundModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowSystemProperties

class StyleHomeTest : LauncherCase() {
    /**
     * The fragment's root view, the first child of the home container.
     */
    private val panel: View get() = activity.findViewById<ViewGroup>(R.id.home_container).getChildAt(0)

    @Test
    fun volumeShowsTheCarsAndDraggingSetsIt() {
        val bar = home<SeekBar>(R.id.auto_style_host_sound_seekbar)
        val sent = AutoManager.requestInstance().soundController.requested
        // Cleared so that only requests made in this test are counted.
        sent.clear()
        SoundModel.setVolume(25)
        assertEquals(25, bar.progress)
        assertEquals("25", text(R.id.auto_style_host_sound_value))
        // A volume coming from the car updates the bar and the label but sends nothing back.
        assertTrue(sent.isEmpty())
        // A key press counts as a user change, so the new progress is sent once and the model
        // follows it.
        bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT))
        assertEquals(listOf(bar.progress), sent)
        assertEquals(bar.progress, SoundModel().mCurrentVol.value)
    }

    @Test
    fun buttonsOpenWifiSettingsAndInstalledApps() {
        home<View>(R.id.btn_wifi).performClick()
        assertEquals(Settings.ACTION_WIFI_SETTINGS, started()?.action)
        install("com.valdetra.bt")
        home<View>(R.id.btn_bt).performClick()
        assertEquals("com.valdetra.bt", started()?.component?.packageName)
        home<View>(R.id.btn_carlink).performClick()
        // Without an installed carlink app, nothing is started.
        assertNull(started())
        install("com.valdetra.carlink")
        home<View>(R.id.btn_carlink).performClick()
        assertEquals("com.valdetra.carlink", started()?.component?.packageName)
    }

    @Test
    fun allAppsStartsTheLauncherAndLongPressPicksWallpaper() {
        home<View>(R.id.btn_allapps).performClick()
        val allApps = started()!!
        assertEquals("com.valdetra.home", allApps.action)
        assertEquals(MainActivity::class.java.name, allApps.component?.className)
        // The long press returns true and opens the wallpaper picker, as
        // MainActivity.startWallpaperActivity does.
        assertTrue(panel.performLongClick())
        assertEquals(Intent.ACTION_SET_WALLPAPER, started()?.action)
    }

    @Test
    fun pipBoxClosesTheWidgetThenTogglesThePipWindow() {
        val box = home<CheckBox>(R.id.btn_pip_check)
        box.performClick()
        idle()
        // The first tap closes the media widget, which brings up the pip window, so the later taps
        // hide it and then show it.
        assertEquals(true, StyleModel.isMediaWidgetClose.value)
        assertTrue(box.isChecked)
        box.performClick()
        idle()
        assertEquals(false, StyleModel.pipWindowShowing.value)
        box.performClick()
        idle()
        assertEquals(true, StyleModel.pipWindowShowing.value)
        StyleModel.isMediaWidgetClose.value = false
        idle()
        assertFalse(box.isChecked)
        assertEquals(false, StyleModel.isMediaWidgetClose.value)
    }

    @Test
    fun hotseatFollowsTheCarsApp500msAfterTheLastChange() {
        fun card() = activity.supportFragmentManager.findFragmentById(R.id.home_container)!!
            .childFragmentManager.findFragmentById(R.id.hotseat_media_widget)!!.javaClass
        assertEquals(StyleHotseatMusicWidget::class.java, card())
        MainModel.setAppId(1)
        // Changes 400 ms apart keep restarting the 500 ms wait, so appId 1 is skipped and 7
        // appears only 600 ms after it was set.
        idle(400)
        MainModel.setAppId(7)
        idle(400)
        assertEquals(StyleHotseatMusicWidget::class.java, card())
        idle(200)
        assertEquals(StyleHotseatOnlineWidget::class.java, card())
        // Both appId 5 and null map to the music card.
        val cards = listOf(1 to StyleHotseatRadioWidget::class.java, 3 to StyleHotseatBtMusicWidget::class.java,
            10 to StyleHotseatMediaWidget::class.java, 5 to StyleHotseatMusicWidget::class.java,
            null to StyleHotseatMusicWidget::class.java)
        for ((appId, card) in cards) {
            MainModel.setAppId(appId)
            // 600 ms passes the 500 ms wait for each change.
            idle(600)
            assertEquals("appId $appId", card, card())
        }
    }

    @Test
    fun topPaddingIsTheStatusBarHeightProperty() {
        // 60 px without the property.
        assertEquals(60, panel.paddingTop)
        ShadowSystemProperties.override("sys.lsec.status_bar_height", "48")
        // The overridden property is checked on a second activity, which is destroyed at the end
        // so it does not outlive the test.
        val other = Robolectric.buildActivity(MainActivity::class.java).setup()
        assertEquals(48, other.get().findViewById<ViewGroup>(R.id.home_container).getChildAt(0).paddingTop)
        other.pause().stop().destroy()
    }
}
