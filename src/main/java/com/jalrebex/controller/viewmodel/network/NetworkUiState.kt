/*
 * Immutable network screen state, holding the device config, online and scanning flags, and
 * whether settings or provisioning are shown.
 */
package com.jalrebex.controller.viewmodel.network

import com.jalrebex.controller.model.EspConfig

/**
 * Every flag defaults to false, so a fresh state starts offline, not scanning, with nothing shown.
 */
data class NetworkUiState(
    val config: EspConfig = EspConfig("lumina-led.local"),
    val isOnline: Boolean = false,
    val isScanning: Boolean = false,
    val showSettings: Boolean = false,
    val showProvisioning: Boolean = false
)
