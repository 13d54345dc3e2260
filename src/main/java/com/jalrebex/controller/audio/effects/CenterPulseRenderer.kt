/*
 * Draws a bar that grows outward from the strip's middle in both directions with smoothed volume,
 * then overlays a falling peak dot and a beat-triggered shockwave. The instance keeps state
 * between calls: per-radius afterglow heat, the peak position, velocity and hold count, and the
 * shockwave radius. It should therefore be fed consecutive frames of one strip. Each render clears
 * the buffer, fills the bar and afterglow radius by radius, paints the peak dot, and then blends
 * the shockwave over what is already drawn, so the wave tints the bar instead of being overwritten
 * by it. Higher speed shortens the afterglow, quickens the peak's fall and speeds up the wave.
 */
package com.jalrebex.controller.audio.effects

import com.jalrebex.controller.audio.AudioMetrics
import com.jalrebex.controller.audio.CenterPulseConfig

/**
 * 音频灯效引擎：特效之中心脉冲 (Center Pulse)
 * 中心向两侧立体呼吸，配合各类组件呈现。
 */
internal class CenterPulseRenderer : AudioEffectRenderer {
    /**
     * Afterglow heat indexed by distance from the centre (0) outward, one entry per radius, shared
     * by both sides.
     */
    private var trailHeatBuffer = FloatArray(36) { 0.0f }
    private var peakRadiusPosition = 0f
    private var peakVelocity = 0f
    /**
     * Frames the peak dot stays put after being pushed up, before gravity starts pulling it down.
     */
    private var peakHoldCounter = 0
    /**
     * Wave distance from the centre in LEDs; it is only read while shockwaveActive is true.
     */
    private var shockwaveRadius = -1f
    private var shockwaveActive = false

    private val tempRgb = IntArray(3)

    override fun render(metrics: AudioMetrics, context: RenderContext, pixelBuffer: ByteArray) {
        val ledCount = context.ledCount
        val config = context.centerPulseConfig
        val speed = context.speed
        // With an even count the centre sits right of the middle: 10 LEDs give centre 5 and radius
        // 5, so at i=5 the left index is 0, and the right index 10 falls outside the strip and is
        // skipped.
        val centerIdx = ledCount / 2
        val maxRadius = centerIdx

        // A change of LED count reallocates the buffer and drops all stored heat.
        if (trailHeatBuffer.size != maxRadius + 1) {
            trailHeatBuffer = FloatArray(maxRadius + 1) { 0.0f }
        }

        // Cleared every frame, so radii beyond the bar and below the afterglow threshold stay
        // black.
        pixelBuffer.fill(0)

        // 1. 位置插值 (抗锯齿)
        val exactRadiusFloat = (context.smoothedVolume * maxRadius).coerceIn(0f, maxRadius.toFloat())
        val centralRadius = exactRadiusFloat.toInt()
        // Example: volume 0.55 with radius 10 gives 5.5, so radii 0..4 are at full brightness and
        // radius 5 is at half; with anti-aliasing off the edge LED is written black.
        val aaFraction = if (config.enableAntiAliasing) (exactRadiusFloat - centralRadius) else 0f

        // 2. 峰值记忆点更新 (受 speed 调节下落重力加速度)
        if (config.showPeakDot) {
            // A higher bar lifts the peak at once and resets its fall; otherwise the peak holds
            // for three frames and then falls ever faster, never below 0.
            if (exactRadiusFloat > peakRadiusPosition) {
                peakRadiusPosition = exactRadiusFloat
                peakVelocity = 0f
                peakHoldCounter = 3
            } else {
                if (peakHoldCounter > 0) {
                    peakHoldCounter--
                } else {
                    // Speed 0 gives 0.15 LED per frame added to the velocity each frame; speed 100
                    // gives 0.55.
                    val gravityAcc = 0.15f + (speed / 100f) * 0.4f
                    peakVelocity += gravityAcc
                    peakRadiusPosition = (peakRadiusPosition - peakVelocity).coerceAtLeast(0f)
                }
            }
        }
        // Whole-LED index of the peak, kept within the drawable radius.
        val centralPeakRadius = peakRadiusPosition.toInt().coerceIn(0, maxRadius)

        // 3. 能量余晖更新 (受 speed 调控衰减速度)
        val decayFactor = 0.82f + (100 - speed) * 0.0012f

        // 4. 冲击波动画更新 (受 speed 调控移动速度)
        if (config.enableShockwave) {
            // A beat restarts the wave only when none is running or the current one has passed 40%
            // of the radius, so closely spaced beats don't pin it at the centre.
            if (metrics.isBeat && (!shockwaveActive || shockwaveRadius > maxRadius * 0.4f)) {
                shockwaveRadius = 0f
                shockwaveActive = true
            }
            if (shockwaveActive) {
                val shockwaveSpeed = 1.5f + (speed / 100f) * 2.2f
                shockwaveRadius += shockwaveSpeed
                // Letting the wave run to 1.3 times the radius lets its band slide off the strip's
                // ends instead of vanishing mid-strip.
                if (shockwaveRadius > maxRadius * 1.3f) {
                    shockwaveActive = false
                }
            }
        } else {
            // Switching the option off cancels any wave in flight; the next beat after re-enabling
            // starts a new one from 0.
            shockwaveActive = false
        }

        val currentDriftPhase = if (config.enableColorDrift) context.colorDriftPhase else 0f

        for (i in 0..maxRadius) {
            // progression runs from 0 at the centre to 1 at the edge, spreading the hue by up to
            // 60 degrees across the bar.
            val progression = i.toFloat() / maxRadius.toFloat()
            val hue = (context.baseHue + progression * 60f + currentDriftPhase) % 360f
            val left = centerIdx - i
            val right = centerIdx + i

            when {
                // Inside the bar heat is set to full, so the trail starts from 1.0 once the bar
                // shrinks below this radius.
                i < centralRadius -> {
                    if (config.enableAfterglow) trailHeatBuffer[i] = 1.0f
                    AudioColorUtils.hsvToRgb(hue, 0.95f, 1.0f, tempRgb)
                    setPixelPair(left, right, tempRgb[0], tempRgb[1], tempRgb[2], ledCount, pixelBuffer)
                }
                i == centralRadius -> {
                    if (config.enableAfterglow) trailHeatBuffer[i] = 1.0f
                    AudioColorUtils.hsvToRgb(hue, 0.95f, 1.0f, tempRgb)
                    val r = (tempRgb[0] * aaFraction).toInt().coerceIn(0, 255)
                    val g = (tempRgb[1] * aaFraction).toInt().coerceIn(0, 255)
                    val b = (tempRgb[2] * aaFraction).toInt().coerceIn(0, 255)
                    setPixelPair(left, right, r, g, b, ledCount, pixelBuffer)
                }
                else -> {
                    // Outside the bar heat decays each frame and shows as a dim trail capped at
                    // 20% brightness; with afterglow off the heat is zeroed, so no old trail
                    // reappears when the option is turned back on.
                    if (config.enableAfterglow) {
                        trailHeatBuffer[i] = (trailHeatBuffer[i] * decayFactor).coerceAtLeast(0f)
                        val h = trailHeatBuffer[i]
                        if (h > 0.015f) {
                            val finalV = (h * 0.2f).coerceIn(0.01f, 0.2f)
                            AudioColorUtils.hsvToRgb(hue, 0.9f, finalV, tempRgb)
                            setPixelPair(left, right, tempRgb[0], tempRgb[1], tempRgb[2], ledCount, pixelBuffer)
                        }
                    } else {
                        trailHeatBuffer[i] = 0f
                    }
                }
            }
        }

        // 5. 峰值记忆点叠加
        if (config.showPeakDot && peakRadiusPosition > 1.0f && centralPeakRadius >= centralRadius) {
            val leftPeak = centerIdx - centralPeakRadius
            val rightPeak = centerIdx + centralPeakRadius
            if (config.useCustomPeakColor) {
                // The ARGB value's alpha byte is ignored: 0xFF00FF80 gives r 0, g 255 and b 128.
                val pr = ((config.peakDotColorArgb shr 16) and 0xFF).toInt()
                val pg = ((config.peakDotColorArgb shr 8) and 0xFF).toInt()
                val pb = (config.peakDotColorArgb and 0xFF).toInt()
                setPixelPair(leftPeak, rightPeak, pr, pg, pb, ledCount, pixelBuffer)
            } else {
                // The default peak colour is the base hue's opposite on the colour wheel.
                val hue = (context.baseHue + 180f) % 360f
                AudioColorUtils.hsvToRgb(hue, 1.0f, 1.0f, tempRgb)
                setPixelPair(leftPeak, rightPeak, tempRgb[0], tempRgb[1], tempRgb[2], ledCount, pixelBuffer)
            }
        }

        // 6. 鼓点冲击波叠加，向两侧外扩渲染
        if (config.enableShockwave && shockwaveActive) {
            val swWidth = config.shockwaveWidthLeds.toFloat()
            // Without the custom colour the wave takes the default one.
            val swArgb = if (config.useCustomShockwaveColor) config.shockwaveColorArgb else CenterPulseConfig().shockwaveColorArgb
            val sr = ((swArgb shr 16) and 0xFF).toInt()
            val sg = ((swArgb shr 8) and 0xFF).toInt()
            val sb = (swArgb and 0xFF).toInt()

            // The two wave fronts mirror the radius around the centre, and each LED measures its
            // distance to the nearer front.
            val waveLeftPos = centerIdx - shockwaveRadius
            val waveRightPos = centerIdx + shockwaveRadius

            for (pos in 0 until ledCount) {
                val distLeft = Math.abs(pos.toFloat() - waveLeftPos)
                val distRight = Math.abs(pos.toFloat() - waveRightPos)
                val distToWave = Math.min(distLeft, distRight)

                if (distToWave < swWidth) {
                    // The blend falls linearly from the wave colour at the front to the existing
                    // pixel at swWidth LEDs away: width 3 and distance 1.5 give a half-and-half
                    // mix.
                    val ratio = (1.0f - (distToWave / swWidth)).coerceIn(0f, 1f)
                    val offset = pos * 3
                    // Masking with 0xFF reads the signed byte as 0..255, so a stored 200 is not
                    // taken as -56.
                    val bgR = pixelBuffer[offset].toInt() and 0xFF
                    val bgG = pixelBuffer[offset + 1].toInt() and 0xFF
                    val bgB = pixelBuffer[offset + 2].toInt() and 0xFF

                    val mixR = (bgR * (1f - ratio) + sr * ratio).toInt().coerceIn(0, 255)
                    val mixG = (bgG * (1f - ratio) + sg * ratio).toInt().coerceIn(0, 255)
                    val mixB = (bgB * (1f - ratio) + sb * ratio).toInt().coerceIn(0, 255)

                    pixelBuffer[offset] = mixR.toByte()
                    pixelBuffer[offset + 1] = mixG.toByte()
                    pixelBuffer[offset + 2] = mixB.toByte()
                }
            }
        }
    }

    /**
     * Writes one colour to a mirrored pair, skipping indices outside the strip and writing the
     * centre LED only once when both indices coincide at radius 0.
     */
    private fun setPixelPair(leftIdx: Int, rightIdx: Int, r: Int, g: Int, b: Int, ledCount: Int, buffer: ByteArray) {
        if (leftIdx in 0 until ledCount) {
            val off = leftIdx * 3
            buffer[off] = r.toByte()
            buffer[off + 1] = g.toByte()
            buffer[off + 2] = b.toByte()
        }
        if (rightIdx in 0 until ledCount && rightIdx != leftIdx) {
            val off = rightIdx * 3
            buffer[off] = r.toByte()
            buffer[off + 1] = g.toByte()
            buffer[off + 2] = b.toByte()
        }
    }
}
