// Stand-in for the car's radio helpers: FM frequencies in 10 kHz units (8750 = 87.50 MHz), AM in kHz.
package com.valdetra.manger.module.radio

object RadioUtils {
    const val BAND_FM = 0
    const val BAND_AM = 1

    @JvmStatic
    fun isFmFreq(freq: Int) = freq >= 6000

    @JvmStatic
    fun freq2Text(freq: Int, band: Int) =
        if (band == BAND_FM) "${freq / 100}.${(freq % 100).toString().padStart(2, '0')}" else freq.toString()

    @JvmStatic
    fun unitOfFreq(freq: Int) = if (isFmFreq(freq)) "MHz" else "KHz"
}
