/*
 * Shows a settings section that switches a custom color for the bass shockwave on or off and,
 * while it is on, shows a color picker for that color. Both controls build a new VuMeterConfig
 * with copy and hand it to onConfigChange. Any edit also sets the preset to CUSTOM.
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

import com.jalrebex.controller.audio.VuMeterConfig
import com.jalrebex.controller.audio.VuMeterPreset

/** Sección del color personalizado de la onda de bajo dentro de la hoja de configuración del VU Meter. */
@Composable
fun VuMeterShockwaveContent(config: VuMeterConfig, onConfigChange: (VuMeterConfig) -> Unit) {
    Column(
        modifier = Modifier.padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // The handler is remembered with config as a key, so it is rebuilt on each new config and
        // copy always starts from the current values.
        FeatureToggleRow(
            title = "Color Personalizado en Onda de Bajo",
            subtitle = "Define el color del destello en golpes de bajo",
            checked = config.useCustomShockwaveColor,
            onCheckedChange = remember(onConfigChange, config) { { onConfigChange(config.copy(preset = VuMeterPreset.CUSTOM, useCustomShockwaveColor = it)) } },
        )
        // Switching off only hides the picker. The copy in the toggle leaves shockwaveColorArgb as
        // it was, so the last chosen color returns when the toggle is switched back on.
        AnimatedVisibility(visible = config.useCustomShockwaveColor, enter = fadeIn(), exit = fadeOut()) {
            ShockwaveColorContent(config = config, onConfigChange = onConfigChange)
        }
    }
}

/** Selector del color de la onda de bajo; each pick stores shockwaveColorArgb and marks the preset CUSTOM. */
@Composable
private fun ShockwaveColorContent(config: VuMeterConfig, onConfigChange: (VuMeterConfig) -> Unit) {
    ColorPickerCustomizer(
        colorArgb = config.shockwaveColorArgb,
        onColorChange = remember(onConfigChange, config) { { onConfigChange(config.copy(preset = VuMeterPreset.CUSTOM, shockwaveColorArgb = it)) } },
    )
}
