// Stand-in for the car's system service: the car's main state, the same whichever instance reads it.
package com.valdetra.manger.module.main

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class MainModel : ViewModel() {
    /** The app the car plays from: 1 radio, 3 Bluetooth music, 7 online radio, 10 another media app. */
    val appId: LiveData<Int> get() = carAppId
    val city: LiveData<String> get() = carCity

    companion object {
        private val carAppId = MutableLiveData(0)
        private val carCity = MutableLiveData<String>()

        /** Only the car changes these: plain setters for tries and tests. */
        @JvmStatic
        fun setAppId(appId: Int?) {
            carAppId.value = appId
        }

        @JvmStatic
        fun setCity(city: String?) {
            carCity.value = city
        }
    }
}
