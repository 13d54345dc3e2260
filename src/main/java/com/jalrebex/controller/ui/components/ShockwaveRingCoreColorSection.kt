/*
 * Lets the user pick the ring's core color. Each pick emits a copy of the config with that ARGB
 * value and the preset set to CUSTOM.
 */
package com.jalrebex.controller.ui.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.jalrebex.controller.audio.ShockwaveRingConfig
import com.jalrebex.controller.audio.ShockwaveRingPreset

@Composable
internal fun AnimatedVisibilityScope.ShockwaveRingCoreColorSection(
    config: ShockwaveRingConfig,
    onConfigChange: (ShockwaveRingConfig) -> Unit
) {
    // Keyed on config so that each pick copies the current config rather than an older one.
    val onCoreColorChange = remember(onConfigChange, config) {
        { newArgb: Long ->
            onConfigChange(config.copy(preset = ShockwaveRingPreset.CUSTOM, coreColorArgb = newArgb))
        }
    }
    ColorPickerCustomizer(config.coreColorArgb, onCoreColorChange)
}
