/*
 * Fills the whole strip with a dim background in the base hue, with brightness set by volume. It
 * then sets a number of random LEDs, proportional to treble, to full white. Nothing carries over
 * between frames except the random generator, so sparkles flicker anew on each call.
 */
package com.jalrebex.controller.audio.effects

import com.jalrebex.controller.audio.AudioMetrics
import java.util.Random

class TrebleSparkleRenderer : AudioEffectRenderer {
    private val random = Random()
    private val tempRgb = IntArray(3)

    override fun render(
        metrics: AudioMetrics,
        context: RenderContext,
        pixelBuffer: ByteArray
    ) {
        val totalLeds = context.ledCount
        val floatTreble = metrics.treble / 255f
        val floatVolume = metrics.volume / 255f

        // Volume 0 still gives brightness 0.05; volume 255 gives the 0.3 ceiling.
        val bgBrightness = (floatVolume * 0.3f).coerceIn(0.05f, 0.3f)
        // Treble 255 gives 12 sparkles and treble 128 gives 6. Positions are drawn independently,
        // so two sparkles can land on the same LED.
        val sparkleCount = (floatTreble * 12).toInt()

        for (i in 0 until totalLeds) {
            val idx = i * 3
            AudioColorUtils.hsvToRgb(context.baseHue, 0.8f, bgBrightness, tempRgb)
            pixelBuffer[idx] = tempRgb[0].toByte()
            pixelBuffer[idx + 1] = tempRgb[1].toByte()
            pixelBuffer[idx + 2] = tempRgb[2].toByte()
        }

        for (s in 0 until sparkleCount) {
            val pos = random.nextInt(totalLeds)
            val idx = pos * 3
            pixelBuffer[idx] = 255.toByte()
            pixelBuffer[idx + 1] = 255.toByte()
            pixelBuffer[idx + 2] = 255.toByte()
        }
    }
}
