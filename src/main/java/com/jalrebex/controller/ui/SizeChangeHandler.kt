/*
 * Acts as an Int callback that passes a new size, with the current network config, to the LED view
 * model.
 */
package com.jalrebex.controller.ui

import androidx.compose.runtime.State
import com.jalrebex.controller.viewmodel.led.LedControlsViewModel
import com.jalrebex.controller.viewmodel.network.NetworkUiState

/** 处理尺寸切换 */
private class SizeChangeHandler(
    private val ledViewModel: LedControlsViewModel,
    private val networkState: State<NetworkUiState>
) : (Int) -> Unit {
    override fun invoke(newSize: Int) {
        // The config comes from the state at the time of the call.
        ledViewModel.setSize(newSize, networkState.value.config)
    }
}
