package com.jalrebex.controller.ui

import android.content.Context

import androidx.compose.runtime.State

import com.jalrebex.controller.data.ProvisionResult
import com.jalrebex.controller.viewmodel.network.NetworkProvisioningViewModel
import com.jalrebex.controller.viewmodel.network.NetworkUiState

/** Persiste l'IP restituito dal provisioning e poi notifica lo schermo. */
internal class ProvisionResultHandler(
    private val networkViewModel: NetworkProvisioningViewModel,
    private val context: Context,
    private val callback: (ProvisionResult) -> Unit,
    /** Stato rete live: la config si legge al momento del risultato, non alla composizione. */
    private val networkState: State<NetworkUiState>,
) : (ProvisionResult) -> Unit {
    override fun invoke(result: ProvisionResult) {
        // Only a Success with a non-blank IP is persisted; failures and an empty or blank IP leave
        // the stored config untouched.
        if (result is ProvisionResult.Success && result.ip.isNotBlank()) {
            networkViewModel.updateEspConfig(
                networkState.value.config.copy(ip = result.ip),
                context,
            )
        }
        // The callback runs for every result, success or not, and only after the config update
        // call returns.
        callback(result)
    }
}
