/*
 * Suspending helper that runs scan-and-connect after a fixed pause and applies any fetched LED
 * state through ScanApplyLedState.
 */
package com.jalrebex.controller.ui

import android.content.Context

import com.jalrebex.controller.viewmodel.led.LedControlsViewModel
import com.jalrebex.controller.viewmodel.network.NetworkProvisioningViewModel

import kotlinx.coroutines.delay

/** Attende 2,5 s, poi esegue scan & connect. */
private suspend fun scanAndConnectAfterDelay(
    networkViewModel: NetworkProvisioningViewModel,
    context: Context,
    ledViewModel: LedControlsViewModel,
) {
    // Waits 2500 ms; if the calling coroutine is cancelled during this wait, delay throws and the
    // scan never starts.
    delay(2500)
    networkViewModel.runScanAndConnect(context, ScanApplyLedState(ledViewModel))
}
