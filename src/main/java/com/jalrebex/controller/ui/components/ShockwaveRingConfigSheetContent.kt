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

import com.jalrebex.controller.audio.ShockwaveRingConfig
import com.jalrebex.controller.audio.ShockwaveRingPreset

/**
 * Cuerpo del sheet de configuración de la Acción Sonora "SHOCKWAVE + RING".
 */
internal class ShockwaveRingConfigSheetContent(
    /** Configuración activa de la acción, para reflejarla aquí. */
    private val config: ShockwaveRingConfig,
    /** Recibe cualquier cambio hecho dentro del sheet. */
    private val onConfigChange: (ShockwaveRingConfig) -> Unit,
) {
    /**
     * Calling an instance like a function renders the sheet body.
     */
    @Composable
    operator fun invoke() {
        Column(
            modifier = Modifier.padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Keyed on config as well as the callback, because the lambda copies the config it
            // captured, and a stale copy would undo other edits. Either state marks the preset
            // CUSTOM.
            val onCheckedChange: (Boolean) -> Unit = remember(onConfigChange, config) {
                { checked ->
                    config.copy(
                        preset = ShockwaveRingPreset.CUSTOM,
                        useCustomBounceColor = checked,
                    ).let(onConfigChange)
                }
            }
            FeatureToggleRow(
                title = "Color Personalizado en Rebotes",
                subtitle = "Define el color de los destellos al rebotar o chocar",
                checked = config.useCustomBounceColor,
                onCheckedChange = onCheckedChange,
            )

            // El picker solo se muestra con el switch encendido.
            AnimatedVisibility(
                visible = config.useCustomBounceColor,
                enter = fadeIn(),
                exit = fadeOut(),
            ) {
                // The picker gets the whole config and sends its edits through the same callback
                // as the switch.
                BounceColorPickerContent(config, onConfigChange)(this)
            }
        }
    }
}
