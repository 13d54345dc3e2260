/*
 * Wraps the network view model as a no-argument action that asks it to show the provisioning
 * screen.
 */
package com.jalrebex.controller.ui

import com.jalrebex.controller.viewmodel.network.NetworkProvisioningViewModel

private class OpenProvisioning(
    private val networkViewModel: NetworkProvisioningViewModel,
) : () -> Unit {
    /**
     * Passes only true, so this action never hides provisioning.
     */
    override fun invoke() = networkViewModel.setShowProvisioning(true)
}
