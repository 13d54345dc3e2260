package com.jalrebex.controller.ui

import com.jalrebex.controller.model.LedState
import com.jalrebex.controller.viewmodel.led.LedControlsViewModel

/** Callback nello scan & connect ritardato: applica lo stato LED ricevuto. */
internal class ScanApplyLedState(
    private val ledViewModel: LedControlsViewModel,
) : (LedState) -> Unit {
    /**
     * Forwards the fetched state unchanged; this callback is given after the 2.5 s delay.
     */
    override fun invoke(fetchedState: LedState) = ledViewModel.applyLedState(fetchedState)
}
