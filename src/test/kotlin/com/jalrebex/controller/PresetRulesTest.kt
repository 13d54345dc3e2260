package com.jalrebex.controller

import com.jalrebex.controller.audio.CenterPulseConfig
import com.jalrebex.controller.audio.CenterPulsePreset
import com.jalrebex.controller.audio.ShockwaveRingConfig
import com.jalrebex.controller.audio.ShockwaveRingPreset
import com.jalrebex.controller.audio.VuMeterConfig
import com.jalrebex.controller.audio.VuMeterPreset
import org.junit.Assert.assertEquals
import org.junit.Test

/** Each preset names its toggles; custom colours are off after any preset. "1" is on, "0" off. */
class PresetRulesTest {
    private fun flags(vararg on: Boolean) = on.joinToString("") { if (it) "1" else "0" }

    @Test
    fun vuMeterPresets() {
        // peak dot, anti-aliasing, afterglow, colour drift, shockwave, custom peak, custom shockwave
        val expected = mapOf(VuMeterPreset.PURO to "0000000", VuMeterPreset.PRO to "1110000", VuMeterPreset.MAXIMO to "1111100", VuMeterPreset.CUSTOM to "1110000")
        assertEquals(expected, VuMeterPreset.entries.associateWith { p ->
            VuMeterConfig.getPresetConfig(p).run {
                assertEquals(p, preset)
                flags(showPeakDot, enableAntiAliasing, enableAfterglow, enableColorDrift, enableShockwave, useCustomPeakColor, useCustomShockwaveColor)
            }
        })
    }

    @Test
    fun centerPulsePresets() {
        // anti-aliasing, peak dot, afterglow, colour drift, shockwave, custom peak, custom shockwave
        val expected = mapOf(CenterPulsePreset.PURE to "0000000", CenterPulsePreset.STANDARD to "1110100", CenterPulsePreset.MAXIMUM to "1111100", CenterPulsePreset.CUSTOM to "1110100")
        assertEquals(expected, CenterPulsePreset.entries.associateWith { p ->
            CenterPulseConfig.getPresetConfig(p).run {
                assertEquals(p, preset)
                flags(enableAntiAliasing, showPeakDot, enableAfterglow, enableColorDrift, enableShockwave, useCustomPeakColor, useCustomShockwaveColor)
            }
        })
    }

    @Test
    fun shockwaveRingPresets() {
        // anti-aliasing, core pulse, edge bounce, wave collisions, colour drift, custom core, custom bounce
        val expected = mapOf(ShockwaveRingPreset.PURE to "0000000", ShockwaveRingPreset.STANDARD to "1110000", ShockwaveRingPreset.MAXIMUM to "1111100", ShockwaveRingPreset.CUSTOM to "1111000")
        assertEquals(expected, ShockwaveRingPreset.entries.associateWith { p ->
            ShockwaveRingConfig.getPresetConfig(p).run {
                assertEquals(p, preset)
                flags(enableAntiAliasing, enableCorePulse, enableEdgeBounce, enableWaveCollisions, enableColorDrift, useCustomCoreColor, useCustomBounceColor)
            }
        })
    }
}
