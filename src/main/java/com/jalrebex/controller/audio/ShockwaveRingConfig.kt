package com.jalrebex.controller.audio

/**
 * Configurações de efeito refinado do anel de shockwave.
 * Escolhido pelo usuário via preset ou toggles customizados.
 *
 * @property preset Preset de efeito
 * @property enableAntiAliasing Suavização de bordas com cor secundária
 * @property enableCorePulse Multiplicador de brilho por amplitude no core
 * @property enableEdgeBounce Brilho extra periférico por amplitude de graves
 * @property enableWaveCollisions Colisões entre ondas em LEDs adjacentes
 * @property enableColorDrift Cores naturais baseadas na faixa de frequência
 * @property useCustomCoreColor Se true, usa [coreColorArgb] em vez da cor do preset
 * @property coreColorArgb Cor customizada do core (ARGB empacotado)
 * @property useCustomBounceColor Se true, usa [bounceColorArgb] em vez da cor do preset
 * @property bounceColorArgb Cor customizada do edge-bounce (ARGB empacotado)
 */
data class ShockwaveRingConfig(
    val preset: ShockwaveRingPreset = ShockwaveRingPreset.STANDARD,
    val enableAntiAliasing: Boolean = true,
    val enableCorePulse: Boolean = true,
    val enableEdgeBounce: Boolean = true,
    val enableWaveCollisions: Boolean = true,
    val enableColorDrift: Boolean = false,
    val useCustomCoreColor: Boolean = false,
    val coreColorArgb: Long = 0xFFFFD700,      // padrão: dourado
    val useCustomBounceColor: Boolean = false,
    val bounceColorArgb: Long = 0xFFFF007F     // padrão: rosa
) {
    companion object {
        /**
         * Retorna a configuração padrão para cada preset.
         */
        fun getPresetConfig(preset: ShockwaveRingPreset): ShockwaveRingConfig {
            // The when has no else branch, so a new preset will not compile until it gets a branch
            // here. Every branch builds a fresh config, so custom core and bounce colors go back
            // to their defaults on any preset change.
            return when (preset) {
                ShockwaveRingPreset.PURE -> ShockwaveRingConfig(
                    preset = ShockwaveRingPreset.PURE,
                    enableAntiAliasing = false,
                    enableCorePulse = false,
                    enableEdgeBounce = false,
                    enableWaveCollisions = false,
                    enableColorDrift = false
                )
                // This is not equal to ShockwaveRingConfig(), which also defaults to STANDARD but
                // leaves wave collisions on.
                ShockwaveRingPreset.STANDARD -> ShockwaveRingConfig(
                    preset = ShockwaveRingPreset.STANDARD,
                    enableAntiAliasing = true,
                    enableCorePulse = true,
                    enableEdgeBounce = true,
                    enableWaveCollisions = false,
                    enableColorDrift = false
                )
                // This is the only preset that turns color drift on.
                ShockwaveRingPreset.MAXIMUM -> ShockwaveRingConfig(
                    preset = ShockwaveRingPreset.MAXIMUM,
                    enableAntiAliasing = true,
                    enableCorePulse = true,
                    enableEdgeBounce = true,
                    enableWaveCollisions = true,
                    enableColorDrift = true
                )
                // The constructor defaults turn wave collisions on, so CUSTOM starts as STANDARD
                // plus collisions.
                ShockwaveRingPreset.CUSTOM -> ShockwaveRingConfig(
                    preset = ShockwaveRingPreset.CUSTOM
                    // usuário ajusta os toggles — começa com os valores padrão
                )
            }
        }
    }
}
