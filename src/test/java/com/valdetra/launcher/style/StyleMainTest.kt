/*
 * Tests the main screen: which card sits in the media_widget slot for each appId and call state,
 * the widening and shrinking of the media card along with the clock and pip window, the pip apps
 * button, the clock's tap and the platform-only blur layers.
 */
package com.valdetra.launcher.style

import android.provider.Settings
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.valdetra.launcher.LauncherCase
import com.valdetra.launcher.MainActivity
import com.valdetra.launcher.R
import com.valdetra.launcher.style.media.hotseat.StyleHotseatBtMusicWidget
import com.valdetra.launcher.style.media.hotseat.StyleHotseatMediaWidget
import com.valdetra.launcher.style.media.hotseat.StyleHotseatMusicWidget
import com.valdetra.launcher.style.media.hotseat.StyleHotseatOnlineWidget
import com.valdetra.launcher.style.media.hotseat.StyleHotseatRadioWidget
import com.valdetra.manger.module.bt.BluetoothModel
import com.valdetra.manger.module.main.MainModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowSystemProperties

class StyleMainTest : LauncherCase() {
    private val screen get() = activity.supportFragmentManager.findFragmentById(R.id.main_container)!!
    /**
     * Nullable so a test can see an empty slot; the slot lives in the main screen fragment's child
     * fragment manager.
     */
    private fun card() = screen.childFragmentManager.findFragmentById(R.id.media_widget)

    @Test
    fun mediaCardFollowsTheCarsAppButNotDuringACall() {
        val cards = listOf(1 to StyleHotseatRadioWidget::class.java, 3 to StyleHotseatBtMusicWidget::class.java,
            10 to StyleHotseatMediaWidget::class.java, 7 to StyleHotseatOnlineWidget::class.java,
            null to StyleHotseatMusicWidget::class.java)
        for ((appId, card) in cards) {
            MainModel.setAppId(appId)
            // Unlike the hotseat, this slot changes after a plain idle, without the 500 ms wait.
            idle()
            assertEquals("appId $appId", card, card()?.javaClass)
        }
        BluetoothModel.setCalling(true)
        // During a call the slot keeps its card, which is the music card left by appId null.
        MainModel.setAppId(1)
        idle()
        assertEquals(StyleHotseatMusicWidget::class.java, card()?.javaClass)
        BluetoothModel.setCalling(false)
        BluetoothModel.setConnected(true)
        // After the call ends and a Bluetooth change arrives, the held appId 1 applies.
        idle()
        assertEquals(StyleHotseatRadioWidget::class.java, card()?.javaClass)
        val other = Fragment()
        // A fragment that is not one of the cards is left in place by later appId changes.
        screen.childFragmentManager.beginTransaction().replace(R.id.media_widget, other).commitNow()
        MainModel.setAppId(7)
        idle()
        assertTrue(card() === other)
    }

    @Test
    fun closingShrinksTheCardAndShowsPipAndClockOpeningExpandsIt() {
        val card = main<View>(R.id.media_card)
        val width = activity.resources.getDimension(R.dimen.auto_style_host_widget_width).toInt()
        val wide = activity.resources.getDimension(R.dimen.auto_style_host_widget_expand_width).toInt()
        // The pip window counts only if exactly one StyleEmbeddedWindow is visible and its view
        // sits in pip_content; otherwise this returns null.
        fun pip() = activity.supportFragmentManager.fragments.filterIsInstance<StyleEmbeddedWindow>()
            .singleOrNull()?.takeIf { it.isVisible && it.requireView().parent == main(R.id.pip_content) }
        assertEquals(wide, card.layoutParams.width)
        // Frames run only as the clock is idled on, so the animation can be seen half way.
        ShadowChoreographer.setPaused(true)
        StyleModel.isMediaWidgetClose.value = true
        // After 250 ms the width lies strictly between the two widths, and another 300 ms ends the
        // shrink at the narrow width.
        frames(250)
        assertTrue(card.layoutParams.width in (width + 1) until wide)
        frames(300)
        assertEquals(width, card.layoutParams.width)
        // When closed, the screen shows the clock, the pip window and the expand button, and marks
        // the pip window as showing.
        assertEquals(View.VISIBLE, main<View>(R.id.time_layout).visibility)
        assertTrue(pip() != null)
        assertEquals(View.VISIBLE, main<View>(R.id.media_expand).visibility)
        assertEquals(true, StyleModel.pipWindowShowing.value)
        StyleModel.isMediaWidgetClose.value = false
        // 600 ms is enough for the card to widen back, which undoes all of it.
        frames(600)
        assertEquals(wide, card.layoutParams.width)
        assertEquals(View.GONE, main<View>(R.id.time_layout).visibility)
        assertNull(pip())
        assertEquals(View.GONE, main<View>(R.id.media_expand).visibility)
        assertEquals(false, StyleModel.pipWindowShowing.value)
    }

    @Test
    fun pipWindowShowsCardAndAppsButtonWhichTogglesTheOverlay() {
        val pipCard = main<View>(R.id.pip_app_card)
        val button = main<ImageView>(R.id.pip_apps_button)
        button.performClick()
        idle()
        // With the pip window hidden, the tap leaves the overlay unset.
        assertNull(StyleModel.pipOverlayShowing.value)
        // Setting the flag shows the card and the button at once, since LiveData notifies active
        // observers within setValue.
        StyleModel.pipWindowShowing.value = true
        assertEquals(View.VISIBLE, pipCard.visibility)
        assertEquals(View.VISIBLE, button.visibility)
        button.performClick()
        idle()
        assertEquals(true, StyleModel.pipOverlayShowing.value)
        // The button's image tracks the overlay, using the expanded icon while the overlay shows.
        assertEquals(R.drawable.icon_style_pip_apps_expanded, shadowOf(button.drawable).createdFromResId)
        button.performClick()
        idle()
        assertEquals(false, StyleModel.pipOverlayShowing.value)
        assertEquals(R.drawable.icon_style_pip_apps, shadowOf(button.drawable).createdFromResId)
        StyleModel.pipWindowShowing.value = false
        // When hidden, the card stays invisible and keeps its space, while the button is gone.
        assertEquals(View.INVISIBLE, pipCard.visibility)
        assertEquals(View.GONE, button.visibility)
    }

    @Test
    fun clockOpensDateSettings() {
        main<View>(R.id.time_layout).performClick()
        assertEquals(Settings.ACTION_DATE_SETTINGS, started()?.action)
    }

    @Test
    fun blurLayersStayOnlyOnThe6318Platform() {
        val blurs = listOf(R.id.shape_blurview_0, R.id.shape_blurview_1, R.id.shape_blurview_2, R.id.shape_blurview_3)
        // distinct() folds the four states into one, so the list holds a single value only when
        // all four match.
        assertEquals(listOf(View.GONE), blurs.map { main<View>(it).visibility }.distinct())
        ShadowSystemProperties.override("sys.fyt.platform", "ums6318")
        val other = Robolectric.buildActivity(MainActivity::class.java).setup()
        val screen = other.get().findViewById<View>(R.id.main_container)
        assertEquals(listOf(View.VISIBLE), blurs.map { screen.findViewById<View>(it).visibility }.distinct())
        other.pause().stop().destroy()
    }
}
