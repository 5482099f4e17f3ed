/*
 * Bluetooth variant of the hotseat media card that keeps the whole base card and replaces only
 * what a tap on the icon does.
 */
package com.valdetra.launcher.style.media.hotseat

import android.os.Bundle
import android.view.View

import com.valdetra.launcher.R
import com.valdetra.utils.ActivityUtils

/**
 * Bluetooth music arrives as a media session like other media apps, so this is the media card; only
 * its icon opens the Bluetooth app.
 */
class StyleHotseatBtMusicWidget : StyleHotseatMediaWidget() {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Called first so the base card is set up; a view holds one click listener, so the one set
        // below replaces any the base set.
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.media_icon).setOnClickListener {
            ActivityUtils.startActivitySafely(requireContext(), "com.valdetra.bt")
        }
    }
}
