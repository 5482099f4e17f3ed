/*
 * Process-wide LiveData singletons whose values outlive any one activity, so tests reset all three
 * before each run.
 */
package com.valdetra.launcher.style

import androidx.lifecycle.MutableLiveData

/** The state that the home panel and the main screen share. */
object StyleModel {
    val isMediaWidgetClose = MutableLiveData(false)
    val pipWindowShowing = MutableLiveData(false)
    /** Unset until the first tap; null reads as false. */
    val pipOverlayShowing = MutableLiveData<Boolean>()
}
