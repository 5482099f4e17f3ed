// Stand-in for the car's system service: the car's volume, the same whichever instance reads it.
package com.valdetra.manger.module.sound

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class SoundModel : ViewModel() {
    val mCurrentVol: LiveData<Int> get() = carVolume

    companion object {
        internal val carVolume = MutableLiveData(10)

        /** The car's own volume change (its knob), for tries and tests. */
        @JvmStatic
        fun setVolume(volume: Int) {
            carVolume.value = volume
        }
    }
}
