/*
 * Hosts the home panel and the main screen in two containers, and opens the system wallpaper
 * picker on request.
 */
package com.valdetra.launcher

import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.FragmentActivity

import com.valdetra.launcher.style.StyleHome
import com.valdetra.launcher.style.StyleMain
import com.valdetra.utils.ActivityUtils

class MainActivity : FragmentActivity(R.layout.activity_main) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // StyleHome and StyleMain share StyleModel, so both are on screen side by side.
        if (savedInstanceState == null) {
            // Added only on a first start, because after recreation the fragment manager restores
            // both fragments itself and adding them again would stack duplicates.
            supportFragmentManager.beginTransaction()
                .add(R.id.home_container, StyleHome())
                .add(R.id.main_container, StyleMain())
                .commit()
        }
    }

    fun startWallpaperActivity() {
        ActivityUtils.startActivitySafely(this, Intent(Intent.ACTION_SET_WALLPAPER))
    }
}
