/*
 * Checks the flip clock by mapping the five ImageViews' time_ drawables back to text and comparing
 * it with the hour the test chose and the real minute. Each change of hour is made by setting the
 * default zone and sending the broadcast the clock listens for. The zone in force when the test
 * object is built is saved and put back after every test.
 */
package com.valdetra.launcher.views

import android.content.Intent
import android.provider.Settings
import android.view.ViewGroup
import android.widget.ImageView
import com.valdetra.launcher.LauncherCase
import com.valdetra.launcher.R
import java.util.Calendar
import java.util.SimpleTimeZone
import java.util.TimeZone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer

/**
 * The flip clock in the main screen's time_layout. It reads the machine's clock, so each test starts
 * early in a minute, in a time zone where it is 13 o'clock, and moves the zone on by hours.
 */
class TimeViewTest : LauncherCase() {
    private val zone = TimeZone.getDefault()
    private val clock get() = main<ViewGroup>(R.id.time_layout).getChildAt(0) as TimeView
    private var hour = 13

    override fun car() {
        use24Hours("24")
        // expected() reads the minute again after the clock has updated. Waiting while the second
        // is 50 or more keeps that minute from rolling over between the two reads.
        while (Calendar.getInstance().get(Calendar.SECOND) >= 50) Thread.sleep(200)
        moveZoneTo(13)
    }

    @After
    fun restoreZone() = TimeZone.setDefault(zone)

    private fun use24Hours(format: String) {
        Settings.System.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.System.TIME_12_24, format)
    }

    private fun moveZoneTo(hour: Int) {
        // The offset is the wanted hour minus the UTC hour, in ms: at 09 UTC, asking for 13 gives
        // +4 h. A UTC hour changes only at a minute boundary, so the wait in car() also keeps this
        // offset valid.
        val utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY)
        TimeZone.setDefault(SimpleTimeZone((hour - utc) * 3_600_000, "Test"))
        this.hour = hour
    }

    private fun expected(hour: Int) = "%02d:%02d".format(hour, Calendar.getInstance().get(Calendar.MINUTE))

    /** The time as the clock's digit drawables show it. */
    private fun shown() = (0 until 5).joinToString("") {
        val drawable = shadowOf((clock.getChildAt(it) as ImageView).drawable).createdFromResId
        // An entry name loses its time_ prefix to give a digit, and time_10 gives the colon. For
        // example, time_1, time_3, time_10, time_0, time_5 read as 13:05.
        activity.resources.getResourceEntryName(drawable).removePrefix("time_").replace("10", ":")
    }

    private fun send(action: String) {
        activity.sendBroadcast(Intent(action))
        idle()
    }

    @Test
    fun showsTheTimeInTheSystemsHourFormat() {
        assertEquals(expected(13), shown())
        // Under the 12 hour setting, 13 o'clock must show as 01.
        use24Hours("12")
        send(Intent.ACTION_TIME_CHANGED)
        frames(600)
        assertEquals(expected(1), shown())
        // From 13 to 12, this time through the time zone broadcast.
        moveZoneTo(12)
        send(Intent.ACTION_TIMEZONE_CHANGED)
        frames(600)
        assertEquals(expected(12), shown())
    }

    @Test
    fun flipsTheChangedDigitsOnEachTimeBroadcastUntilDetached() {
        // With the choreographer paused, animation frames advance only when the test advances
        // them, so the flip can be caught partway.
        ShadowChoreographer.setPaused(true)
        moveZoneTo(14)
        send(Intent.ACTION_TIMEZONE_CHANGED)
        frames(250)
        // From 13 to 14 only the second hour digit changes, so only the second view is turned off
        // a whole number of turns.
        assertEquals(listOf(false, true, false, false, false), (0 until 5).map { clock.getChildAt(it).rotationX % 360f != 0f })
        frames(300)
        assertEquals(expected(14), shown())
        // Each broadcast moves the hour on by one, to 15 and then 16, and the clock must follow
        // both.
        for (action in listOf(Intent.ACTION_TIME_TICK, Intent.ACTION_TIME_CHANGED)) {
            moveZoneTo(hour + 1)
            send(action)
            frames(600)
            assertEquals(expected(hour), shown())
        }
        val detached = clock
        (detached.parent as ViewGroup).removeView(detached)
        // Once the clock is detached, no receiver whose class is nested in TimeView may stay
        // registered with the application.
        assertTrue(shadowOf(activity.application).registeredReceivers.none { it.broadcastReceiver.javaClass.enclosingClass == TimeView::class.java })
    }
}
