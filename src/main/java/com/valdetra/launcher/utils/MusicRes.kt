/*
 * Singleton that hands a song's cover to a callback synchronously. The cover is the embedded
 * picture when the file has one that decodes, and otherwise the shared placeholder bitmap.
 */
package com.valdetra.launcher.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever

import com.valdetra.launcher.LauncherApplication
import com.valdetra.launcher.R
import com.valdetra.media.entities.MediaSource

/** Song covers: the art embedded in the song's file, else the placeholder music_icon_00. */
class MusicRes private constructor() {
    /**
     * Decoded once, on first need; it needs LauncherApplication.me, so it can only run after the
     * application's onCreate.
     */
    private val placeholder: Bitmap by lazy {
        BitmapFactory.decodeResource(LauncherApplication.me.resources, R.drawable.music_icon_00)
    }

    fun handleMusic(song: MediaSource?, cb: (MediaSource?, Bitmap?) -> Unit) {
        val art = song?.path?.let { embeddedPicture(it) }
        // A null song, a null path, missing art or undecodable bytes all lead to the placeholder.
        cb(song, art?.let { BitmapFactory.decodeByteArray(it, 0, it.size) } ?: placeholder)
    }

    private fun embeddedPicture(path: String): ByteArray? = try {
        MediaMetadataRetriever().use {
            it.setDataSource(path)
            it.embeddedPicture
        }
    } catch (e: Exception) {
        null
    }

    companion object {
        private val instance by lazy { MusicRes() }

        @JvmStatic
        fun require() = instance
    }
}
