/*
 * Wraps the network view model as a no-argument action that asks it to show settings.
 */
package com.jalrebex.controller.ui

import com.jalrebex.controller.viewmodel.network.NetworkProvisioningViewModel

private class OpenSettings(
    private val networkViewModel: NetworkProvisioningViewModel,
) : () -> Unit {
    /**
     * Passes only true, so this action never hides settings.
     */
    override fun invoke() = networkViewModel.setShowSettings(true)
}
