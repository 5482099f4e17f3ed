/*
 * Singleton that looks up radio and online stations in comma-separated raw tables and passes each
 * result, with one shared cover bitmap, straight to a callback. Each table is parsed on its first
 * lookup and cached by resource id. handleRadio also pushes the cover to every registered
 * UpdateIcon handler.
 */
package com.valdetra.launcher.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.annotation.RawRes

import com.valdetra.launcher.LauncherApplication
import com.valdetra.launcher.R
import com.valdetra.media.entities.RadioSource

/**
 * Radio stations and their covers, from the plain tables in res/raw: radio_stations by city and
 * frequency ("DEF" is the default city), online_stations by stream path.
 */
class RadioRes private constructor() {
    private val updateIconHandlers = mutableListOf<LauncherApplication.UpdateIcon>()
    private val cover: Bitmap by lazy {
        BitmapFactory.decodeResource(LauncherApplication.me.resources, R.drawable.radio_cover)
    }

    fun handleRadio(freq: Int?, city: String, cb: (RadioSource?, Bitmap?) -> Unit) {
        // A null freq reports no station without reading the table; otherwise only the frequency's
        // exact decimal text matches.
        cb(freq?.let { find(R.raw.radio_stations, listOf(city, it.toString()), null) }, cover)
        // Iterates over a copy, so a handler may add or remove handlers from within onUpdate; a
        // handler added twice is called twice.
        updateIconHandlers.toList().forEach { it.onUpdate(cover) }
    }

    fun handleOnline(path: String?, cb: (RadioSource?, Bitmap?) -> Unit) {
        cb(path?.let { find(R.raw.online_stations, listOf(it), it) }, cover)
    }

    /** Each table's rows, read once. */
    private val tables = HashMap<Int, List<List<String>>>()

    /** The row whose first columns are [key]; the rest are title, country, local and type. */
    private fun find(@RawRes table: Int, key: List<String>, path: String?): RadioSource? =
        tables.getOrPut(table) {
            // The table is read whole and kept, with cells split on every comma and not trimmed.
            // Example: key [DEF, 9850] matches a six-column row starting DEF,9850, and that row's
            // last four cells build the RadioSource.
            LauncherApplication.me.resources.openRawResource(table).bufferedReader().useLines { lines ->
                lines.map { it.split(',') }.toList()
            }
        }.firstOrNull { it.size == key.size + 4 && it.take(key.size) == key }
            ?.drop(key.size)
            ?.let { RadioSource(path, it[0], it[1], it[2], it[3]) }

    fun addUpdateRadioIconHandler(handler: LauncherApplication.UpdateIcon) {
        updateIconHandlers.add(handler)
    }

    fun removeUpdateRadioIconHandler(handler: LauncherApplication.UpdateIcon) {
        updateIconHandlers.remove(handler)
    }

    companion object {
        private val instance by lazy { RadioRes() }

        @JvmStatic
        fun require() = instance
    }
}
