package com.jalrebex.controller.ui.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.jalrebex.controller.audio.ShockwaveRingConfig
import com.jalrebex.controller.audio.ShockwaveRingPreset

/**
 * Colour picker for the edge-bounce colour, shown inside an AnimatedVisibility scope.
 */
internal class BounceColorPickerContent(
    private val config: ShockwaveRingConfig,
    private val onConfigChange: (ShockwaveRingConfig) -> Unit
) : @Composable (AnimatedVisibilityScope) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedVisibilityScope) {
        // The picker edits bounceColorArgb; the central glow colour has its own picker in
        // ShockwaveRingCoreColorSection.
        // The change handler is keyed on both onConfigChange and config, so each pick copies the
        // current config rather than an earlier one.
        ColorPickerCustomizer(
            colorArgb = config.bounceColorArgb,
            onColorChange = remember(onConfigChange, config) { BounceColorArgbChange(onConfigChange, config) }
        )
    }
}

/**
 * Switches the preset to CUSTOM and stores the picked edge-bounce colour.
 */
internal class BounceColorArgbChange(
    private val onConfigChange: (ShockwaveRingConfig) -> Unit,
    private val config: ShockwaveRingConfig
) : (Long) -> Unit {
    override fun invoke(newArgb: Long) {
        // Any colour pick, even one matching the current value, switches the preset to CUSTOM. All
        // other fields come from the config captured when this instance was made.
        onConfigChange(config.copy(preset = ShockwaveRingPreset.CUSTOM, bounceColorArgb = newArgb))
    }
}
