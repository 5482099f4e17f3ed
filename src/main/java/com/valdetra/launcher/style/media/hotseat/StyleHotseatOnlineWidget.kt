/*
 * Shows an online radio player in the hotseat, with a play/pause icon, a title, an artist line and
 * a station image. onViewCreated finds the views, hides the time labels and the progress bar, and
 * builds a MediaPresenter tied to the online radio service and the play, next and previous
 * buttons. That presenter's listeners are registered in onResume and removed in onPause.
 * Play-state changes and online callbacks both re-run the skin attribute, which reads the
 * application-wide presenter to choose the connecting, pause or play icon.
 */
package com.valdetra.launcher.style.media.hotseat

import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.valdetra.launcher.LauncherApplication
import com.valdetra.launcher.R
import com.valdetra.launcher.style.StyleFragment
import com.valdetra.launcher.style.StyleModel
import com.valdetra.launcher.utils.RadioRes
import com.valdetra.media.entities.MediaSource
import com.valdetra.media.entities.RadioSource
import com.valdetra.media.player.IPlayer
import com.valdetra.media.service.MediaPresenter

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import qin.skin.SkinCore
import qin.skin.SkinDelegate
import qin.skin.item.attr.base.DrawableSkinAttr

class StyleHotseatOnlineWidget : StyleFragment(R.layout.auto_style_host_hotseat_media),
    MediaPresenter.OnPlayStateChangedListener,
    IPlayer.OnlineCallback {
    /**
     * Set only in onViewCreated; until then every call made through it is skipped.
     */
    private var mOnline: MediaPresenter? = null
    var playView: ImageView? = null
    var titleView: TextView? = null
    var artistView: TextView? = null
    private var mSeekBar: ProgressBar? = null
    var mIcon: ImageView? = null
    private var expand: ImageView? = null
    val mSkinCore: SkinCore by lazy { SkinCore.skinCore() }

    // Play/pause button icon; shows a loading animation while the online stream is connecting
    private val mSkinAttr = object : DrawableSkinAttr(
        defId = R.drawable.icon_style_media_play
    ) {
        // Sets the drawable only on an ImageView and starts it only when it is an
        // AnimationDrawable, so the loading animation runs and static icons are left as they are.
        override fun apply(view: View, newDrawable: Drawable) {
            if (view is ImageView) {
                view.setImageDrawable(newDrawable)
            }
            (newDrawable as? AnimationDrawable)?.start()
        }

        // Picks the resource name and default id again on every call, then hands off to the base
        // apply. The connecting state is checked first, so it overrides playing or paused.
        override fun apply(view: View, skin: SkinDelegate) {
            if (globalOnline.getOnlineState() == MediaPresenter.ONLINE_CONNECTING) {
                resTitle = "online_loading_anim"
                defId = R.drawable.online_loading_anim
            } else {
                val isPlaying = globalOnline.isPlaying()
                resTitle = if (isPlaying) "icon_style_media_pause" else "icon_style_media_play"
                defId = if (isPlaying) R.drawable.icon_style_media_pause else R.drawable.icon_style_media_play
            }
            super.apply(view, skin)
        }
    }
    /**
     * Read from the application on every access, never cached; state queries go here, while
     * listeners go to mOnline.
     */
    val globalOnline: MediaPresenter
        get() = LauncherApplication.me.onlinePresenter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        playView = view.findViewById<ImageView>(R.id.media_play_pause)
        titleView = view.findViewById<TextView>(R.id.media_title)
        artistView = view.findViewById<TextView>(R.id.media_artist)
        mSeekBar = view.findViewById<ProgressBar>(R.id.media_progress)
        mIcon = view.findViewById<ImageView>(R.id.media_icon)
        expand = view.findViewById<ImageView>(R.id.media_expand)
        playView?.let { mSkinCore.addSkinAttr(it, mSkinAttr) }
        expand?.setOnClickListener { StyleModel.isMediaWidgetClose.postValue(false) }
        mIcon?.setOnClickListener {
            val intent = Intent("com.valdetra.online")
            intent.setPackage("com.valdetra.media")
            startActivity(intent)
        }
        // The time labels and the progress bar are hidden, and the bar is disabled so it takes no
        // input.
        view.findViewById<View>(R.id.play_time)?.visibility = View.GONE
        view.findViewById<View>(R.id.total_time)?.visibility = View.GONE
        mSeekBar?.isEnabled = false
        mSeekBar?.visibility = View.GONE
        mOnline = MediaPresenter(
            requireContext(),
            "com.valdetra.media.online.OnlineRadioService",
            requireView().findViewById(R.id.media_play_pause),
            requireView().findViewById(R.id.media_next),
            requireView().findViewById(R.id.media_prev),
        )
    }

    /**
     * Listeners are registered before the refresh below, so changes made after it still reach this
     * fragment.
     */
    override fun onResume() {
        mOnline?.registerOnPlayStateChangedListener(this)
        mOnline?.registerOnlineCallback(this)
        super.onResume()
        // If a song is already loaded, the title and image are filled in now instead of waiting
        // for the next callback; the playing flag comes from mOnline, the song from globalOnline.
        globalOnline.getPlayingSong()?.let {
            onChanged(mOnline?.isPlaying() ?: false, it)
        }
        playView?.let { mSkinAttr.apply(it, mSkinCore.skinDelegate) }
    }


    /**
     * Mirrors onResume, so a paused fragment gets no callbacks.
     */
    override fun onPause() {
        mOnline?.unregisterOnPlayStateChangedListener(this)
        mOnline?.unregisterOnlineCallback(this)
        super.onPause()
    }

    companion object {
        val TAG = "StyleOnlineWidget"
    }

    override fun onChanged(isPlaying: Boolean, song: MediaSource?) {
        Log.e(
            "Online",
            "Online onChanged <<" + (song is RadioSource) + ">>" + isPlaying + "  " + song + " "
        )
        // The icon refresh runs 100 ms later and is skipped entirely when mh is null.
        mh?.postDelayed({
            CoroutineScope(Dispatchers.Main).launch {
                playView?.let {
                    mSkinAttr.apply(it, mSkinCore.skinDelegate)
                }
            }
        }, 100)

        mIcon?.let {
            // Looks up the station by the song path, which may be null. With no source, the title
            // falls back to the default string. Missing artist fields become empty, so a country
            // of "FR" alone gives "FR  ".
            RadioRes.require().handleOnline(song?.path) { source, bmp ->
                it.setImageBitmap(bmp)
                titleView?.text = source?.title ?: getString(R.string.mode_online_title)
                artistView?.text =
                    "${source?.country ?: ""} ${source?.local ?: ""} ${source?.type ?: ""}"
            }
        }
    }

    /**
     * Ignores both arguments and only refreshes the icon, which reads the current state itself.
     */
    override fun onlineChanged(source: RadioSource?, state: Int) {
        playView?.let { mSkinAttr.apply(it, mSkinCore.skinDelegate) }
    }
}
