package com.jalrebex.controller.audio

/**
 * Configuração completa do Modo VU Meter.
 *
 * Suporta cores customizadas e after-glow configurável.
 *
 * @property preset Qual preset de efeito está ativo.
 * @property showPeakDot Mostrar LED de pico.
 * @property useCustomPeakColor Se true, usa [peakDotColorArgb] em vez do padrão.
 * @property peakDotColorArgb Cor customizada do pico (ARGB como Long).
 * @property enableAfterglow Ativar after-glow (decay de brilho).
 * @property enableColorDrift Ativar deriva de cor pela faixa de frequência.
 */
data class VuMeterConfig(
    val preset: VuMeterPreset = VuMeterPreset.PRO,
    val showPeakDot: Boolean = true,
    val useCustomPeakColor: Boolean = false,
    val peakDotColorArgb: Long = 0xFF00FFFF, // Cyan padrão
    val enableAntiAliasing: Boolean = true,
    val enableAfterglow: Boolean = true,
    val enableColorDrift: Boolean = false,
    // Set only by MirrorNormalChange, which no sheet calls; no renderer reads it.
    val mirrorNormal: Boolean = false,
    
    // Parâmetros exclusivos do Shockwave Trail:
    val enableShockwave: Boolean = false,
    val useCustomShockwaveColor: Boolean = false,
    val shockwaveColorArgb: Long = 0xFFFFFFFF, // Branco puro padrão
    val shockwaveWidthLeds: Int = 2           // 2 LEDs de largura na estela
) {
    companion object {
        /**
         * Presets set only the toggles, so colors return to their defaults. CUSTOM yields the plain
         * defaults.
         */
        fun getPresetConfig(preset: VuMeterPreset): VuMeterConfig {
            return when (preset) {
                VuMeterPreset.PURO -> VuMeterConfig(
                    preset = VuMeterPreset.PURO,
                    showPeakDot = false,
                    enableAntiAliasing = false,
                    enableAfterglow = false
                )
                VuMeterPreset.PRO -> VuMeterConfig(preset = VuMeterPreset.PRO)
                VuMeterPreset.MAXIMO -> VuMeterConfig(
                    preset = VuMeterPreset.MAXIMO,
                    enableColorDrift = true,
                    enableShockwave = true
                )
                VuMeterPreset.CUSTOM -> VuMeterConfig(preset = VuMeterPreset.CUSTOM)
            }
        }
    }
}
