/*
 * Applies a scene preset by sending its colour, brightness, speed and effect, in that order, to
 * the LED view model.
 */
package com.jalrebex.controller.ui

import androidx.compose.runtime.State
import com.jalrebex.controller.ui.components.ScenePreset
import com.jalrebex.controller.viewmodel.led.LedControlsViewModel
import com.jalrebex.controller.viewmodel.network.NetworkUiState

/** 处理场景预设应用 */
internal class ScenePresetHandler(
    private val ledViewModel: LedControlsViewModel,
    private val networkState: State<NetworkUiState>
) : (ScenePreset) -> Unit {
    override fun invoke(scene: ScenePreset) {
        // The config is read from the state again for each of the four calls rather than captured
        // once.
        ledViewModel.setColor(scene.r, scene.g, scene.b, networkState.value.config)
        ledViewModel.setBrightness(scene.brightness, networkState.value.config)
        ledViewModel.setSpeed(scene.speed, networkState.value.config)
        ledViewModel.setEffect(scene.effect, networkState.value.config)
    }
}
