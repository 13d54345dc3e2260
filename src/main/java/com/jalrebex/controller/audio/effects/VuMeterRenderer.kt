/*
 * Draws a level meter that fills the strip from LED 0 up to smoothedVolume × ledCount, shading the
 * hue along the bar. Fields carry state between frames: a peak dot that holds and then falls with
 * growing speed, a fading afterglow for each LED, and a shockwave position that advances on each
 * call after a beat. Each render updates the peak and shockwave first, paints the bar and its
 * trail, then overlays the peak dot and finally blends the shockwave over what is already in
 * pixelBuffer.
 */
package com.jalrebex.controller.audio.effects

import com.jalrebex.controller.audio.AudioMetrics
import com.jalrebex.controller.audio.VuMeterConfig
import kotlin.math.abs

class VuMeterRenderer : AudioEffectRenderer {
    private var peakPosition = 0f
    private var peakVelocity = 0f
    private var peakHoldCounter = 0
    private var shockwavePos = -1f
    private var shockwaveActive = false
    /**
     * Afterglow heat for each LED, 1.0 while lit and decaying once the bar drops. It is
     * reallocated, and so cleared, whenever ledCount changes.
     */
    private var trailHeatBuffer = FloatArray(70) { 0f }
    private val tempRgb = IntArray(3)

    override fun render(
        metrics: AudioMetrics,
        context: RenderContext,
        pixelBuffer: ByteArray
    ) {
        val totalLeds = context.ledCount
        val conf = context.vuConfig
        val speed = context.speed
        
        if (trailHeatBuffer.size != totalLeds) {
            trailHeatBuffer = FloatArray(totalLeds) { 0f }
        }

        // With volume 0.43 on 70 LEDs, this gives 30.1. LEDs 0..29 are lit fully and LED 30 at
        // 10%; without anti-aliasing, LED 30 stays dark.
        val currentLevelExact = (context.smoothedVolume * totalLeds).coerceIn(0f, totalLeds.toFloat())
        val levelFull = currentLevelExact.toInt()
        val levelFraction = if (conf.enableAntiAliasing) currentLevelExact - levelFull else 0f

        // Gravity peak dot
        if (conf.showPeakDot) {
            if (currentLevelExact > peakPosition) {
                peakPosition = currentLevelExact
                peakVelocity = 0f
                // A new peak holds for 3 frames before it starts to fall.
                peakHoldCounter = 3
            } else {
                if (peakHoldCounter > 0) {
                    peakHoldCounter--
                } else {
                    // The fall accelerates. At speed 50, velocity grows by 0.35 each frame, so the
                    // dot drops 0.35, 0.70, 1.05 LEDs and so on, stopping at 0.
                    peakVelocity += 0.15f + (speed / 100f) * 0.4f
                    peakPosition = (peakPosition - peakVelocity).coerceAtLeast(0f)
                }
            }
        }

        val peakLevelIdx = peakPosition.toInt().coerceIn(0, totalLeds - 1)
        
        // Parametric Heat trail fading constants
        val fadeRate = 0.82f + (100 - speed) * 0.0012f

        // Shockwave Triggerer
        if (conf.enableShockwave) {
            // A beat restarts the wave only when none is running or the current one has passed 40%
            // of the strip (28 of 70 LEDs), so rapid beats do not keep resetting it near the
            // start.
            if (metrics.isBeat && (!shockwaveActive || shockwavePos > totalLeds * 0.4f)) {
                shockwavePos = 0f
                shockwaveActive = true
            }

            if (shockwaveActive) {
                val waveVelocity = 2.0f + (speed / 100f) * 2.5f
                shockwavePos += waveVelocity
                // Finishing at 1.2 × ledCount lets the wave's width slide fully past the last LED
                // before it stops.
                if (shockwavePos > totalLeds * 1.2f) {
                    shockwaveActive = false
                }
            }
        } else {
            shockwaveActive = false
        }

        val hueOffset = if (conf.enableColorDrift) context.colorDriftPhase else 0f
        
        for (i in 0 until totalLeds) {
            val idx = i * 3
            if (i < levelFull) {
                if (conf.enableAfterglow) {
                    trailHeatBuffer[i] = 1.0f
                }

                val spreadStep = i.toFloat() / totalLeds
                // The hue moves 75° from the first LED to the last. The trail below uses 60°, so
                // glowing LEDs are slightly shifted in colour.
                val hue = (context.baseHue + 75f * spreadStep + hueOffset) % 360f
                
                // Paint with high saturation bright colors
                AudioColorUtils.hsvToRgb(hue, 0.95f, 1.0f, tempRgb)
                pixelBuffer[idx] = tempRgb[0].toByte()
                pixelBuffer[idx + 1] = tempRgb[1].toByte()
                pixelBuffer[idx + 2] = tempRgb[2].toByte()
            } else if (i == levelFull) {
                if (conf.enableAfterglow) {
                    trailHeatBuffer[i] = 1.0f
                }

                val spreadStep = i.toFloat() / totalLeds
                val hue = (context.baseHue + 75f * spreadStep + hueOffset) % 360f
                
                AudioColorUtils.hsvToRgb(hue, 0.95f, 1.0f, tempRgb)
                val dimmedR = (tempRgb[0] * levelFraction).toInt()
                val dimmedG = (tempRgb[1] * levelFraction).toInt()
                val dimmedB = (tempRgb[2] * levelFraction).toInt()
                pixelBuffer[idx] = dimmedR.coerceIn(0, 255).toByte()
                pixelBuffer[idx + 1] = dimmedG.coerceIn(0, 255).toByte()
                pixelBuffer[idx + 2] = dimmedB.coerceIn(0, 255).toByte()
            } else { 
                if (conf.enableAfterglow) {
                    trailHeatBuffer[i] = (trailHeatBuffer[i] * fadeRate).coerceAtLeast(0f)
                    val heat = trailHeatBuffer[i]
                    
                    if (heat > 0.015f) {
                        val spreadStep = i.toFloat() / totalLeds
                        val hue = (context.baseHue + 60f * spreadStep + hueOffset) % 360f
                        // Trail brightness is at most 0.2 of full, and at least 0.01 while the
                        // heat is above the cutoff.
                        val brightnessValue = (heat * 0.2f).coerceIn(0.01f, 0.2f)
                        
                        AudioColorUtils.hsvToRgb(hue, 0.9f, brightnessValue, tempRgb)
                        pixelBuffer[idx] = tempRgb[0].toByte()
                        pixelBuffer[idx + 1] = tempRgb[1].toByte()
                        pixelBuffer[idx + 2] = tempRgb[2].toByte()
                    } else {
                        pixelBuffer[idx] = 0
                        pixelBuffer[idx + 1] = 0
                        pixelBuffer[idx + 2] = 0
                    }
                } else {
                    trailHeatBuffer[i] = 0f
                    pixelBuffer[idx] = 0
                    pixelBuffer[idx + 1] = 0
                    pixelBuffer[idx + 2] = 0
                }
            }
        }

        // 1. Draw gravity peak dot overlay point
        if (conf.showPeakDot && peakPosition > 1f) {
            val peakIdx = peakLevelIdx * 3
            // The dot is drawn only at or above the top of the bar, so it never overwrites lit bar
            // LEDs. The check on peakPosition > 1 hides it near the bottom.
            if (peakLevelIdx >= levelFull) {
                if (conf.useCustomPeakColor) {
                    val argb = conf.peakDotColorArgb
                    val r = (argb shr 16) and 0xFF
                    val g = (argb shr 8) and 0xFF
                    val b = argb and 0xFF
                    pixelBuffer[peakIdx] = r.toByte()
                    pixelBuffer[peakIdx + 1] = g.toByte()
                    pixelBuffer[peakIdx + 2] = b.toByte()
                } else {
                    val hue = (context.baseHue + 180f) % 360f
                    AudioColorUtils.hsvToRgb(hue, 1.0f, 1.0f, tempRgb)
                    pixelBuffer[peakIdx] = tempRgb[0].toByte()
                    pixelBuffer[peakIdx + 1] = tempRgb[1].toByte()
                    pixelBuffer[peakIdx + 2] = tempRgb[2].toByte()
                }
            }
        }

        // 2. Shockwave overlay blended over the rendered meter
        if (conf.enableShockwave && shockwaveActive) {
            val radius = conf.shockwaveWidthLeds
            // Without the custom colour the wave takes the default one.
            val swArgb = if (conf.useCustomShockwaveColor) conf.shockwaveColorArgb else VuMeterConfig().shockwaveColorArgb
            val pR = (swArgb shr 16) and 0xFF
            val pG = (swArgb shr 8) and 0xFF
            val pB = swArgb and 0xFF

            for (i in 0 until totalLeds) {
                val delta = abs(i - shockwavePos)
                // Linear blend over the current pixel: with width 4 and distance 1, strength is
                // 0.75, giving 25% existing colour plus 75% wave colour. A width of 0 or less
                // draws nothing.
                if (delta < radius) {
                    val strength = (1f - (delta / radius)).coerceIn(0f, 1f)
                    val idx = i * 3
                    // Masking with 0xFF reads the stored bytes back as 0..255, undoing the sign
                    // from toByte.
                    val containerR = pixelBuffer[idx].toInt() and 0xFF
                    val containerG = pixelBuffer[idx + 1].toInt() and 0xFF
                    val containerB = pixelBuffer[idx + 2].toInt() and 0xFF
                    
                    val resultRed = (containerR * (1f - strength) + pR * strength).toInt().coerceIn(0, 255)
                    val resultGreen = (containerG * (1f - strength) + pG * strength).toInt().coerceIn(0, 255)
                    val resultBlue = (containerB * (1f - strength) + pB * strength).toInt().coerceIn(0, 255)
                    
                    pixelBuffer[idx] = resultRed.toByte()
                    pixelBuffer[idx + 1] = resultGreen.toByte()
                    pixelBuffer[idx + 2] = resultBlue.toByte()
                }
            }
        }
    }
}
