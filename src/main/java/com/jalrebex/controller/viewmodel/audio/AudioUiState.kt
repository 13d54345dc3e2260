/*
 * Immutable snapshot of the permission flag and of three config sheets, each with a visibility
 * flag and the config it edits; AudioEngineViewModel replaces it through copy.
 */
package com.jalrebex.controller.viewmodel.audio

import com.jalrebex.controller.audio.CenterPulseConfig
import com.jalrebex.controller.audio.ShockwaveRingConfig
import com.jalrebex.controller.audio.VuMeterConfig

/**
 * Defaults hide every sheet and deny permission until setAudioPermission reports a grant.
 */
data class AudioUiState(
    val hasAudioPermission: Boolean = false,
    
    // VU Meter Configuration sheet
    val showVuConfigSheet: Boolean = false,
    val vuConfig: VuMeterConfig = VuMeterConfig(),

    // Center Pulse Configuration sheet
    val showCenterPulseConfigSheet: Boolean = false,
    val centerPulseConfig: CenterPulseConfig = CenterPulseConfig(),

    // Shockwave Ring Configuration sheet
    val showShockwaveRingConfigSheet: Boolean = false,
    val shockwaveRingConfig: ShockwaveRingConfig = ShockwaveRingConfig()
)
