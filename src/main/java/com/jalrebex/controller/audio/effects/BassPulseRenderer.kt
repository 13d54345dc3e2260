/*
 * Lights every LED in one colour whose brightness mostly follows smoothed volume, with a little
 * bass mixed in. On a beat the whole strip flashes at full brightness, with the hue shifted 40
 * degrees.
 */
package com.jalrebex.controller.audio.effects

import com.jalrebex.controller.audio.AudioMetrics

internal class BassPulseRenderer : AudioEffectRenderer {
    private val tempRgb = IntArray(3)

    override fun render(metrics: AudioMetrics, context: RenderContext, pixelBuffer: ByteArray) {
        val bassNorm = metrics.bass / 255f
        // Example: smoothed volume 0.5 and bass 255 give 0.425 + 0.15 = 0.575.
        val intensity = (context.smoothedVolume * 0.85f + bassNorm * 0.15f).coerceIn(0f, 1f)
        val value = if (metrics.isBeat) 1.0f else intensity

        for (i in 0 until context.ledCount) {
            val offset = i * 3
            // Below 0.02 the LED is written as black rather than as a barely visible tint.
            if (value > 0.02f) {
                val hue = if (metrics.isBeat) (context.baseHue + 40f) % 360f else context.baseHue
                AudioColorUtils.hsvToRgb(hue, 0.9f, value, tempRgb)
                pixelBuffer[offset] = tempRgb[0].toByte()
                pixelBuffer[offset + 1] = tempRgb[1].toByte()
                pixelBuffer[offset + 2] = tempRgb[2].toByte()
            } else {
                pixelBuffer[offset] = 0
                pixelBuffer[offset + 1] = 0
                pixelBuffer[offset + 2] = 0
            }
        }
    }
}
