/*
 * Holds the audio visualizer's UI state and owns one AudioProcessor and AudioUdpStreamer pair,
 * which initAudio creates with a target IP. The processor is built with a callback that sends each
 * frame it produces through the streamer. Config setters write the StateFlow first and then
 * forward the config to the processor if one exists. Configs set before initAudio therefore stay
 * in state and are applied when the processor is created. updateAndEvaluateAudio pushes live
 * parameters and decides whether the processor runs, and onCleared stops and closes both.
 */
package com.jalrebex.controller.viewmodel.audio

import androidx.lifecycle.ViewModel
import com.jalrebex.controller.audio.AudioProcessor
import com.jalrebex.controller.audio.AudioUdpStreamer
import com.jalrebex.controller.audio.CenterPulseConfig
import com.jalrebex.controller.audio.ShockwaveRingConfig
import com.jalrebex.controller.audio.VuMeterConfig
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class AudioEngineViewModel : ViewModel() {

    private val _uiState = MutableStateFlow(AudioUiState())
    val uiState: StateFlow<AudioUiState> = _uiState.asStateFlow()

    /**
     * Both stay null until initAudio runs, so every later call uses safe calls and does nothing
     * before then.
     */
    private var audioProcessor: AudioProcessor? = null
    private var audioStreamer: AudioUdpStreamer? = null

    fun getAudioProcessor(): AudioProcessor? = audioProcessor

    fun initAudio(targetIp: String) {
        // The null check means only the first call creates anything; a later call with a different
        // IP is ignored, and IP changes must go through updateTargetIp.
        if (audioStreamer == null) {
            val streamer = AudioUdpStreamer(targetIp)
            audioStreamer = streamer
            val processor = AudioProcessor(70, { frame: ByteArray ->
                streamer.sendPixelFrame(frame)
            })
            // Pass the current configs to the processor
            processor.updateVuConfig(_uiState.value.vuConfig)
            processor.updateCenterPulseConfig(_uiState.value.centerPulseConfig)
            processor.updateShockwaveRingConfig(_uiState.value.shockwaveRingConfig)
            audioProcessor = processor
        }
    }

    fun updateTargetIp(targetIp: String) {
        audioStreamer?.updateTargetIp(targetIp)
    }

    fun setVuConfig(newVuConfig: VuMeterConfig) {
        _uiState.update { it.copy(vuConfig = newVuConfig) }
        audioProcessor?.updateVuConfig(newVuConfig)
    }

    fun setCenterPulseConfig(newConfig: CenterPulseConfig) {
        _uiState.update { it.copy(centerPulseConfig = newConfig) }
        audioProcessor?.updateCenterPulseConfig(newConfig)
    }

    fun setShockwaveRingConfig(newConfig: ShockwaveRingConfig) {
        _uiState.update { it.copy(shockwaveRingConfig = newConfig) }
        audioProcessor?.updateShockwaveRingConfig(newConfig)
    }

    fun setAudioPermission(granted: Boolean) {
        _uiState.update { it.copy(hasAudioPermission = granted) }
    }

    fun setShowVuConfigSheet(show: Boolean) {
        _uiState.update { it.copy(showVuConfigSheet = show) }
    }

    fun setShowCenterPulseConfigSheet(show: Boolean) {
        _uiState.update { it.copy(showCenterPulseConfigSheet = show) }
    }

    fun setShowShockwaveRingConfigSheet(show: Boolean) {
        _uiState.update { it.copy(showShockwaveRingConfigSheet = show) }
    }

    fun updateAndEvaluateAudio(
        power: Boolean,
        effect: String,
        sensitivity: Int,
        speed: Int,
        r: Int,
        g: Int,
        b: Int
    ) {
        audioProcessor?.updateParams(
            sensitivity,
            speed,
            r,
            g,
            b,
            effect
        )
        // Runs the processor only when power is on, the effect name starts with "audio_" and
        // permission is granted; for example power true, "audio_vu" and no permission leads to
        // stop().
        val isAudio = effect.startsWith("audio_") || effect == "audio_reactive"
        if (power && isAudio && _uiState.value.hasAudioPermission) {
            audioProcessor?.start()
        } else {
            audioProcessor?.stop()
        }
    }

    /**
     * Stops the processor before closing the streamer that its frame callback sends to.
     */
    override fun onCleared() {
        super.onCleared()
        audioProcessor?.stop()
        audioStreamer?.close()
    }
}
