package com.jalrebex.controller.viewmodel.led

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalrebex.controller.data.EspRepository
import com.jalrebex.controller.model.EspConfig
import com.jalrebex.controller.model.LedState
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Manages the core state and throttled synchronization for the LED controls.
 */
class LedControlsViewModel(
    private val repository: EspRepository = EspRepository()
) : ViewModel() {

    private val _uiState = MutableStateFlow(LedUiState())
    val uiState: StateFlow<LedUiState> = _uiState.asStateFlow()

    /**
     * A null here means no value has been confirmed for that field yet. Any null makes the next
     * sync send the full state.
     */
    private var lastPower: Boolean? = null
    private var lastR: Int? = null
    private var lastG: Int? = null
    private var lastB: Int? = null
    private var lastBrightness: Int? = null
    private var lastSpeed: Int? = null
    private var lastSize: Int? = null
    private var lastEffect: String? = null

    private var lastSendTime = 0L
    private var currentSyncIp: String? = null
    private var webSocketJob: Job? = null
    private var syncJob: Job? = null
    // Held for a whole send, so a send under way finishes and confirms before the next one starts.
    private val sendMutex = Mutex()

    /**
     * Starts observing real-time LedState updates directly from WebSockets.
     */
    fun startRealtimeSync(ip: String, port: Int = 80) {
        val cleanIp = ip.replace("http://", "").replace("https://", "").replace("ws://", "").replace("wss://", "").trimEnd('/')
        if (cleanIp.isBlank()) return

        // Prevent duplicate connections to the same IP
        if (currentSyncIp == cleanIp && webSocketJob?.isActive == true) return

        currentSyncIp = cleanIp
        // Any previous socket is cancelled before the new one starts, so only one stream writes to
        // the state at a time.
        webSocketJob?.cancel()
        // Collected on the main thread, where sends read and write the same baseline; the socket's
        // own work runs on okhttp's threads.
        webSocketJob = viewModelScope.launch {
            repository.observeLedState(cleanIp, port).collect { state ->
                // A push while a local edit waits or is being sent would overwrite it and its
                // baseline; the next push brings the device's state.
                if (syncJob?.isActive != true) applyLedState(state)
            }
        }
    }

    /**
     * Stops active WebSocket synchronization.
     */
    fun stopRealtimeSync() {
        webSocketJob?.cancel()
        webSocketJob = null
        // Clearing the host lets a later start to the same host reconnect instead of returning
        // early.
        currentSyncIp = null
    }

    /**
     * Applies a new LED state and updates cached local values so subsequent requests
     * will not send fields that match these states.
     */
    fun applyLedState(state: LedState) {
        _uiState.update {
            it.copy(
                power = state.power,
                r = state.r,
                g = state.g,
                b = state.b,
                brightness = state.brightness,
                speed = state.speed,
                size = state.size,
                effect = state.effect
            )
        }
        // Update caches so we don't overwrite what came from the WebSocket
        lastPower = state.power
        // Device-pushed values become the baseline, so the next sync won't echo them back as
        // changes.
        lastR = state.r
        lastG = state.g
        lastB = state.b
        lastBrightness = state.brightness
        lastSpeed = state.speed
        lastSize = state.size
        lastEffect = state.effect
    }

    /**
     * Set power state.
     */
    fun setPower(power: Boolean, targetConfig: EspConfig) {
        _uiState.update { it.copy(power = power) }
        scheduleThrottledSync(targetConfig)
    }

    /**
     * Set RGB color states.
     */
    fun setColor(r: Int, g: Int, b: Int, targetConfig: EspConfig) {
        _uiState.update { it.copy(r = r, g = g, b = b) }
        scheduleThrottledSync(targetConfig)
    }

    /**
     * Set brightness levels.
     */
    fun setBrightness(brightness: Int, targetConfig: EspConfig) {
        _uiState.update { it.copy(brightness = brightness) }
        scheduleThrottledSync(targetConfig)
    }

    /**
     * Set animation speed.
     */
    fun setSpeed(speed: Int, targetConfig: EspConfig) {
        _uiState.update { it.copy(speed = speed) }
        scheduleThrottledSync(targetConfig)
    }

    /**
     * Set visual size parameters.
     */
    fun setSize(size: Int, targetConfig: EspConfig) {
        _uiState.update { it.copy(size = size) }
        scheduleThrottledSync(targetConfig)
    }

    /**
     * Select special lighting effects.
     */
    fun setEffect(effect: String, targetConfig: EspConfig) {
        _uiState.update { it.copy(effect = effect) }
        scheduleThrottledSync(targetConfig)
    }

    /**
     * Throttles requests to the target ESP to max 1 per 150ms.
     */
    private fun scheduleThrottledSync(config: EspConfig) {
        // Each setter cancels the pending send, so rapid changes collapse into one request
        // carrying the latest state.
        syncJob?.cancel()
        syncJob = viewModelScope.launch {
            val now = System.currentTimeMillis()
            val elapsed = now - lastSendTime
            // For example, a send 100 ms ago means a 50 ms wait, while one 200 ms ago means
            // sending at once.
            if (elapsed < 150L) {
                delay(150L - elapsed)
            }
            
            // The timestamp is taken after the wait, so the next call measures from this send.
            lastSendTime = System.currentTimeMillis()
            // Cancelling stops only the wait: a send already under way keeps its answer, else a
            // newer edit would compare against a stale baseline or be refused as still sending.
            sendMutex.withLock { withContext(NonCancellable) { syncWithEsp(config) } }
        }
    }

    /**
     * Compares current UI state with the last confirmed values from ESP. Changes are sent
     * only as a delta payload of keys.
     */
    private suspend fun syncWithEsp(config: EspConfig) {
        // The state is read after the throttle delay, so it includes every edit made while
        // waiting.
        val state = _uiState.value
        val payload = mutableMapOf<String, Any>()
        
        // Is this a first-time synchronization? Send the full state.
        val isInitial = lastBrightness == null ||
                lastSpeed == null ||
                lastSize == null ||
                lastPower == null ||
                lastEffect == null ||
                lastR == null

        // These flags stay false until a baseline exists. Without one, the full-state branch is
        // used instead.
        val brightnessChanged = (lastBrightness != null && lastBrightness != state.brightness)
        val speedChanged = (lastSpeed != null && lastSpeed != state.speed)
        val sizeChanged = (lastSize != null && lastSize != state.size)
        val powerChanged = (lastPower != null && lastPower != state.power)
        val effectChanged = (lastEffect != null && lastEffect != state.effect)
        // A change in any one channel sends all three, so the colour always goes out as a complete
        // triple.
        val colorChanged = (lastR != null && (lastR != state.r || lastG != state.g || lastB != state.b))

        if (isInitial) {
            payload["power"] = state.power
            payload["r"] = state.r
            payload["g"] = state.g
            payload["b"] = state.b
            payload["brightness"] = state.brightness
            payload["speed"] = state.speed
            payload["size"] = state.size
            payload["effect"] = state.effect
        } else {
            if (powerChanged) payload["power"] = state.power
            if (brightnessChanged) payload["brightness"] = state.brightness
            if (speedChanged) payload["speed"] = state.speed
            if (sizeChanged) payload["size"] = state.size
            if (effectChanged) payload["effect"] = state.effect
            if (colorChanged) {
                payload["r"] = state.r
                payload["g"] = state.g
                payload["b"] = state.b
            }
        }

        // If nothing differs from the baseline, no request is made.
        if (payload.isEmpty()) return

        val returnedState = repository.sendLedState(config, payload)
        if (returnedState != null) {
            // The baseline is the snapshot that was sent, not the current UI state, so edits made
            // during the request still count as changes next time.
            lastPower = state.power
            lastR = state.r
            lastG = state.g
            lastB = state.b
            lastBrightness = state.brightness
            lastSpeed = state.speed
            lastSize = state.size
            lastEffect = state.effect
        } else {
            // Revert to the last confirmed values when the send fails
            lastPower?.let { p -> _uiState.update { it.copy(power = p) } }
            // Only fields with a confirmed value are reverted. Fields never confirmed keep the
            // local value.
            lastBrightness?.let { b -> _uiState.update { it.copy(brightness = b) } }
            lastSpeed?.let { s -> _uiState.update { it.copy(speed = s) } }
            lastSize?.let { sz -> _uiState.update { it.copy(size = sz) } }
            lastEffect?.let { eff -> _uiState.update { it.copy(effect = eff) } }
            // The colour is reverted only when all three channels are known.
            if (lastR != null && lastG != null && lastB != null) {
                _uiState.update { it.copy(r = lastR!!, g = lastG!!, b = lastB!!) }
            }
        }
    }
}
