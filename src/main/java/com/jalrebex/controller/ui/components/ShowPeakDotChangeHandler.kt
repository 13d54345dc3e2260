/*
 * Turns a peak-dot switch flip into a copied config with showPeakDot set to the new state and the
 * preset set to CUSTOM.
 */
package com.jalrebex.controller.ui.components

import com.jalrebex.controller.audio.CenterPulseConfig
import com.jalrebex.controller.audio.CenterPulsePreset

internal fun showPeakDotChangeHandler(config: CenterPulseConfig, onConfigChange: (CenterPulseConfig) -> Unit) = { isChecked: Boolean ->
    onConfigChange(
        config.copy(
            preset = CenterPulsePreset.CUSTOM,
            showPeakDot = isChecked
        )
    )
}
