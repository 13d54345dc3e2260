/*
 * Renders the peak-color part of a center-pulse settings panel. It shows a toggle for
 * useCustomPeakColor and, only while that flag is true, a color picker that fades in and out. Both
 * the toggle handler and the picker content are built from the current config and onConfigChange,
 * and the caller owns the config state that changes flow back into.
 */
package com.jalrebex.controller.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.jalrebex.controller.audio.CenterPulseConfig

internal class CenterPulseConfigColumnContent(
    private val config: CenterPulseConfig,
    private val onConfigChange: (CenterPulseConfig) -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // The handler is remembered with both onConfigChange and config as keys, so a new
            // config gives a fresh handler built from that latest copy rather than a stale one.
            FeatureToggleRow("Color Personalizado en Picos", "Define un color propio para los puntos picos flotantes", config.useCustomPeakColor,
                remember(onConfigChange, config) { CenterPulsePeakToggleHandler(onConfigChange, config) })
            // The picker stays composed while useCustomPeakColor is true and fades out when it
            // turns false.
            AnimatedVisibility(config.useCustomPeakColor, enter = fadeIn(), exit = fadeOut(), content = peakDotColorPickerContent(config, onConfigChange))
        }
    }
}
