/*
 * Adapts a LedControlsViewModel into a plain (LedState) -> Unit function that forwards each
 * fetched state to applyLedState.
 */
package com.jalrebex.controller.ui

import com.jalrebex.controller.model.LedState
import com.jalrebex.controller.viewmodel.led.LedControlsViewModel

/** Callback: applica lo stato LED ricevuto. */
private class ApplyFetchedLedState(
    private val ledViewModel: LedControlsViewModel,
) : (LedState) -> Unit {
    /**
     * Returns what applyLedState returns, with no checks on the state.
     */
    override fun invoke(fetchedState: LedState) = ledViewModel.applyLedState(fetchedState)
}
