/*
 * Application entry that publishes itself as me and starts the skin core and MediaManager's
 * session tracking. Both MediaPresenters are built only on first access, and UpdateIcon is the
 * callback type that RadioRes sends covers to.
 */
package com.valdetra.launcher

import android.graphics.Bitmap

import com.valdetra.launcher.media.MediaManager
import com.valdetra.media.service.MediaPresenter

import qin.skin.SkinCore

import syu.base.BaseApp

class LauncherApplication : BaseApp() {
    val mLauncherModel = LauncherModel()
    val musicPresenter: MediaPresenter by lazy {
        MediaPresenter(this, "com.valdetra.media.music.MusicService", null, null, null)
    }
    val onlinePresenter: MediaPresenter by lazy {
        MediaPresenter(this, "com.valdetra.media.online.OnlineRadioService", null, null, null)
    }

    interface UpdateIcon {
        fun onUpdate(icon: Bitmap)
    }

    override fun onCreate() {
        super.onCreate()
        // Assigned before the skin core and MediaManager start, since MusicRes and RadioRes read
        // me.resources and a lateinit me throws if read earlier.
        me = this
        SkinCore.skinCore().init(this)
        MediaManager.start(this)
    }

    companion object {
        /** The running application. */
        lateinit var me: LauncherApplication
            private set
    }
}
