package com.jalrebex.controller.audio

/**
 * Presets disponíveis para o Modo VU Meter.
 *
 * PURO: Sem nenhum efeito extra.
 * PRO: Peak Dot + Anti-Aliasing + After-Glow.
 * MAXIMO: Preset com efeitos máximos.
 * CUSTOM: Usuário customiza os parâmetros.
 */
enum class VuMeterPreset {
    /**
     * VuMeterConfig defaults to PRO, with peak dot, anti-aliasing and after-glow on.
     */
    PURO,
    PRO,
    MAXIMO,
    CUSTOM
}
