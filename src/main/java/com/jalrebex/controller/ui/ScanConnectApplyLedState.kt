package com.jalrebex.controller.ui

import com.jalrebex.controller.model.LedState
import com.jalrebex.controller.viewmodel.led.LedControlsViewModel

/** Callback nell'azione scan & connect: applica lo stato LED ricevuto. */
internal class ScanConnectApplyLedState(
    private val ledViewModel: LedControlsViewModel,
) : (LedState) -> Unit {
    /**
     * Forwards the fetched state unchanged; used by the immediate scan & connect action.
     */
    override fun invoke(fetchedState: LedState) = ledViewModel.applyLedState(fetchedState)
}
