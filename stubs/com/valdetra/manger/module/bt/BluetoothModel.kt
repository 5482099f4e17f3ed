// Stand-in for the car's system service: the car's Bluetooth state, the same whichever instance reads it.
package com.valdetra.manger.module.bt

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class BluetoothModel : ViewModel() {
    val isConnected: LiveData<Boolean> get() = carConnected
    val isCalling: LiveData<Boolean> get() = carCalling

    companion object {
        private val carConnected = MutableLiveData(false)
        private val carCalling = MutableLiveData(false)

        /** Only the car changes these: plain setters for tries and tests. */
        @JvmStatic
        fun setConnected(connected: Boolean) {
            carConnected.value = connected
        }

        @JvmStatic
        fun setCalling(calling: Boolean) {
            carCalling.value = calling
        }
    }
}
