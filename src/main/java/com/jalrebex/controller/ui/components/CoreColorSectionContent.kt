/*
 * Renders a padded column with a toggle for the custom core colour and, below it, the core colour
 * section, which fades in and out with that flag. Each edit goes back through onConfigChange as a
 * copied config, and the class holds no state of its own, so what it shows follows the config it
 * is built with.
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
import com.jalrebex.controller.audio.ShockwaveRingConfig

/**
 * Section with the toggle for the custom core colour; the colour picker fades in
 * below it while the option is enabled.
 */
internal class CoreColorSectionContent(
    private val config: ShockwaveRingConfig,
    private val onConfigChange: (ShockwaveRingConfig) -> Unit
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.Start) {
            // The handler is remembered against both onConfigChange and config, so each toggle
            // copies the current config; any toggle also sets the preset to CUSTOM.
            FeatureToggleRow(
                title = "Color Personalizado en Núcleo Central",
                subtitle = "Define el color del resplandor central palpitante",
                checked = config.useCustomCoreColor,
                onCheckedChange = remember(onConfigChange, config) { UseCustomCoreColorChange(onConfigChange, config) }
            )

            // Visibility reads the same flag as the toggle, so the colour section shows only while
            // it is on, and it stays composed until the fade-out finishes.
            AnimatedVisibility(
                visible = config.useCustomCoreColor,
                enter = fadeIn(),
                exit = fadeOut(),
                content = { ShockwaveRingCoreColorSection(config, onConfigChange) }
            )
        }
    }
}
