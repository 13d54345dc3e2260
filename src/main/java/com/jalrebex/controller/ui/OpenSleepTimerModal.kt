/*
 * Opens the sleep timer modal by setting its shared Boolean state.
 */
package com.jalrebex.controller.ui

import androidx.compose.runtime.MutableState

private class OpenSleepTimerModal(
    private val showSleepTimerModal: MutableState<Boolean>,
) : () -> Unit {
    /**
     * Writes only true; closing needs a separate write to the same state.
     */
    override fun invoke() { showSleepTimerModal.value = true }
}
