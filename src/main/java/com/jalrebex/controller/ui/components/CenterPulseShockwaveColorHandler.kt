/*
 * Turns a picked ARGB color into a config update. It copies the held config with the new
 * shockwaveColorArgb and preset set to CUSTOM, then passes the copy to onConfigChange.
 */
package com.jalrebex.controller.ui.components

import com.jalrebex.controller.audio.CenterPulseConfig
import com.jalrebex.controller.audio.CenterPulsePreset

internal class CenterPulseShockwaveColorHandler(
    private val onConfigChange: (CenterPulseConfig) -> Unit,
    private val config: CenterPulseConfig,
) : (Long) -> Unit {
    override fun invoke(newArgb: Long) = onConfigChange(
        config.copy(preset = CenterPulsePreset.CUSTOM, shockwaveColorArgb = newArgb)
    )
}
