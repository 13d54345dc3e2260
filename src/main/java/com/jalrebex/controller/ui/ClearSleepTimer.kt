/*
 * Clears a sleep timer held in two Compose states by setting both the chosen minutes and the
 * remaining seconds to null.
 */
package com.jalrebex.controller.ui

import androidx.compose.runtime.MutableState

private class ClearSleepTimer(
    private val sleepTimerMinutes: MutableState<Int?>,
    private val sleepTimerRemainingSeconds: MutableState<Long?>,
) : () -> Unit {
    override fun invoke() {
        // Minutes are reset first, then seconds; no other state is touched.
        sleepTimerMinutes.value = null
        sleepTimerRemainingSeconds.value = null
    }
}
