package com.jalrebex.controller.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.jalrebex.controller.audio.VuMeterConfig
import com.jalrebex.controller.audio.VuMeterPreset

/**
 * Interruptor del color de pico personalizado y su selector de color,
 * visible solo mientras el interruptor está activo.
 */
@Composable
internal fun VuMeterConfigContent(
    config: VuMeterConfig,
    onConfigChange: (VuMeterConfig) -> Unit
) {
    Column(
        modifier = Modifier.padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // Toggling also sets preset to CUSTOM. The switch shows the new state only after the
        // caller passes the updated config back in.
        FeatureToggleRow(
            title = "Color Personalizado en Pico Flotante",
            subtitle = "Define un color propio para el punto pico",
            checked = config.useCustomPeakColor,
            onCheckedChange = { onConfigChange(config.copy(preset = VuMeterPreset.CUSTOM, useCustomPeakColor = it)) }
        )

        // Turning the flag off hides the picker but leaves peakDotColorArgb unchanged, so the
        // earlier color comes back when re-enabled.
        AnimatedVisibility(
            visible = config.useCustomPeakColor,
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            // The peak color is stored in peakDotColorArgb, which VuMeterRenderer draws, and each
            // pick also sets preset to CUSTOM.
            PeakDotColorPicker(config, onConfigChange)
        }

    }
}
