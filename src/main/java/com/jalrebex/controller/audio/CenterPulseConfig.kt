/*
 * Holds the settings for a center pulse effect: a preset tag, five feature toggles, optional
 * custom peak-dot and shockwave colors stored as ARGB longs, and a shockwave width in LEDs. The
 * companion maps each preset to a config whose toggles match it, leaving colors and width at their
 * defaults.
 */
package com.jalrebex.controller.audio

data class CenterPulseConfig(
    val preset: CenterPulsePreset = CenterPulsePreset.STANDARD,
    
    // Toggles
    val enableAntiAliasing: Boolean = true,
    val showPeakDot: Boolean = true,
    val enableAfterglow: Boolean = true,
    val enableColorDrift: Boolean = false,
    val enableShockwave: Boolean = true,
    
    // Colors
    val useCustomPeakColor: Boolean = false,
    val peakDotColorArgb: Long = 0xFFFFD700, // Gold default
    
    val useCustomShockwaveColor: Boolean = false,
    val shockwaveColorArgb: Long = 0xFF00FFFF, // Cyan default
    
    // Shockwave width in LEDs
    val shockwaveWidthLeds: Int = 2 
) {
    companion object {
        /**
         * Every enum value has a branch, so the when is exhaustive; CUSTOM returns all defaults,
         * whose toggles equal STANDARD's but carry the CUSTOM tag.
         */
        fun getPresetConfig(preset: CenterPulsePreset): CenterPulseConfig {
            return when (preset) {
                // PURE turns all five toggles off.
                CenterPulsePreset.PURE -> CenterPulseConfig(
                    preset = CenterPulsePreset.PURE,
                    enableAntiAliasing = false,
                    showPeakDot = false,
                    enableAfterglow = false,
                    enableColorDrift = false,
                    enableShockwave = false
                )
                CenterPulsePreset.STANDARD -> CenterPulseConfig(
                    preset = CenterPulsePreset.STANDARD,
                    enableAntiAliasing = true,
                    showPeakDot = true,
                    enableAfterglow = true,
                    enableColorDrift = false,
                    enableShockwave = true
                )
                // MAXIMUM differs from STANDARD only by enabling color drift.
                CenterPulsePreset.MAXIMUM -> CenterPulseConfig(
                    preset = CenterPulsePreset.MAXIMUM,
                    enableAntiAliasing = true,
                    showPeakDot = true,
                    enableAfterglow = true,
                    enableColorDrift = true,
                    enableShockwave = true
                )
                CenterPulsePreset.CUSTOM -> CenterPulseConfig(
                    preset = CenterPulsePreset.CUSTOM
                )
            }
        }
    }
}
