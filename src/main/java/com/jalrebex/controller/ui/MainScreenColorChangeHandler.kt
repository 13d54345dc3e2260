/*
 * Turns an (Int, Int, Int) -> Unit callback into a colour update on the LED view model.
 */
package com.jalrebex.controller.ui

import androidx.compose.runtime.State
import com.jalrebex.controller.viewmodel.led.LedControlsViewModel
import com.jalrebex.controller.viewmodel.network.NetworkUiState

internal class MainScreenColorChangeHandler(
    private val ledViewModel: LedControlsViewModel,
    private val networkState: State<NetworkUiState>
) : (Int, Int, Int) -> Unit {
    /**
     * Values reach setColor in the same red, green, blue order, with no checks here.
     */
    override operator fun invoke(newR: Int, newG: Int, newB: Int) {
        // delega al controlador con la configuración de red activa
        ledViewModel.setColor(newR, newG, newB, networkState.value.config)
    }
}
