/*
 * Renders five labelled switches, one for each ring effect flag, stacked in a padded column with
 * faint dividers between them. Each switch's callback comes from a top-level handler factory. That
 * callback copies the captured config, sets its one flag, forces the preset to CUSTOM and passes
 * the result to onConfigChange. The parent owns the config and nothing here holds state, so a
 * switch only changes once the parent passes the new config back in.
 */
package com.jalrebex.controller.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Divider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.jalrebex.controller.audio.ShockwaveRingConfig
import com.jalrebex.controller.audio.ShockwaveRingPreset

@Composable
fun ShockwaveRingFeatureToggles(
    config: ShockwaveRingConfig,
    onConfigChange: (ShockwaveRingConfig) -> Unit
) {
    Column(
        modifier = Modifier.padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Rebuilt whenever config changes because the handler captures config. A handler cached
        // from an older config would send back that config's other flags and undo edits made
        // since. For example, if edge bounce was turned on afterwards, toggling the pulse would
        // turn bounce off again.
        val onCorePulseChange = remember(onConfigChange, config) {
            corePulseChangeHandler(onConfigChange, config)
        }
        FeatureToggleRow(
            title = "Resplandor Central Palpitante",
            subtitle = "El centro palpita al ritmo del volumen del micrófono",
            checked = config.enableCorePulse,
            onCheckedChange = onCorePulseChange
        )
        // Four dividers separate the five rows, and none follows the last row.
        Divider(color = Color.White.copy(alpha = 0.05f))

        val onEdgeBounceChange = remember(onConfigChange, config) {
            edgeBounceChangeHandler(onConfigChange, config)
        }
        FeatureToggleRow(
            title = "Rebote de Ondas en Bordes",
            subtitle = "Las ondas que llegan al final invierten su sentido hacia adentro",
            checked = config.enableEdgeBounce,
            onCheckedChange = onEdgeBounceChange
        )
        Divider(color = Color.White.copy(alpha = 0.05f))

        val onWaveCollisionsChange = remember(onConfigChange, config) {
            waveCollisionsChangeHandler(onConfigChange, config)
        }
        FeatureToggleRow(
            title = "Choque entre Ondas",
            subtitle = "Destellos de alta intensidad cuando 2 frentes de onda se cruzan",
            checked = config.enableWaveCollisions,
            onCheckedChange = onWaveCollisionsChange
        )
        Divider(color = Color.White.copy(alpha = 0.05f))

        val onColorDriftChange = remember(onConfigChange, config) {
            colorDriftChangeHandler(onConfigChange, config)
        }
        FeatureToggleRow(
            title = "Deriva Cromática",
            subtitle = "Rotación de colores viva a lo largo de las ondas",
            checked = config.enableColorDrift,
            onCheckedChange = onColorDriftChange
        )
        Divider(color = Color.White.copy(alpha = 0.05f))

        val onAntiAliasingChange = remember(onConfigChange, config) {
            antiAliasingChangeHandler(onConfigChange, config)
        }
        FeatureToggleRow(
            title = "Suavizado Anti-Aliasing",
            subtitle = "Transición fluida por sub-píxeles en los bordes del anillo",
            checked = config.enableAntiAliasing,
            onCheckedChange = onAntiAliasingChange
        )
    }
}

// Each handler sets one flag and marks the preset CUSTOM, like UseCustomCoreColorChange.
internal fun corePulseChangeHandler(onConfigChange: (ShockwaveRingConfig) -> Unit, config: ShockwaveRingConfig): (Boolean) -> Unit =
    { checked -> onConfigChange(config.copy(preset = ShockwaveRingPreset.CUSTOM, enableCorePulse = checked)) }

/**
 * Example: from a config with a named preset and enableEdgeBounce false, passing true emits the
 * same config with enableEdgeBounce true and the preset set to CUSTOM.
 */
internal fun edgeBounceChangeHandler(onConfigChange: (ShockwaveRingConfig) -> Unit, config: ShockwaveRingConfig): (Boolean) -> Unit =
    { checked -> onConfigChange(config.copy(preset = ShockwaveRingPreset.CUSTOM, enableEdgeBounce = checked)) }

/**
 * Either direction marks the preset CUSTOM, even when the new value matches what the preset
 * already had.
 */
internal fun waveCollisionsChangeHandler(onConfigChange: (ShockwaveRingConfig) -> Unit, config: ShockwaveRingConfig): (Boolean) -> Unit =
    { checked -> onConfigChange(config.copy(preset = ShockwaveRingPreset.CUSTOM, enableWaveCollisions = checked)) }

internal fun colorDriftChangeHandler(onConfigChange: (ShockwaveRingConfig) -> Unit, config: ShockwaveRingConfig): (Boolean) -> Unit =
    { checked -> onConfigChange(config.copy(preset = ShockwaveRingPreset.CUSTOM, enableColorDrift = checked)) }

/**
 * Every field other than the flag and the preset, including the core color settings, passes
 * through from the captured config unchanged.
 */
internal fun antiAliasingChangeHandler(onConfigChange: (ShockwaveRingConfig) -> Unit, config: ShockwaveRingConfig): (Boolean) -> Unit =
    { checked -> onConfigChange(config.copy(preset = ShockwaveRingPreset.CUSTOM, enableAntiAliasing = checked)) }
