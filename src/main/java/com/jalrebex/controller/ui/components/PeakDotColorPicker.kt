/*
 * Binds a color picker to the config's peak dot color and routes each picked color through
 * PeakDotColorChange.
 */
package com.jalrebex.controller.ui.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.jalrebex.controller.audio.VuMeterConfig

// Content of the AnimatedVisibility block holding the peak dot color picker
@Composable
internal fun AnimatedVisibilityScope.PeakDotColorPicker(
    config: VuMeterConfig,
    onConfigChange: (VuMeterConfig) -> Unit
) {
    // The handler is remembered with config as a key, so each pick copies the current config, not
    // a stale one.
    ColorPickerCustomizer(
        colorArgb = config.peakDotColorArgb,
        onColorChange = remember(onConfigChange, config) { PeakDotColorChange(onConfigChange, config) }
    )
}
