/*
 * Supplies the body of an AnimatedVisibility block, showing a color picker that starts from
 * config.shockwaveColorArgb and reports each pick through a shockwave color handler.
 */
package com.jalrebex.controller.ui.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.jalrebex.controller.audio.CenterPulseConfig

internal class CenterPulseShockwaveContent(
    private val config: CenterPulseConfig,
    private val onConfigChange: (CenterPulseConfig) -> Unit,
) : @Composable (AnimatedVisibilityScope) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedVisibilityScope) {
        // Keying remember on config rebuilds the handler whenever config changes, so each pick
        // copies the current config instead of an older snapshot.
        ColorPickerCustomizer(config.shockwaveColorArgb,
            remember(onConfigChange, config) { CenterPulseShockwaveColorHandler(onConfigChange, config) })
    }
}
