package com.jalrebex.controller.audio

/**
 * Presets de efeito refinado do anel de shockwave.
 */
enum class ShockwaveRingPreset {
    /**
     * Each entry needs a branch in getPresetConfig, whose when has no else.
     */
    PURE,       // sem efeitos extras
    STANDARD,   // anti-aliasing + core pulse + edge bounce
    MAXIMUM,    // todos os efeitos + cores naturais
    CUSTOM      // usuário escolheu cada toggle
}
