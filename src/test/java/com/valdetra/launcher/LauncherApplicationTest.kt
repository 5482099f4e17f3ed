/*
 * Checks that startup assigned me to the Robolectric application and that both containers hold
 * resumed, shown fragments of the right types.
 */
package com.valdetra.launcher

import com.valdetra.launcher.style.StyleHome
import com.valdetra.launcher.style.StyleMain
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment

class LauncherApplicationTest : LauncherCase() {
    @Test
    fun startsWithHomePanelAndMainScreen() {
        // The same instance shows that the application's onCreate ran before the test.
        assertSame(RuntimeEnvironment.getApplication(), LauncherApplication.me)
        val fragments = activity.supportFragmentManager
        val home = fragments.findFragmentById(R.id.home_container)
        val main = fragments.findFragmentById(R.id.main_container)
        assertTrue(home is StyleHome && home.isResumed && home.requireView().isShown)
        assertTrue(main is StyleMain && main.isResumed && main.requireView().isShown)
    }
}
