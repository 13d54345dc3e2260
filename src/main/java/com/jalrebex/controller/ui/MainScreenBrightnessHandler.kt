/*
 * Turns an (Int) -> Unit callback into a brightness update on the LED view model.
 */
package com.jalrebex.controller.ui

import androidx.compose.runtime.State
import com.jalrebex.controller.viewmodel.led.LedControlsViewModel
import com.jalrebex.controller.viewmodel.network.NetworkUiState

internal class MainScreenBrightnessHandler(
    private val ledViewModel: LedControlsViewModel,
    private val networkState: State<NetworkUiState>
) : (Int) -> Unit {
    override operator fun invoke(brightness: Int) {
        // Reads the state at each call, so the latest config is used.
        ledViewModel.setBrightness(brightness, networkState.value.config)
    }
}
