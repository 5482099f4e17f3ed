// Stand-in for the car's system service: sets the car's volume.
package com.valdetra.manger.module.sound

class SoundController internal constructor() {
    /** Each volume the launcher asked for, kept for a try to read. */
    val requested = mutableListOf<Int>()

    fun volume(volume: Int) {
        requested.add(volume)
        SoundModel.carVolume.value = volume
    }
}
