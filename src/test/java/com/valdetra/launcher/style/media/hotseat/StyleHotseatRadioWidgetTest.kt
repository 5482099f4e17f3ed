/*
 * Checks the hotseat radio card, which reads the tuner state that RadioModel keeps in companion
 * LiveData. The card tunes through the RadioController that AutoManager hands out. The tests
 * change band and city directly on the models, and tap and long-press the card's buttons. The
 * frequency text follows at once, while the station title appears only 150 ms after the last
 * change.
 */
package com.valdetra.launcher.style.media.hotseat

import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import com.valdetra.launcher.LauncherCase
import com.valdetra.launcher.R
import com.valdetra.manger.module.main.MainModel
import com.valdetra.manger.module.radio.RadioModel
import com.valdetra.manger.module.radio.RadioUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The radio card in the home panel's hotseat (appId 1), on FM 87.50 MHz at the start. */
class StyleHotseatRadioWidgetTest : LauncherCase() {
    override fun car() = MainModel.setAppId(1)

    @Test
    fun showsFrequencyBandAndUnitOfTheFrequency() {
        // FM 8750, in 10 kHz units, prints as 87.50 MHz. setBand(AM) retunes to 531, below 6000,
        // which prints as a plain number in KHz.
        assertEquals(listOf("87.50", "FM", "MHz"), listOf(text(R.id.style_radio_freq), text(R.id.style_radio_band_name), text(R.id.style_radio_unit)))
        RadioModel.setBand(RadioUtils.BAND_AM)
        assertEquals(listOf("531", "AM", "KHz"), listOf(text(R.id.style_radio_freq), text(R.id.style_radio_band_name), text(R.id.style_radio_unit)))
    }

    @Test
    fun stationComesFromTheTable150msAfterTheLastChange() {
        assertEquals("Radio Eins", text(R.id.style_radio_title))
        val cover = (home<ImageView>(R.id.style_radio_cover).drawable as BitmapDrawable).bitmap
        assertEquals(R.drawable.radio_cover, shadowOf(cover).createdFromResId)
        RadioModel.setBand(RadioUtils.BAND_AM)
        // 100 ms after the band change, the FM title still shows because the 150 ms wait has not
        // ended.
        idle(100)
        assertEquals("Radio Eins", text(R.id.style_radio_title))
        // The next 50 ms complete the wait, and the title for AM 531 appears.
        idle(50)
        assertEquals("Mittelwelle Info", text(R.id.style_radio_title))
        RadioModel.setBand(RadioUtils.BAND_FM)
        // Band and city change together, so one 150 ms wait after the last change gives Hamburg's
        // FM station at 87.50.
        MainModel.setCity("Hamburg")
        idle(150)
        assertEquals("Hafen Radio", text(R.id.style_radio_title))
        home<View>(R.id.style_radio_next).performClick()
        idle(150)
        // 87.60 in Hamburg has no station, so the title is empty.
        assertEquals("", text(R.id.style_radio_title))
    }

    @Test
    fun buttonsTuneTheCarsRadioOnTapAndLongPress() {
        // A tap steps one channel: 8750 + 10 = 8760, shown as 87.60.
        home<View>(R.id.style_radio_next).performClick()
        assertEquals("87.60", text(R.id.style_radio_freq))
        home<View>(R.id.style_radio_prev).performClick()
        home<View>(R.id.style_radio_prev).performClick()
        // Two steps back from 8760 reach 8750, then channel -1. floorMod turns that into channel
        // 205 of the 206 channels, and 8750 + 205 * 10 = 10800.
        assertEquals("108.00", text(R.id.style_radio_freq))
        // The long press is consumed (true) and steps forward. From 10800, channel 206 wraps to 0,
        // which is 8750.
        assertTrue(home<View>(R.id.style_radio_next).performLongClick())
        assertEquals("87.50", text(R.id.style_radio_freq))
        // The long press on prev wraps back to 10800. The search tap after it returns to the
        // band's lowest, 8750.
        assertTrue(home<View>(R.id.style_radio_prev).performLongClick())
        home<View>(R.id.style_radio_search).performClick()
        assertEquals("87.50", text(R.id.style_radio_freq))
        home<View>(R.id.style_radio_next).performClick()
        // From 87.60, a long press on search also lands on 8750.
        assertTrue(home<View>(R.id.style_radio_search).performLongClick())
        assertEquals("87.50", text(R.id.style_radio_freq))
    }

    @Test
    fun coverOpensTheRadioApp() {
        home<View>(R.id.style_radio_cover).performClick()
        val intent = started()!!
        assertEquals("com.valdetra.radio", intent.action)
        assertEquals("com.valdetra.media", intent.`package`)
    }

    @Test
    fun takesRadioIconUpdatesOnlyWhileResumed() {
        // Reaches the card as a child fragment of the home container to read its mFreqIcon field
        // directly.
        val card = activity.supportFragmentManager.findFragmentById(R.id.home_container)!!
            .childFragmentManager.findFragmentById(R.id.hotseat_media_widget) as StyleHotseatRadioWidget
        assertNotNull(card.mFreqIcon)
        controller.pause()
        // With the field cleared during the pause, any non-null value must come from a later
        // update. None comes while paused, and resuming brings one.
        card.mFreqIcon = null
        home<View>(R.id.style_radio_next).performClick()
        idle(150)
        assertNull(card.mFreqIcon)
        controller.resume()
        assertNotNull(card.mFreqIcon)
    }
}
