// Stand-in for the car's system service (a host these machines lack): the car's sound, media keys and tuner.
package com.valdetra.manger

import android.util.Log
import com.valdetra.manger.module.radio.RadioController
import com.valdetra.manger.module.sound.SoundController

class AutoManager private constructor() {
    val soundController = SoundController()
    private val radioController = RadioController()

    /** The media keys the car was asked to inject, kept for a try to read. */
    val commands = mutableListOf<Triple<Int, Int, Int>>()

    fun command(type: Int, cmd: Int, key: Int) {
        Log.i("AutoManager", "command type=$type cmd=$cmd key=$key")
        commands.add(Triple(type, cmd, key))
    }

    fun getRadioController(): RadioController? = radioController

    companion object {
        private val instance = AutoManager()

        @JvmStatic
        fun requestInstance() = instance
    }
}
