/*
 * Converts colours between RGB and the hue-saturation-value model; the renderers in this package
 * call hsvToRgb once per LED, passing their own three-int scratch array to receive the result.
 */
package com.jalrebex.controller.audio.effects

import kotlin.math.abs

internal object AudioColorUtils {
    fun rgbToHue(r: Int, g: Int, b: Int): Float {
        val rf = r / 255f
        val gf = g / 255f
        val bf = b / 255f

        val max = maxOf(rf, gf, bf)
        val min = minOf(rf, gf, bf)
        val delta = max - min

        // Equal channels (greys, black, white) have no hue, so 0 is returned rather than dividing
        // by zero.
        if (delta == 0f) return 0f

        var h = when (max) {
            // Float % keeps the sign: r=255, g=0, b=128 gives about -0.5 here, -30 after scaling,
            // and then 330 once 360 is added.
            rf -> ((gf - bf) / delta) % 6
            gf -> ((bf - rf) / delta) + 2
            else -> ((rf - gf) / delta) + 4
        }

        h *= 60f
        if (h < 0f) h += 360f
        return h
    }

    /**
     * h is in degrees and any h of 300 or more lands in the last sector; s and v are expected in
     * 0..1; outRgb needs at least three slots.
     */
    fun hsvToRgb(h: Float, s: Float, v: Float, outRgb: IntArray) {
        val c = v * s
        val x = c * (1 - abs((h / 60f) % 2 - 1f))
        val m = v - c

        val (rf, gf, bf) = when {
            h < 60f -> Triple(c, x, 0f)
            h < 120f -> Triple(x, c, 0f)
            h < 180f -> Triple(0f, c, x)
            h < 240f -> Triple(0f, x, c)
            h < 300f -> Triple(x, 0f, c)
            else -> Triple(c, 0f, x)
        }

        outRgb[0] = ((rf + m) * 255f).toInt().coerceIn(0, 255)
        outRgb[1] = ((gf + m) * 255f).toInt().coerceIn(0, 255)
        outRgb[2] = ((bf + m) * 255f).toInt().coerceIn(0, 255)
    }
}
