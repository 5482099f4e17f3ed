// Stand-in for the car's system service: the car's tuner state, the same whichever instance reads it.
package com.valdetra.manger.module.radio

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class RadioModel : ViewModel() {
    val mFreq: LiveData<Int> get() = carFreq
    val mBand: LiveData<Int> get() = carBand

    companion object {
        internal val carBand = MutableLiveData(RadioUtils.BAND_FM)
        internal val carFreq = MutableLiveData(RadioController.bandRange(RadioUtils.BAND_FM).first)

        /** Only the car changes the band: a plain setter for tries and tests; it tunes the band's lowest. */
        @JvmStatic
        fun setBand(band: Int) {
            carBand.value = band
            carFreq.value = RadioController.bandRange(band).first
        }
    }
}
