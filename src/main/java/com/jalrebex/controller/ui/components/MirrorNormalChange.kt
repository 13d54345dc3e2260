/*
 * Switch callback: each call copies the captured config with mirrorNormal set to the checked value
 * and preset forced to CUSTOM, then reports it.
 */
package com.jalrebex.controller.ui.components

import com.jalrebex.controller.audio.VuMeterConfig
import com.jalrebex.controller.audio.VuMeterPreset

internal class MirrorNormalChange(private val onConfigChange: (VuMeterConfig) -> Unit, private val config: VuMeterConfig) :
    (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        onConfigChange(
            config.copy(
                preset = VuMeterPreset.CUSTOM,
                mirrorNormal = checked
            )
        )
    }
}
