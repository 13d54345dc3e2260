/*
 * Builds a switch callback that emits a config copy with useCustomCoreColor set and the preset set
 * to CUSTOM, using the config captured when the callback was built.
 */
package com.jalrebex.controller.ui.components

import com.jalrebex.controller.audio.ShockwaveRingConfig
import com.jalrebex.controller.audio.ShockwaveRingPreset

internal fun customToggleHandler(
    onConfigChange: (ShockwaveRingConfig) -> Unit,
    config: ShockwaveRingConfig
): (Boolean) -> Unit = { enabled ->
    onConfigChange(config.copy(preset = ShockwaveRingPreset.CUSTOM, useCustomCoreColor = enabled))
}
