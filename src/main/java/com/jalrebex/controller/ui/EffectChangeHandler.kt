/*
 * Acts as a String callback that forwards a chosen effect name, with the current network config,
 * to the LED view model.
 */
package com.jalrebex.controller.ui

import androidx.compose.runtime.State
import com.jalrebex.controller.viewmodel.led.LedControlsViewModel
import com.jalrebex.controller.viewmodel.network.NetworkUiState

/** 处理效果切换 */
private class EffectChangeHandler(
    private val ledViewModel: LedControlsViewModel,
    private val networkState: State<NetworkUiState>
) : (String) -> Unit {
    override fun invoke(newEffect: String) {
        // The state is read on each call, so the newest config is used.
        ledViewModel.setEffect(newEffect, networkState.value.config)
    }
}
