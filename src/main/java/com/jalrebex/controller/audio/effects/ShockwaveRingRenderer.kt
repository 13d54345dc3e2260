/*
 * Draws rings that start at the centre of an LED strip and move out to both ends, driven by audio
 * levels. Beat or bass, mid and treble peaks each add a RingWave at radius 0, and each band has
 * its own minimum gap in milliseconds before it can add another. Every render call moves and fades
 * each stored wave, draws an optional core pulse at the centre, then draws both mirrored edges of
 * each wave. Waves that reach the ends may spawn one inward rebound. The wave list and trigger
 * times persist between calls, so motion is measured per call, not per second.
 */
package com.jalrebex.controller.audio.effects

import com.jalrebex.controller.audio.AudioMetrics
import kotlin.math.abs

class ShockwaveRingRenderer : AudioEffectRenderer {
    /**
     * Live waves, kept across frames; bounce waves are appended only after each pass over this
     * list.
     */
    private val waves = mutableListOf<RingWave>()
    private var lastBassTime = 0L
    private var lastMidTime = 0L
    private var lastTrebleTime = 0L

    /**
     * Scratch output for AudioColorUtils.hsvToRgb, shared by the core pulse and wave colours, with
     * channel values divided by 255 after each call.
     */
    private val rgbBuffer = IntArray(3)

    override fun render(
        metrics: AudioMetrics,
        context: RenderContext,
        pixelBuffer: ByteArray
    ) {
        val totalLeds = context.ledCount
        val half = totalLeds / 2
        // Distance in LEDs from the centre to the centres of the end pixels: with 70 LEDs
        // (half = 35), 34.5.
        val maxRadius = half - 0.5f
        val conf = context.shockwaveRingConfig
        val currentTime = System.currentTimeMillis()
        // Radius step per frame: speed 0 gives 0.8 LED, speed 50 gives 1.4, speed 100 gives 2.0;
        // each band scales it.
        val waveVelocity = (context.speed / 100f) * 1.2f + 0.8f
        val hueDrift = if (conf.enableColorDrift) context.colorDriftPhase else 0f

        // Trigger mechanics depending on selected frequency component
        if ((metrics.isBeat || metrics.bass > 120) && currentTime - lastBassTime > 60) {
            lastBassTime = currentTime
            val waveHue = (context.baseHue + hueDrift) % 360f
            waves.add(RingWave(radius = 0f, velocity = waveVelocity * 1.1f, alpha = 1.0f, hue = waveHue))
        }

        if (metrics.mid > 140 && currentTime - lastMidTime > 80) {
            lastMidTime = currentTime
            val waveHue = (context.baseHue + 120f + hueDrift) % 360f
            waves.add(RingWave(radius = 0f, velocity = waveVelocity * 0.95f, alpha = 0.85f, hue = waveHue))
        }

        if (metrics.treble > 150 && currentTime - lastTrebleTime > 90) {
            lastTrebleTime = currentTime
            val waveHue = (context.baseHue + 240f + hueDrift) % 360f
            waves.add(RingWave(radius = 0f, velocity = waveVelocity * 1.25f, alpha = 0.75f, hue = waveHue))
        }

        // Per-frame colour and intensity arrays, one slot per LED. A pixel takes the colour of its
        // single strongest source, so overlapping waves do not add together.
        val rAcc = FloatArray(totalLeds)
        val gAcc = FloatArray(totalLeds)
        val bAcc = FloatArray(totalLeds)
        val maxIntensityPerPixel = FloatArray(totalLeds)

        // 1. Core Pulse (center segment)
        if (conf.enableCorePulse) {
            // Bass 255 alone gives 0.5. Adding volume 0.5 gives 0.9. Below 0.05 after clamping, no
            // pulse is drawn.
            val combinedPulse = (metrics.bass / 255f) * 0.5f + context.smoothedVolume * 0.8f
            val activePulse = combinedPulse.coerceIn(0f, 1f)

            if (activePulse > 0.05f) {
                val r: Float
                val g: Float
                val b: Float
                
                if (conf.useCustomCoreColor) {
                    val argb = conf.coreColorArgb
                    r = ((argb shr 16) and 0xFF) / 255f * activePulse
                    g = ((argb shr 8) and 0xFF) / 255f * activePulse
                    b = (argb and 0xFF) / 255f * activePulse
                } else {
                    // hsvToRgb already scales by activePulse through its value argument, while the
                    // custom colour above is multiplied by it directly; both are multiplied again
                    // by intensityVal below.
                    AudioColorUtils.hsvToRgb(context.baseHue, 1.0f, activePulse, rgbBuffer)
                    r = rgbBuffer[0] / 255f
                    g = rgbBuffer[1] / 255f
                    b = rgbBuffer[2] / 255f
                }

                // Fill the 5 central pixels, fading with distance from the center
                for (offset in -2..2) {
                    val idx = half + offset
                    if (idx in 0 until totalLeds) {
                        // The centre LED gets factor 1, the LEDs at ±1 get 0.667 and those at ±2
                        // get 0.333. With 70 LEDs, half = 35, so LEDs 33..37 are lit.
                        val distFactor = 1f - (abs(offset) / 3f)
                        val intensityVal = activePulse * distFactor
                        if (intensityVal > maxIntensityPerPixel[idx]) {
                            maxIntensityPerPixel[idx] = intensityVal
                            rAcc[idx] = r * intensityVal
                            gAcc[idx] = g * intensityVal
                            bAcc[idx] = b * intensityVal
                        }
                    }
                }
            }
        }

        // 2. Render expanding/contracting moving wave contour points
        val iterator = waves.iterator()
        val newBounceWaves = mutableListOf<RingWave>()

        while (iterator.hasNext()) {
            val wave = iterator.next()
            // Bounce waves have direction -1, so the same step moves them back toward the centre.
            // Alpha drops 0.016 per frame, so a wave starting at 1.0 fades out after about 62
            // frames.
            wave.radius += wave.velocity * wave.direction
            wave.alpha -= 0.016f

            // Outgoing wave reached the outer edge
            if (wave.radius >= maxRadius && wave.direction > 0f) {
                // Only first-generation waves rebound. A bounce wave reaching the edge again is
                // dropped, so each wave spawns at most one rebound.
                if (conf.enableEdgeBounce && !wave.isBounceWave) {
                    // Convert color from argb to a hue if using custom color
                    val bounceHue = if (conf.useCustomBounceColor) {
                        val argb = conf.bounceColorArgb
                        val r = ((argb shr 16) and 0xFF).toInt()
                        val g = ((argb shr 8) and 0xFF).toInt()
                        val b = (argb and 0xFF).toInt()
                        AudioColorUtils.rgbToHue(r, g, b)
                    } else {
                        wave.hue
                    }
                    // The rebound starts at the edge with 80% of the speed and 75% of the
                    // remaining alpha. It is queued in a separate list because adding to waves
                    // during iteration would break the iterator.
                    newBounceWaves.add(
                        RingWave(
                            radius = maxRadius,
                            velocity = wave.velocity * 0.8f, // Rebound decay energy
                            alpha = wave.alpha * 0.75f,
                            direction = -1f,
                            isBounceWave = true,
                            hue = bounceHue
                        )
                    )
                }
                iterator.remove()
            } else if (wave.alpha <= 0f || (wave.direction < 0f && wave.radius <= 0f)) {
                iterator.remove()
            } else {
                // Active draw of moving ring wave edges
                val nr: Float
                val ng: Float
                val nb: Float

                if (wave.isBounceWave && conf.useCustomBounceColor) {
                    val argb = conf.bounceColorArgb
                    nr = ((argb shr 16) and 0xFF) / 255f
                    ng = ((argb shr 8) and 0xFF) / 255f
                    nb = (argb and 0xFF) / 255f
                } else {
                    AudioColorUtils.hsvToRgb(wave.hue, 1.0f, 1.0f, rgbBuffer)
                    nr = rgbBuffer[0] / 255f
                    ng = rgbBuffer[1] / 255f
                    nb = rgbBuffer[2] / 255f
                }

                // Both sides of the ring mirror around half: radius 10 on 70 LEDs puts the edges
                // at 25.0 and 45.0.
                val lPos = half - wave.radius
                val rPos = half + wave.radius

                for (wavePos in floatArrayOf(lPos, rPos)) {
                    val centerIdx = wavePos.toInt()
                    // Example for wavePos 25.0: LEDs 24..27 are checked, with pixel-centre
                    // distances 0.5, 0.5, 1.5 and 2.5. With anti-aliasing, LEDs 24 and 25 get
                    // 0.667·alpha and LED 26 gets 0; without it, LEDs 24 and 25 get full alpha.
                    for (offset in -1..2) {
                        val idx = centerIdx + offset
                        if (idx !in 0 until totalLeds) continue

                        val dist = abs((idx + 0.5f) - wavePos)
                        val radiusThreshold = 1.5f

                        if (dist <= radiusThreshold) {
                            val intensity = if (conf.enableAntiAliasing) {
                                (1f - (dist / radiusThreshold)).coerceIn(0f, 1f) * wave.alpha
                            } else {
                                if (dist <= 0.8f) wave.alpha else 0f
                            }

                            if (intensity > maxIntensityPerPixel[idx]) {
                                maxIntensityPerPixel[idx] = intensity
                                rAcc[idx] = nr * intensity
                                gAcc[idx] = ng * intensity
                                bAcc[idx] = nb * intensity
                            }
                        }
                    }
                }
            }
        }

        // Rebounds join the list now and are first moved and drawn on the next call.
        waves.addAll(newBounceWaves)

        // Output formatting
        for (i in 0 until totalLeds) {
            // Each channel is clamped to 0..1 and scaled to 0..255; toByte stores 128..255 as
            // negative bytes with the same bit pattern.
            pixelBuffer[i * 3] = (rAcc[i].coerceIn(0f, 1f) * 255f).toInt().toByte()
            pixelBuffer[i * 3 + 1] = (gAcc[i].coerceIn(0f, 1f) * 255f).toInt().toByte()
            pixelBuffer[i * 3 + 2] = (bAcc[i].coerceIn(0f, 1f) * 255f).toInt().toByte()
        }
    }
}
