package com.jalrebex.controller.ui.components

import com.jalrebex.controller.audio.ShockwaveRingConfig
import com.jalrebex.controller.audio.ShockwaveRingPreset

/**
 * Switches the preset to CUSTOM and stores the new state of the custom core colour flag.
 */
internal class UseCustomCoreColorChange(
    private val onConfigChange: (ShockwaveRingConfig) -> Unit,
    private val config: ShockwaveRingConfig
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        // Toggling either on or off marks the preset CUSTOM. Every other field keeps the captured
        // config's value.
        onConfigChange(config.copy(preset = ShockwaveRingPreset.CUSTOM, useCustomCoreColor = checked))
    }
}
