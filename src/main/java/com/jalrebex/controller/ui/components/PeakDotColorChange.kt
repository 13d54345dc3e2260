/*
 * Color callback: each call copies the captured config with peakDotColorArgb replaced by the new
 * ARGB value and preset forced to CUSTOM, then reports it.
 */
package com.jalrebex.controller.ui.components

import com.jalrebex.controller.audio.VuMeterConfig
import com.jalrebex.controller.audio.VuMeterPreset

internal class PeakDotColorChange(private val onConfigChange: (VuMeterConfig) -> Unit, private val config: VuMeterConfig) :
    (Long) -> Unit {
    override fun invoke(newArgb: Long) {
        onConfigChange(
            config.copy(
                preset = VuMeterPreset.CUSTOM,
                peakDotColorArgb = newArgb
            )
        )
    }
}
