/*
 * Supplies the peak-dot color picker as content with an AnimatedVisibilityScope receiver, showing
 * the config's current color and sending each pick through a handler.
 */
package com.jalrebex.controller.ui.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.jalrebex.controller.audio.CenterPulseConfig

/**
 * Keying remember on config stops the handler from copying an outdated config.
 */
internal fun peakDotColorPickerContent(config: CenterPulseConfig, onConfigChange: (CenterPulseConfig) -> Unit): @Composable AnimatedVisibilityScope.() -> Unit = {
    ColorPickerCustomizer(
        colorArgb = config.peakDotColorArgb,
        onColorChange = remember(config, onConfigChange) { peakDotColorChangeHandler(config, onConfigChange) }
    )
}
