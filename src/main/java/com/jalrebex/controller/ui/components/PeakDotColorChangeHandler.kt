/*
 * Turns a picked ARGB color into a copied config with that peak-dot color and the preset set to
 * CUSTOM, and reports it through onConfigChange.
 */
package com.jalrebex.controller.ui.components

import com.jalrebex.controller.audio.CenterPulseConfig
import com.jalrebex.controller.audio.CenterPulsePreset

internal fun peakDotColorChangeHandler(config: CenterPulseConfig, onConfigChange: (CenterPulseConfig) -> Unit) = { newArgb: Long ->
    onConfigChange(
        config.copy(
            preset = CenterPulsePreset.CUSTOM,
            peakDotColorArgb = newArgb
        )
    )
}
