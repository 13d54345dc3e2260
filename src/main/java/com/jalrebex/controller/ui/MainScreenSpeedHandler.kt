/*
 * Turns an (Int) -> Unit callback into a speed update on the LED view model.
 */
package com.jalrebex.controller.ui

import androidx.compose.runtime.State
import com.jalrebex.controller.viewmodel.led.LedControlsViewModel
import com.jalrebex.controller.viewmodel.network.NetworkUiState

internal class MainScreenSpeedHandler(
    private val ledViewModel: LedControlsViewModel,
    private val networkState: State<NetworkUiState>
) : (Int) -> Unit {
    override operator fun invoke(speed: Int) {
        // The config is read fresh from the state on each call.
        ledViewModel.setSpeed(speed, networkState.value.config)
    }
}
