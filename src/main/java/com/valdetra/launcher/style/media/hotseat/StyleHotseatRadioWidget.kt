/*
 * Shows the current radio frequency, band and unit from RadioModel, plus a station title and cover
 * that RadioRes looks up from the frequency and the city in MainModel. Changes to either the
 * frequency or the city reschedule one delayed lookup on the main looper. onResume runs the lookup
 * at once and registers the fragment with RadioRes for icon updates, and onPause removes that
 * registration. Button presses go to the RadioController, and tapping the cover opens a radio
 * activity in another package.
 */
package com.valdetra.launcher.style.media.hotseat

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.valdetra.launcher.LauncherApplication
import com.valdetra.launcher.R
import com.valdetra.launcher.style.StyleFragment
import com.valdetra.launcher.utils.RadioRes
import com.valdetra.manger.AutoManager
import com.valdetra.manger.module.main.MainModel
import com.valdetra.manger.module.radio.RadioController
import com.valdetra.manger.module.radio.RadioModel
import com.valdetra.manger.module.radio.RadioUtils
import com.valdetra.utils.ActivityUtils

class StyleHotseatRadioWidget : StyleFragment(R.layout.auto_style_host_hotseat_radio),
    View.OnClickListener,
    View.OnLongClickListener, LauncherApplication.UpdateIcon {
    private var radioPrev: ImageView? = null
    private var radioNext: ImageView? = null
    private var radioFreq: TextView? = null
    private var radioUnit: TextView? = null
    private var mBandTitle: TextView? = null
    var radioTitle: TextView? = null
    var radioCover: ImageView? = null
    private var radioSearch: ImageView? = null
    var mFreqIcon: Bitmap? = null

    private val radioModel by lazy { LauncherApplication.me.getViewModelProvider().get(RadioModel::class.java) }
    val mainModel by lazy { LauncherApplication.me.getViewModelProvider().get(MainModel::class.java) }

    /**
     * Nullable, and every call on it uses a safe call, so when no controller is available the
     * buttons do nothing.
     */
    private val radioCtr: RadioController? by lazy { AutoManager.requestInstance().getRadioController() }

    val mHandler: Handler by lazy { Handler(Looper.getMainLooper()) }
    /**
     * Reads the frequency and city when it runs, not when it is posted, so a delayed run uses the
     * newest values. A missing city falls back to "DEF", and a null station clears the title to an
     * empty string.
     */
    private val updateTitle = Runnable {
        val freq = radioModel.mFreq.value
        var city = mainModel.city.value ?: "DEF"

        //radio_title,radio_cover
        RadioRes.require().handleRadio(freq, city) { station, bitmap ->

            radioTitle?.text = station?.title ?: ""
            radioCover?.setImageBitmap(bitmap)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        radioPrev = requireView().findViewById(R.id.style_radio_prev)
        radioNext = requireView().findViewById(R.id.style_radio_next)
        radioFreq = requireView().findViewById(R.id.style_radio_freq)
        radioUnit = requireView().findViewById(R.id.style_radio_unit)
        mBandTitle = requireView().findViewById(R.id.style_radio_band_name)
        radioTitle = requireView().findViewById(R.id.style_radio_title)
        radioCover = view.findViewById(R.id.style_radio_cover)
        radioSearch = view.findViewById(R.id.style_radio_search)

        radioPrev?.setOnClickListener(this)
        radioPrev?.setOnLongClickListener(this)
        radioNext?.setOnClickListener(this)
        radioNext?.setOnLongClickListener(this)
        radioSearch?.setOnClickListener(this)
        radioSearch?.setOnLongClickListener(this)

        // Setting the package limits the action to that one package.
        radioCover?.setOnClickListener {
            val intent = Intent("com.valdetra.radio")
            intent.setPackage("com.valdetra.media")
            ActivityUtils.startActivitySafely(requireContext(), intent)
        }

        radioModel.mFreq.observe(viewLifecycleOwner) { freq ->
            radioFreq?.text = RadioUtils.freq2Text(freq, radioModel.mBand.value!!)
            val isFM = RadioUtils.isFmFreq(freq)

            // Any frequency that isFmFreq rejects is labelled AM.
            mBandTitle?.text = if (isFM) "FM" else "AM"

            radioUnit?.text = RadioUtils.unitOfFreq(freq)

            // Removing before posting keeps at most one pending lookup: if changes arrive at 0,
            // 100 and 200 ms during a seek, only one lookup runs, at 350 ms.
            mHandler.removeCallbacks(updateTitle)
            mHandler.postDelayed(updateTitle, 150)
        }

        // A city change can alter the station found for the same frequency, so it reschedules the
        // same debounced lookup.
        mainModel.city.observe(viewLifecycleOwner) {
            Log.e("radio", "------------->>>  mainModel.city.observe :  " + it)
            mHandler.removeCallbacks(updateTitle)
            mHandler.postDelayed(updateTitle, 150)

        }
    }

    /**
     * A short press steps to the previous or next station, and search starts a scan.
     */
    override fun onClick(v: View) {
        when (v) {
            radioPrev -> {
                radioCtr?.prevStation()
            }
            radioNext -> {
                radioCtr?.nextStation()
            }
            radioSearch -> {
                radioCtr?.scanStation()
            }
        }
    }

    /**
     * A long press maps to the seek and search variants and returns true so the press is consumed.
     * Any other view returns false.
     */
    override fun onLongClick(v: View): Boolean {
        when (v) {
            radioPrev -> {
                radioCtr?.seekPrevStation()
                return true
            }
            radioNext -> {
                radioCtr?.seekNextStation()
                return true
            }
            radioSearch -> {
                radioCtr?.searchStation()
                return true
            }
            else -> {
                return false
            }

        }
    }

    override fun onUpdate(icon: Bitmap) {
        this.mFreqIcon = icon
    }

    override fun onResume() {
        // Registers first, then runs the lookup straight away, so the title and cover are filled
        // without waiting for an observer to fire.
        RadioRes.require().addUpdateRadioIconHandler(this)
        updateTitle.run()
        super.onResume()
    }

    override fun onPause() {
        // Matches the registration in onResume, so the fragment gets icon updates only while it is
        // resumed.
        RadioRes.require().removeUpdateRadioIconHandler(this)
        super.onPause()
    }

}
