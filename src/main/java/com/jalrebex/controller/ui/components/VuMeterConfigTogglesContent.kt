/*
 * Renders five switch rows, one per effect flag. Each row reads its flag from config and reports a
 * copy with only that flag and the preset changed, so all other fields keep their current values.
 * Dividers sit between the rows, and the row order is fixed here.
 */
package com.jalrebex.controller.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.jalrebex.controller.audio.VuMeterConfig
import com.jalrebex.controller.audio.VuMeterPreset

/**
 * Stateless toggle list: each change is sent up as a new config, so a row only flips once the
 * caller passes that config back in. Any flag edit sets preset to CUSTOM, because the flags
 * no longer match a named preset.
 */
@Composable
internal fun VuMeterConfigTogglesContent(
    config: VuMeterConfig,
    onConfigChange: (VuMeterConfig) -> Unit
) {
    // Padding and item spacing are both 14 dp. The spacing applies between every child, including
    // the dividers, so each divider sits 14 dp from the row above and 14 dp from the row below.
    Column(
        modifier = Modifier.padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        // Row 1: Peak Dot
        FeatureToggleRow(
            title = "Pico Flotante con Gravedad",
            subtitle = "Punto máximo que cae suavemente con inercia física",
            checked = config.showPeakDot,
            onCheckedChange = { isChecked ->
                onConfigChange(config.copy(preset = VuMeterPreset.CUSTOM, showPeakDot = isChecked))
            }
        )
        // Alpha 0.05 keeps the separator faint. The same call repeats after every row except the
        // last, so four dividers separate five rows.
        Divider(color = Color.White.copy(alpha = 0.05f))

        // Row 2: Afterglow
        FeatureToggleRow(
            title = "Estela Residual (Afterglow)",
            subtitle = "Resplandor tenue que decae progresivamente",
            checked = config.enableAfterglow,
            onCheckedChange = { isChecked ->
                onConfigChange(config.copy(preset = VuMeterPreset.CUSTOM, enableAfterglow = isChecked))
            }
        )
        // Because a divider is a child of the column, it adds its own pair of gaps. The distance
        // from one row to the next is therefore 28 dp plus the divider's thickness.
        Divider(color = Color.White.copy(alpha = 0.05f))

        // Row 3: Shockwave
        FeatureToggleRow(
            title = "Onda de Choque en Bajos",
            subtitle = "Destello expansivo que recorre la tira al ritmo del bombo",
            checked = config.enableShockwave,
            onCheckedChange = { isChecked ->
                onConfigChange(config.copy(preset = VuMeterPreset.CUSTOM, enableShockwave = isChecked))
            }
        )
        // Every divider repeats the same inline color, so changing the separator look means
        // editing all four calls.
        Divider(color = Color.White.copy(alpha = 0.05f))

        // Row 4: Chromatic Hue Cycle Drift
        FeatureToggleRow(
            title = "Deriva Cromática",
            subtitle = "Rotación de colores viva a lo largo de la barra",
            checked = config.enableColorDrift,
            onCheckedChange = { isChecked ->
                onConfigChange(config.copy(preset = VuMeterPreset.CUSTOM, enableColorDrift = isChecked))
            }
        )
        // No divider follows the last row, so the column ends with the anti-aliasing switch and
        // then the bottom 14 dp padding.
        Divider(color = Color.White.copy(alpha = 0.05f))

        // Row 5: Sub-Pixel Interpolated Anti-Aliasing
        FeatureToggleRow(
            title = "Suavizado Anti-Aliasing",
            subtitle = "Transición fluida por sub-píxeles en el extremo",
            checked = config.enableAntiAliasing,
            onCheckedChange = { isChecked ->
                onConfigChange(config.copy(preset = VuMeterPreset.CUSTOM, enableAntiAliasing = isChecked))
            }
        )
    }
}
