/*
 * Tracks the first active media session and publishes its state as LiveData for the cards. start
 * must run first: it keeps the package manager and listens for session changes. follow moves the
 * one shared callback to the new first controller and republishes the app and icon. update runs
 * from follow and from every metadata or playback change, and republishes the tags and play time.
 */
package com.valdetra.launcher.media

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.media.MediaMetadata
import android.media.session.MediaController
import android.media.session.MediaSessionManager
import android.media.session.PlaybackState
import android.os.Handler
import android.os.Looper

import androidx.lifecycle.MutableLiveData

/** What the active media session plays: its tags, play time, app icon and app. */
object MediaManager {
    class Id3(val title: String, val artist: String)
    class PlayTime(val isValid: Boolean, val duration: Long, val currentTimeMs: Long)

    val mId3 = MutableLiveData<Id3>()
    val mPlayTime = MutableLiveData<PlayTime>()
    val mIcon = MutableLiveData<Drawable?>()
    val mApp = MutableLiveData<MediaApp?>()

    private lateinit var packageManager: PackageManager
    private var controller: MediaController? = null
    /**
     * There is one instance, so follow can unregister it from the previous controller before
     * registering it on the next.
     */
    private val callback = object : MediaController.Callback() {
        override fun onMetadataChanged(metadata: MediaMetadata?) = update()
        override fun onPlaybackStateChanged(state: PlaybackState?) = update()
    }

    fun start(context: Context) {
        packageManager = context.packageManager
        val sessionManager = context.getSystemService(MediaSessionManager::class.java)
        sessionManager.addOnActiveSessionsChangedListener({ follow(it) }, null)
        follow(sessionManager.getActiveSessions(null))
    }

    private fun follow(controllers: List<MediaController>?) {
        // Detaches from the old session first; otherwise its changes would keep calling update
        // after the switch.
        controller?.unregisterCallback(callback)
        controller = controllers?.firstOrNull()
        // The main-looper handler delivers callbacks on the main thread, where LiveData.value may
        // be set.
        controller?.registerCallback(callback, Handler(Looper.getMainLooper()))
        mApp.value = controller?.let { MediaApp(it.packageName, packageManager.getLaunchIntentForPackage(it.packageName) != null) }
        mIcon.value = controller?.let {
            try {
                packageManager.getApplicationIcon(it.packageName)
            } catch (e: PackageManager.NameNotFoundException) {
                null
            }
        }
        update()
    }

    private fun update() {
        val metadata = controller?.metadata
        mId3.value = Id3(
            metadata?.getString(MediaMetadata.METADATA_KEY_TITLE) ?: "",
            metadata?.getString(MediaMetadata.METADATA_KEY_ARTIST) ?: ""
        )
        val duration = metadata?.getLong(MediaMetadata.METADATA_KEY_DURATION) ?: 0L
        val position = controller?.playbackState?.position ?: PlaybackState.PLAYBACK_POSITION_UNKNOWN
        // Example: duration 240000 with position 60000 is valid, while no session gives 0 and an
        // unknown position, so it is invalid.
        mPlayTime.value = PlayTime(duration > 0 && position >= 0, duration, position)
    }
}
