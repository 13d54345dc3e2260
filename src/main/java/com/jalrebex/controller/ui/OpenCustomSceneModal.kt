/*
 * Opens the custom scene modal by setting its shared Boolean state.
 */
package com.jalrebex.controller.ui

import androidx.compose.runtime.MutableState

private class OpenCustomSceneModal(
    private val showCreateCustomSceneModal: MutableState<Boolean>,
) : () -> Unit {
    /**
     * Writes only true; closing needs a separate write to the same state.
     */
    override fun invoke() { showCreateCustomSceneModal.value = true }
}
