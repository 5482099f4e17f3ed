/*
 * Shows a hotseat media card that mirrors the music service's playback: title, artist, cover art,
 * a progress bar and a play/pause icon. onViewCreated binds the views, registers a skin attribute
 * for the play button and builds a MediaPresenter that is handed the play, next and previous
 * buttons. Listeners are registered in onResume and removed in onPause, so updates arrive only
 * while the fragment is resumed. Each state change re-skins the play icon, refills the texts and
 * cover, and switches progress callbacks on or off to match playback.
 */
package com.valdetra.launcher.style.media.hotseat

import android.content.Intent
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
import com.valdetra.launcher.utils.MusicRes
import com.valdetra.media.MediaFiles
import com.valdetra.media.entities.MediaSource
import com.valdetra.media.service.MediaPresenter

import qin.skin.SkinCore
import qin.skin.SkinDelegate
import qin.skin.item.attr.base.DrawableSkinAttr

class StyleHotseatMusicWidget : StyleFragment(R.layout.auto_style_host_hotseat_media),
    MediaPresenter.OnPlayStateChangedListener,
    MediaPresenter.OnPlayProgressChangedListener
{

    var mediaPresenter: MediaPresenter? = null
    var playView: ImageView? = null
    var titleView: TextView? = null
    var artistView: TextView? = null
    var mSeekBar: ProgressBar? = null
    var mIcon: ImageView? = null
    var expand: ImageView? = null
    val mSkinCore: SkinCore by lazy { SkinCore.skinCore() }
    // One attribute instance serves both icons because it rewrites its own resTitle and defId on
    // every apply; the drawable override changes only ImageView targets and leaves other views
    // alone.
    val mSkinAttr: DrawableSkinAttr = object : DrawableSkinAttr(defId = R.drawable.icon_style_media_play) {
        override fun apply(view: View, newDrawable: Drawable) {
            if (view is ImageView) {
                view.setImageDrawable(newDrawable)
            }
        }

        // Picks the play or pause icon from the current playback state before applying the skin
        override fun apply(view: View, delegate: SkinDelegate) {
            // A null presenter counts as not playing, so the play icon is chosen until the
            // presenter exists.
            val isPlaying = mediaPresenter?.isPlaying() == true
            resTitle = if (isPlaying) "icon_style_media_pause" else "icon_style_media_play"
            defId = if (isPlaying) R.drawable.icon_style_media_pause else R.drawable.icon_style_media_play
            super.apply(view, delegate)
        }
    }

    companion object {
        val TAG = "StyleMusicWidget"
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        playView = view.findViewById(R.id.media_play_pause)
        titleView = view.findViewById(R.id.media_title)
        artistView = view.findViewById(R.id.media_artist)
        mSeekBar = view.findViewById(R.id.media_progress)
        mIcon = view.findViewById(R.id.media_icon)
        expand = view.findViewById(R.id.media_expand)

        // Registers the play button with the skin core; onChanged later reapplies the same
        // attribute through the core's delegate.
        playView?.let { mSkinCore.addSkinAttr(it, mSkinAttr) }
        expand?.setOnClickListener { StyleModel.isMediaWidgetClose.postValue(false) }
        mIcon?.setOnClickListener {
            val intent = Intent("com.valdetra.music")
            intent.setPackage("com.valdetra.media")
            startActivity(intent)
        }

        // The buttons are looked up again on requireView, which is the same view passed in, so
        // this must run after the view is inflated.
        mediaPresenter = MediaPresenter(requireContext(),
                "com.valdetra.media.music.MusicService",
                requireView().findViewById(R.id.media_play_pause),
                requireView().findViewById(R.id.media_next),
                requireView().findViewById(R.id.media_prev))

    }

    override fun onResume() {
        mediaPresenter?.registerOnPlayStateChangedListener(this)
        mediaPresenter?.registerOnPlayProgressChangedListener(this)
        super.onResume()
        // Fills the card at once from the application's current song rather than waiting for the
        // next callback; when no song is set, nothing is updated here.
        LauncherApplication.me.musicPresenter.playingSong?.let {song ->
            onChanged(mediaPresenter?.isPlaying() ?:false, song)
        }
    }

    override fun onPause() {
        mediaPresenter?.unregisterOnPlayStateChangedListener(this)
        mediaPresenter?.unregisterOnPlayProgressChangedListener(this)
        super.onPause()
    }

    override fun onChanged(isPlaying: Boolean, song: MediaSource?) {
        Log.e("Qin","onChanged <<--------------->>>"+isPlaying + "  "+song)
        playView?.let { mSkinAttr.apply(it, mSkinCore.skinDelegate) }
        // A null or unknown name falls back to a string resource; a null song shows both
        // fallbacks.
        titleView?.text = song?.displayName.takeIf { it != null && it != MediaFiles.UNKNOWN } ?: getString(R.string.mode_music_title)
        artistView?.text = song?.artist.takeIf { it != null && it != MediaFiles.UNKNOWN } ?: getText(R.string.artist_unknown)
        mIcon?.let { iconView ->
            MusicRes.require().handleMusic(song) { _, bmp ->
                iconView.setImageBitmap(bmp)
            }
        }
        // Progress callbacks run only while playing, so on pause the bar stays at its last value.
        mediaPresenter?.enablePlayProgress(isPlaying)
    }

    override fun onChanged(progress: Int, duration: Int) {
        // Max is set before progress because ProgressBar clamps progress to the current max; with
        // an old max of 100 and new values 150 of 300, setting progress first would store 100.
        mSeekBar?.max = duration
        mSeekBar?.setProgress(progress, false)
    }
}
