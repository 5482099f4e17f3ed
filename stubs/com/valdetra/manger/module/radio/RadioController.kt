// Stand-in for the car's tuner: steps one channel within the band (wrapping); scan and search go back
// to the band's lowest frequency.
package com.valdetra.manger.module.radio

class RadioController internal constructor() {
    private val range get() = bandRange(RadioModel.carBand.value!!)

    fun prevStation() = step(-1)
    fun nextStation() = step(1)
    fun seekPrevStation() = step(-1)
    fun seekNextStation() = step(1)

    fun scanStation() {
        RadioModel.carFreq.value = range.first
    }

    fun searchStation() = scanStation()

    private fun step(by: Int) {
        val r = range
        val channels = (r.last - r.first) / r.step + 1
        val channel = Math.floorMod((RadioModel.carFreq.value!! - r.first) / r.step + by, channels)
        RadioModel.carFreq.value = r.first + channel * r.step
    }

    companion object {
        /** FM in 10 kHz units (87.50 to 108.00 MHz, 0.1 MHz apart), AM in kHz (531 to 1602, 9 kHz apart). */
        internal fun bandRange(band: Int) =
            if (band == RadioUtils.BAND_FM) 8750..10800 step 10 else 531..1602 step 9
    }
}
