/*
 * Shows a switch for the custom Shockwave color and, below it, a settings section that fades in
 * only while that flag is on. The class holds no mutable state: it only reads the given config and
 * reports edits through onConfigChange. The caller must recompose it with the updated config for
 * the switch and section to change. The toggle handler is remembered with config and
 * onConfigChange as keys, so it is rebuilt whenever either changes and never acts on an outdated
 * config.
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.jalrebex.controller.audio.CenterPulseConfig

/**
 * Columna con el interruptor de color personalizado del Shockwave y su contenido desplegable.
 */
class CenterPulseConfigToggleColumn(
    private val config: CenterPulseConfig,
    private val onConfigChange: (CenterPulseConfig) -> Unit
) : @Composable () -> Unit {
    /**
     * Compose runs this when the instance is used as a composable lambda.
     */
    @Composable
    override fun invoke() {
        Column(
            modifier = Modifier.padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // 1. Switch de color personalizado del Shockwave
            FeatureToggleRow(
                title = "Color Personalizado en Rayos Láser",
                subtitle = "Define el color de las ondas gemelas en golpes de bajo",
                checked = config.useCustomShockwaveColor,
                onCheckedChange = remember(onConfigChange, config) { CenterPulseShockwaveToggleHandler(onConfigChange, config) }
            )

            // 2. Contenido visible solo con el color personalizado activo
            AnimatedVisibility(
                visible = config.useCustomShockwaveColor,
                enter = fadeIn(),
                exit = fadeOut()
            ) {
                // Builds the content from the same config and callback, then calls it with this,
                // the AnimatedVisibilityScope of the enclosing block.
                CenterPulseShockwaveContent(config, onConfigChange)(this)
            }
        }
    }
}
