/*
 * Splits the strip into three zones that show the bass, mid and treble levels, each in a hue 120
 * degrees from the previous, starting at the base hue. Every LED is rewritten each frame, and no
 * state is kept between calls.
 */
package com.jalrebex.controller.audio.effects

import com.jalrebex.controller.audio.AudioMetrics

internal class FreqOrganRenderer : AudioEffectRenderer {
    private val tempRgb = IntArray(3)

    override fun render(metrics: AudioMetrics, context: RenderContext, pixelBuffer: ByteArray) {
        val bassNorm = metrics.bass / 255f
        val midNorm = metrics.mid / 255f
        val trebleNorm = metrics.treble / 255f

        val ledCount = context.ledCount
        val bassBoundary = ledCount / 3
        // Integer division leaves the remainder in the treble zone: 10 LEDs give bass 0..2, mid
        // 3..5 and treble 6..9.
        val midBoundary = (ledCount / 3) * 2

        for (i in 0 until ledCount) {
            val offset = i * 3
            val (hue, value) = when {
                i < bassBoundary -> context.baseHue to bassNorm
                i < midBoundary -> ((context.baseHue + 120f) % 360f) to midNorm
                else -> ((context.baseHue + 240f) % 360f) to trebleNorm
            }

            // A level under 0.05 turns its zone off; above that, brightness is floored at 0.2, so
            // a quiet band jumps from black straight to 20%.
            if (value > 0.05f) {
                AudioColorUtils.hsvToRgb(hue, 0.95f, value.coerceIn(0.2f, 1.0f), tempRgb)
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
