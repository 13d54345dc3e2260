/*
 * Keeps the controller's network state in a StateFlow and stores the device address in shared
 * preferences under "esp_ip". loadSavedConfig should run before runScanAndConnect, because the
 * scan first tries whatever address is already in the state. If that fails, the scan asks the
 * repository to discover the device, saves the new address and checks it with a second fetch. LED
 * state goes to the caller through a callback, not into uiState. Testing and Wi-Fi provisioning
 * are passed to the repository, and their results come back through callbacks.
 */
package com.jalrebex.controller.viewmodel.network

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalrebex.controller.data.EspRepository
import com.jalrebex.controller.data.ProvisionResult
import com.jalrebex.controller.model.EspConfig
import com.jalrebex.controller.model.LedState
import com.jalrebex.controller.model.WifiCredentials
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class NetworkProvisioningViewModel(
    private val repository: EspRepository = EspRepository()
) : ViewModel() {

    private val _uiState = MutableStateFlow(NetworkUiState())
    val uiState: StateFlow<NetworkUiState> = _uiState.asStateFlow()

    fun loadSavedConfig(context: Context) {
        val prefs = context.getSharedPreferences("jalrebex_prefs", Context.MODE_PRIVATE)
        // The default covers a missing key, and the elvis guard covers getString's nullable return
        // type.
        val savedEspIp = prefs.getString("esp_ip", "lumina-led.local") ?: "lumina-led.local"
        _uiState.update { it.copy(config = EspConfig(savedEspIp)) }
    }

    fun runScanAndConnect(context: Context, onStateFetched: ((LedState) -> Unit)? = null) {
        viewModelScope.launch {
            // Every exit path below sets isScanning back to false.
            _uiState.update { it.copy(isScanning = true) }
            // The config is read once, so changes made during the scan are not seen here.
            val currentConfig = _uiState.value.config

            // Try the current address first, then fall back to discovery
            val checkState = repository.fetchLedState(currentConfig)
            if (checkState != null) {
                onStateFetched?.invoke(checkState)
                _uiState.update { it.copy(isOnline = true, isScanning = false) }
                return@launch
            }

            val foundIp = repository.discoverEspDevice(context)
            if (foundIp != null) {
                val updatedConfig = currentConfig.copy(ip = foundIp)
                val prefs = context.getSharedPreferences("jalrebex_prefs", Context.MODE_PRIVATE)
                // apply writes in the background, so saving does not block the coroutine.
                prefs.edit().putString("esp_ip", foundIp).apply()
                _uiState.update { it.copy(config = updatedConfig) }

                // If this fetch fails, config keeps the discovered address but the device is
                // marked offline.
                val finalState = repository.fetchLedState(updatedConfig)
                if (finalState != null) {
                    onStateFetched?.invoke(finalState)
                    _uiState.update { it.copy(isOnline = true, isScanning = false) }
                    return@launch
                }
            }
            // Reached when discovery finds nothing or the discovered address returns no state.
            _uiState.update { it.copy(isOnline = false, isScanning = false) }
        }
    }

    fun updateEspConfig(newConfig: EspConfig, context: Context) {
        // The address is saved without checking that it can be reached.
        _uiState.update { it.copy(config = newConfig) }
        val prefs = context.getSharedPreferences("jalrebex_prefs", Context.MODE_PRIVATE)
        prefs.edit().putString("esp_ip", newConfig.ip).apply()
    }

    fun setIsOnline(isOnline: Boolean) {
        _uiState.update { it.copy(isOnline = isOnline) }
    }

    fun setShowSettings(show: Boolean) {
        _uiState.update { it.copy(showSettings = show) }
    }

    fun setShowProvisioning(show: Boolean) {
        _uiState.update { it.copy(showProvisioning = show) }
    }

    /**
     * uiState is left unchanged, and only the callback sees the result.
     */
    fun testConnection(testConfig: EspConfig, onResult: (Boolean) -> Unit) {
        viewModelScope.launch {
            val success = repository.testConnection(testConfig)
            onResult(success)
        }
    }

    fun provisionWifi(apIp: String, credentials: WifiCredentials, onResult: (ProvisionResult) -> Unit) {
        viewModelScope.launch {
            val result = repository.provisionWifi(apIp, credentials)
            onResult(result)
        }
    }
}
