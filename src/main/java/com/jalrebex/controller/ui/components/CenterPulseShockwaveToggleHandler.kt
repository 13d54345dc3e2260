/*
 * Maps the shockwave-color switch to a config update. It copies the held config with
 * useCustomShockwaveColor set to the switch value and preset set to CUSTOM.
 */
package com.jalrebex.controller.ui.components

import com.jalrebex.controller.audio.CenterPulseConfig
import com.jalrebex.controller.audio.CenterPulsePreset

internal class CenterPulseShockwaveToggleHandler(
    private val onConfigChange: (CenterPulseConfig) -> Unit,
    private val config: CenterPulseConfig,
) : (Boolean) -> Unit {
    /**
     * Turning the switch either on or off moves preset to CUSTOM.
     */
    override fun invoke(enabled: Boolean) = onConfigChange(
        config.copy(preset = CenterPulsePreset.CUSTOM, useCustomShockwaveColor = enabled)
    )
}
