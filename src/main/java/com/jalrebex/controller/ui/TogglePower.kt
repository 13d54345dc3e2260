/*
 * Flips LED power by reading the current on/off flag and sending its opposite to the LED view
 * model, together with the current network config.
 */
package com.jalrebex.controller.ui

import androidx.compose.runtime.State

import com.jalrebex.controller.viewmodel.led.LedControlsViewModel
import com.jalrebex.controller.viewmodel.led.LedUiState
import com.jalrebex.controller.viewmodel.network.NetworkUiState

private class TogglePower(
    private val ledViewModel: LedControlsViewModel,
    /** Stato live: accendi/spegni si valuta alla pressione, mai alla composizione. */
    private val ledState: State<LedUiState>,
    private val networkState: State<NetworkUiState>,
) : () -> Unit {
    /**
     * Example: if power is true at the moment of the press, this sends setPower(false, config).
     * Because the config is also read here, each call uses the newest one.
     */
    override fun invoke() = ledViewModel.setPower(!ledState.value.power, networkState.value.config)
}
