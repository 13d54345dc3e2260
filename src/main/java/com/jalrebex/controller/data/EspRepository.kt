/*
 * Exposes one entry point for talking to the LED strip by passing each call straight to one of
 * four data sources: REST for reading, sending and testing state, mDNS for finding the device,
 * WebSocket for live state and commands, and a provisioner for Wi-Fi setup. The repository keeps
 * no state of its own. With default arguments, the mDNS source is built on the same REST client
 * the repository uses.
 */
package com.jalrebex.controller.data

import android.content.Context
import com.jalrebex.controller.data.datasource.EspMdnsDiscovery
import com.jalrebex.controller.data.datasource.EspRestApi
import com.jalrebex.controller.data.datasource.EspWebSocketClient
import com.jalrebex.controller.data.datasource.EspWifiProvisioner
import com.jalrebex.controller.model.EspConfig
import com.jalrebex.controller.model.LedState
import com.jalrebex.controller.model.WifiCredentials
import kotlinx.coroutines.flow.Flow

class EspRepository(
    private val restApi: EspRestApi = EspRestApi(),
    private val webSocketClient: EspWebSocketClient = EspWebSocketClient(),
    private val mdnsDiscovery: EspMdnsDiscovery = EspMdnsDiscovery(restApi),
    private val wifiProvisioner: EspWifiProvisioner = EspWifiProvisioner()
) {

    // ── REST ──────────────────────────────────────────────────────────────────

    suspend fun fetchLedState(config: EspConfig): LedState? =
        restApi.fetchLedState(config)

    suspend fun sendLedState(config: EspConfig, stateMap: Map<String, Any>): LedState? =
        restApi.sendLedState(config, stateMap)

    /**
     * Flattens the LedState into eight fixed keys and reuses the map overload, so both forms send
     * the same request shape.
     */
    suspend fun sendLedState(config: EspConfig, state: LedState): LedState? {
        val stateMap = mapOf(
            "power" to state.power,
            "r" to state.r,
            "g" to state.g,
            "b" to state.b,
            "brightness" to state.brightness,
            "speed" to state.speed,
            "size" to state.size,
            "effect" to state.effect
        )
        return sendLedState(config, stateMap)
    }

    suspend fun testConnection(config: EspConfig): Boolean =
        restApi.testConnection(config)

    // ── mDNS ──────────────────────────────────────────────────────────────────

    suspend fun discoverEspDevice(context: Context): String? =
        mdnsDiscovery.discoverEspDevice(context)

    // ── WebSocket ─────────────────────────────────────────────────────────────

    fun observeLedState(ip: String, port: Int = 80): Flow<LedState> =
        webSocketClient.observeLedState(ip, port)

    /**
     * Unlike the REST overloads, map values here may be null and no port is passed; the Boolean
     * comes straight from sendCommand.
     */
    fun sendLedStateWebSocket(ip: String, stateMap: Map<String, Any?>): Boolean =
        webSocketClient.sendCommand(ip, stateMap)

    // ── Wi-Fi Provisioning ────────────────────────────────────────────────────

    suspend fun provisionWifi(apIp: String, credentials: WifiCredentials): ProvisionResult =
        wifiProvisioner.provisionWifi(apIp, credentials)
}
