/*
 * Base for Robolectric screen tests. Before each test it resets the singleton models, lets a
 * subclass set its car state, builds the activity to resumed and idles a second of main-looper
 * time. After each test it tears the activity down. The helpers advance the paused looper, read
 * started intents, register launchable apps and find views inside one screen's container.
 */
package com.valdetra.launcher

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.annotation.IdRes
import com.valdetra.launcher.style.StyleModel
import com.valdetra.manger.module.bt.BluetoothModel
import com.valdetra.manger.module.main.MainModel
import com.valdetra.manger.module.radio.RadioModel
import com.valdetra.manger.module.radio.RadioUtils
import com.valdetra.manger.module.sound.SoundModel
import java.time.Duration
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Starts MainActivity as the app does, from a known car and screen state, and ends it after. */
@RunWith(RobolectricTestRunner::class)
abstract class LauncherCase {
    lateinit var controller: ActivityController<MainActivity>
    val activity: MainActivity get() = controller.get()

    /** The car state a test starts from; a test sets what it needs before the screen starts. */
    open fun car() {}

    @Before
    fun start() {
        // These objects keep their values across tests in one process, so each goes back to a
        // start state, and pipOverlayShowing goes back to unset.
        StyleModel.isMediaWidgetClose.value = false
        StyleModel.pipWindowShowing.value = false
        StyleModel.pipOverlayShowing.value = null
        MainModel.setAppId(0)
        MainModel.setCity(null)
        BluetoothModel.setConnected(false)
        BluetoothModel.setCalling(false)
        RadioModel.setBand(RadioUtils.BAND_FM)
        SoundModel.setVolume(10)
        car()
        // car runs before setup so the first layout already reflects its state, as with appId 10
        // for the media card.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Runs startup work posted to the main looper, including tasks delayed by up to one
        // second.
        idle(1000)
    }

    @After
    fun end() {
        controller.pause().stop().destroy()
    }

    /**
     * With 0 it runs only tasks already due; otherwise idleFor moves the looper's clock forward
     * and runs whatever falls due.
     */
    fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Runs frames for that long, 50 ms at a time; once ShadowChoreographer is paused, animations advance only so. */
    fun frames(ms: Int) = repeat(ms / 50) { idle(50) }

    /** The next activity the app started, if any. */
    fun started(): Intent? = shadowOf(activity).nextStartedActivity

    /** Installs an app with a launch activity. */
    fun install(packageName: String) {
        val component = ComponentName(packageName, "$packageName.Main")
        val packages = shadowOf(activity.packageManager)
        // With the MAIN and LAUNCHER filter below, the package manager resolves a launch intent
        // for the package, which MediaManager checks.
        packages.addActivityIfNotPresent(component)
        packages.addIntentFilterForActivity(
            component, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
    }

    /** A view of the home panel. */
    fun <T : View> home(@IdRes id: Int): T = activity.findViewById<View>(R.id.home_container).findViewById(id)!!

    /** The text of a home-panel view. */
    fun text(@IdRes id: Int): String = home<TextView>(id).text.toString()

    /** A view of the main screen. */
    fun <T : View> main(@IdRes id: Int): T = activity.findViewById<View>(R.id.main_container).findViewById(id)!!
}
