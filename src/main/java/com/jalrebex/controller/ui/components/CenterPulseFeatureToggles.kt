/*
 * Builds the settings panel for five center-pulse effects as a column of switch rows with faint
 * dividers between them, each row showing one boolean from the given config. Flipping a switch
 * never changes the config in place: the row's handler copies it with that one flag set and the
 * preset set to CUSTOM, then passes the copy to onConfigChange. The switch only shows the new
 * state once the caller stores that copy and passes it back in.
 */
package com.jalrebex.controller.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Divider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.jalrebex.controller.audio.CenterPulseConfig
import com.jalrebex.controller.audio.CenterPulsePreset

/**
 * The function returns a lambda rather than being composable itself, so nothing is drawn until the
 * caller invokes the result inside a composition.
 */
internal fun centerPulseFeatureToggles(
    config: CenterPulseConfig,
    onConfigChange: (CenterPulseConfig) -> Unit
) = @Composable {
    Column(
        modifier = Modifier.padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        // remember is keyed on config as well as the callback because each handler keeps the
        // config it was built from. With an old copy, turning on afterglow and then shockwave
        // would copy the old config and switch afterglow back off.
        FeatureToggleRow(
            title = "Picos Flotantes Gemelos",
            subtitle = "Puntos que caen con gravedad física simétrica hacia el centro",
            checked = config.showPeakDot,
            onCheckedChange = remember(config, onConfigChange) { showPeakDotChangeHandler(config, onConfigChange) }
        )
        Divider(color = Color.White.copy(alpha = 0.05f))
        FeatureToggleRow(
            title = "Estela Térmica Residual",
            subtitle = "Resplandor suave neón que se atenúa progresivamente",
            checked = config.enableAfterglow,
            onCheckedChange = remember(config, onConfigChange) { afterglowToggleHandler(config, onConfigChange) }
        )
        Divider(color = Color.White.copy(alpha = 0.05f))
        FeatureToggleRow(
            title = "Rayos Láser en Bajos",
            subtitle = "Ondas expansivas gemelas hacia los extremos al ritmo de los graves",
            checked = config.enableShockwave,
            onCheckedChange = remember(config, onConfigChange) { shockwaveToggleHandler(config, onConfigChange) }
        )
        Divider(color = Color.White.copy(alpha = 0.05f))
        FeatureToggleRow(
            title = "Deriva Cromática",
            subtitle = "Rotación de colores viva a lo largo de la tira LED",
            checked = config.enableColorDrift,
            onCheckedChange = remember(config, onConfigChange) { colorDriftToggleHandler(config, onConfigChange) }
        )
        Divider(color = Color.White.copy(alpha = 0.05f))
        // Every row sets the preset to CUSTOM, even when the new value matches what the current
        // preset already had.
        FeatureToggleRow(
            title = "Suavizado Anti-Aliasing",
            subtitle = "Transición fluida por sub-píxeles en los bordes",
            checked = config.enableAntiAliasing,
            onCheckedChange = remember(config, onConfigChange) { antiAliasingToggleHandler(config, onConfigChange) }
        )
    }
}

// Like showPeakDotChangeHandler: each sets one flag and marks the preset CUSTOM.
internal fun afterglowToggleHandler(config: CenterPulseConfig, onConfigChange: (CenterPulseConfig) -> Unit) =
    { isChecked: Boolean -> onConfigChange(config.copy(preset = CenterPulsePreset.CUSTOM, enableAfterglow = isChecked)) }

internal fun shockwaveToggleHandler(config: CenterPulseConfig, onConfigChange: (CenterPulseConfig) -> Unit) =
    { isChecked: Boolean -> onConfigChange(config.copy(preset = CenterPulsePreset.CUSTOM, enableShockwave = isChecked)) }

internal fun colorDriftToggleHandler(config: CenterPulseConfig, onConfigChange: (CenterPulseConfig) -> Unit) =
    { isChecked: Boolean -> onConfigChange(config.copy(preset = CenterPulsePreset.CUSTOM, enableColorDrift = isChecked)) }

/**
 * isChecked is the switch's new state and is applied as it is, so turning a switch off and on
 * again leaves the preset at CUSTOM instead of restoring the earlier one.
 */
internal fun antiAliasingToggleHandler(config: CenterPulseConfig, onConfigChange: (CenterPulseConfig) -> Unit) =
    { isChecked: Boolean -> onConfigChange(config.copy(preset = CenterPulsePreset.CUSTOM, enableAntiAliasing = isChecked)) }
