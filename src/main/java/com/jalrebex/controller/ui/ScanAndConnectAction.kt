/*
 * Turns the network view model's scan-and-connect into a no-argument action and passes it a
 * callback that sends any fetched LED state to the LED view model.
 */
package com.jalrebex.controller.ui

import android.content.Context

import com.jalrebex.controller.viewmodel.led.LedControlsViewModel
import com.jalrebex.controller.viewmodel.network.NetworkProvisioningViewModel

/** Azione "Scan & Connect": applica lo stato LED ricevuto alla connessione. */
private class ScanAndConnectAction(
    private val networkViewModel: NetworkProvisioningViewModel,
    private val context: Context,
    private val ledViewModel: LedControlsViewModel,
) : () -> Unit {
    /**
     * A new ScanConnectApplyLedState is built on each call; it does the same thing as
     * ScanApplyLedState and ApplyFetchedLedState.
     */
    override fun invoke() = networkViewModel.runScanAndConnect(context, ScanConnectApplyLedState(ledViewModel))
}
