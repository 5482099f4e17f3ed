/*
 * Shows the current media item in a hotseat fragment, with previous, play/pause and next buttons
 * and an icon that opens the player. Each button sends the same AutoManager command and differs
 * only in its key code. Four LiveData streams from the launcher's MediaManager drive the views:
 * title and artist text, the current app, the progress bar and the icon. Observer callbacks write
 * the mediaApp, progressBar and iconJob fields, and the click handlers and later callbacks read
 * them. All observers are bound to viewLifecycleOwner, so they stop when the view is destroyed.
 */
package com.valdetra.launcher.style.media.hotseat

import android.graphics.Bitmap
import android.content.Intent
import android.media.AudioManager
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.valdetra.launcher.R
import com.valdetra.launcher.media.MediaApp
import com.valdetra.launcher.style.StyleFragment
import com.valdetra.manger.AutoManager
import com.valdetra.media.MediaFiles
import com.valdetra.utils.ActivityUtils
import com.valdetra.utils.BitmapUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import syu.utils.MediaManager

open class StyleHotseatMediaWidget :
    StyleFragment(R.layout.auto_style_host_hotseat_third) {
    companion object {
        /**
         * Holds one instance, built the first time the companion is accessed.
         */
        val me = StyleHotseatMediaWidget()
    }

    /**
     * Built on first read. Because it uses requireContext, that first read must happen while the
     * fragment is attached, or it throws.
     */
    private val mediaFocusManager: MediaManager by lazy {
        MediaManager.createManager(requireContext(), "Media")
    }

    private val mListener =
        object : AudioManager.OnAudioFocusChangeListener {
            override fun onAudioFocusChange(focusChange: Int) {

            }
        }
    /**
     * Set by the mApp observer and read by the icon click. It stays null until the first emission,
     * so the click falls back to the intent.
     */
    private var mediaApp: MediaApp? = null
    /**
     * Kept so that the next icon emission can cancel unfinished drawing work.
     */
    private var iconJob: Job? = null
    /**
     * Null until onViewCreated assigns it. The play-time observer reaches it only through safe
     * calls.
     */
    private var progressBar: ProgressBar? = null
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        progressBar = view.findViewById<ProgressBar>(R.id.media_progress)
        view.findViewById<View>(R.id.media_prev).setOnClickListener {
            // The first two arguments are the same for all three buttons. Only the key code
            // changes.
            AutoManager.requestInstance().command(0, 133, KeyEvent.KEYCODE_MEDIA_PREVIOUS)
        }
        view.findViewById<View>(R.id.media_play_pause).setOnClickListener {
            AutoManager.requestInstance().command(0, 133, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)
        }
        view.findViewById<View>(R.id.media_next).setOnClickListener {
            AutoManager.requestInstance().command(0, 133, KeyEvent.KEYCODE_MEDIA_NEXT)
        }
        view.findViewById<ImageView>(R.id.media_icon).setOnClickListener {
            // A known, valid media app is opened by its package. Otherwise the "com.valdetra.music"
            // action is sent to the com.valdetra.media package.
            mediaApp.let {
                if (it != null && it.isValid) {
                    ActivityUtils.startActivitySafely(requireContext(), it.packageName)
                } else {
                    var intent = Intent("com.valdetra.music")
                    intent.setPackage("com.valdetra.media")
                    startActivity(intent)
                }
            }
        }

        // Each field falls back to a string resource when it equals MediaFiles.UNKNOWN or is
        // empty. For example, an empty title shows mode_music_title.
        com.valdetra.launcher.media.MediaManager.mId3.observe(viewLifecycleOwner) {
            view.findViewById<TextView>(R.id.media_title).text =
                if (!it.title.equals(MediaFiles.UNKNOWN) && it.title.isNotEmpty()) it.title else  getString(R.string.mode_music_title)
            view.findViewById<TextView>(R.id.media_artist).text =
                if (!it.artist.equals(MediaFiles.UNKNOWN) && it.artist.isNotEmpty()) it.artist else getString(R.string.artist_unknown)
        }
        com.valdetra.launcher.media.MediaManager.mApp.observe(viewLifecycleOwner) {
            mediaApp = it
        }
        // The duration becomes max and currentTimeMs becomes progress, both truncated with toInt.
        // For example, 240000 and 60000 fill a quarter of the bar. An invalid play time hides the
        // bar with GONE, so it takes no layout space.
        com.valdetra.launcher.media.MediaManager.mPlayTime.observe(viewLifecycleOwner) {
            if (it.isValid) {
                progressBar?.visibility = View.VISIBLE
                progressBar?.max = it.duration.toInt()
                progressBar?.progress = it.currentTimeMs.toInt()
            } else {
                progressBar?.visibility = View.GONE
            }
        }
        com.valdetra.launcher.media.MediaManager.mIcon.observe(viewLifecycleOwner) {
            // A newer icon drops the one still being drawn.
            iconJob?.cancel()
            if (it != null) {
                // The icon is converted and rounded off the main thread. Only the setImageBitmap
                // call runs back on Main, and only while this view lives.
                iconJob = viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                    // Width and height come from the same dimension, so the rounded icon is
                    // square.
                    val width: Float =
                        view.resources.getDimension(R.dimen.style_media_widget_icon_size)
                    val height: Float = view.resources.getDimension(R.dimen.style_media_widget_icon_size)
                    val radius: Float = view.resources.getDimension(R.dimen.auto_style_host_card_radius)
                    val bitmap = BitmapUtils.drawable2Bitmap(it)
                    val filletBitmap =
                        BitmapUtils.filletBitmap(bitmap, width, height, radius)
                    withContext(Dispatchers.Main) {
                        view.findViewById<ImageView>(R.id.media_icon).setImageBitmap(
                            filletBitmap
                        )
                    }
                }
            }
            // With no icon, a drawable named "music_icon_00" is looked up by name. getIdentifier
            // returns 0 when it is missing, so the imgId > 0 check skips drawing. Unlike the
            // branch above, this conversion runs on the calling thread. Only the setImageBitmap
            // call is launched in the lifecycle scope.
            if (it == null) {
                var imgId: Int =
                    resources.getIdentifier("music_icon_00", "drawable", requireContext().packageName)
                if (imgId > 0) {
                    var drawable = resources.getDrawable(imgId, null)
                    val bitmap = BitmapUtils.drawable2Bitmap(drawable)
                    val width: Float =
                        resources.getDimension(R.dimen.style_media_widget_icon_size)
                    val height: Float = resources.getDimension(R.dimen.style_media_widget_icon_size)
                    val radius: Float = resources.getDimension(R.dimen.auto_style_host_card_radius)
                    val filletBitmap =
                        BitmapUtils.filletBitmap(Bitmap.createBitmap(bitmap), width, height, radius)
                    viewLifecycleOwner.lifecycleScope.launch {
                        view.findViewById<ImageView>(R.id.media_icon).setImageBitmap(
                            filletBitmap
                        )
                    }
                }
            }
        }
    }

}
