/*
 * Drives each AudioEffectRenderer on a byte frame of three bytes per LED and checks which LEDs
 * light and in what colour. context builds a RenderContext with a red base and an activeCount of
 * volume times LED count. frame allocates the buffer and calls render, and pixel and lit read the
 * buffer back as unsigned RGB. Renderers that keep state between frames, such as the VU peak dot
 * or the shockwave ring, are reused across frame calls, so later frames see what earlier ones
 * left.
 */
package com.jalrebex.controller.audio.effects

import com.jalrebex.controller.audio.AudioMetrics
import com.jalrebex.controller.audio.CenterPulseConfig
import com.jalrebex.controller.audio.ShockwaveRingConfig
import com.jalrebex.controller.audio.VuMeterConfig
import kotlin.math.abs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class AudioRenderersTest {
    /** A red base (hue 0) at speed 50. */
    private fun context(volume: Float, ledCount: Int = 70, vu: VuMeterConfig = VuMeterConfig(), ring: ShockwaveRingConfig = ShockwaveRingConfig()) =
        RenderContext(ledCount = ledCount, baseHue = 0f, smoothedVolume = volume, activeCount = (volume * ledCount).toInt(),
            speed = 50, vuConfig = vu, shockwaveRingConfig = ring)

    private fun AudioEffectRenderer.frame(context: RenderContext, metrics: AudioMetrics = AudioMetrics()) =
        ByteArray(context.ledCount * 3).also { render(metrics, context, it) }

    /**
     * and 0xFF turns a signed byte back into 0..255, so full brightness reads 255 rather than -1.
     */
    private fun ByteArray.pixel(i: Int) = List(3) { this[3 * i + it].toInt() and 0xFF }
    /**
     * An LED counts as lit when any channel is above zero, so dim anti-aliased edges count too.
     */
    private fun ByteArray.lit() = (0 until size / 3).filter { i -> pixel(i).any { it > 0 } }

    @Test
    fun vuBarLengthFollowsVolume() {
        val frame = VuMeterRenderer().frame(context(0.5f, vu = VuMeterConfig(showPeakDot = false)))
        // Volume 0.5 on 70 LEDs lights exactly LEDs 0 to 34, the 35 given by activeCount.
        assertEquals((0 until 35).toList(), frame.lit())
    }

    @Test
    fun withoutAntiAliasingBarsEndAtTheLevelAndSilenceIsDark() {
        val vu = VuMeterConfig(showPeakDot = false, enableAntiAliasing = false, enableAfterglow = false)
        assertEquals((0 until 35).toList(), VuMeterRenderer().frame(context(0.5f, vu = vu)).lit())
        assertEquals(emptyList<Int>(), VuMeterRenderer().frame(context(0f, vu = vu)).lit())
        // copy keeps the red base and zero volume and changes only the centre pulse config.
        val pulse = context(0f).copy(centerPulseConfig = CenterPulseConfig(enableAntiAliasing = false))
        assertEquals(emptyList<Int>(), CenterPulseRenderer().frame(pulse).lit())
    }

    @Test
    fun vuPeakDotHoldsAboveFallenBarInItsColour() {
        for ((config, colour) in listOf(
            VuMeterConfig(useCustomPeakColor = true, peakDotColorArgb = 0xFF123456) to listOf(0x12, 0x34, 0x56),
            VuMeterConfig() to listOf(0, 255, 255) // opposite of the red base
        )) {
            // A fresh renderer for each config keeps one case's held peak from leaking into the
            // next.
            val vu = VuMeterRenderer()
            vu.frame(context(0.5f, vu = config))
            // The frame at 0.5 puts the peak at LED 35. The frame at 0.25 lowers the bar below it,
            // so LED 35 shows only the held dot.
            assertEquals(colour, vu.frame(context(0.25f, vu = config)).pixel(35))
        }
    }

    @Test
    fun centerPulseMirrorsAroundCentre() {
        val frame = CenterPulseRenderer().frame(context(0.5f)) // radius 17.5 of 35
        // On 70 LEDs the mirror sits at index 35, so each pair 35 − d and 35 + d must match.
        for (d in 1..34) assertEquals("±$d", frame.pixel(35 - d), frame.pixel(35 + d))
        // Radius 17.5 lights 35 − 17 through 35 + 17, 35 LEDs in all.
        assertEquals((35 - 17..35 + 17).toList(), frame.lit())
    }

    @Test
    fun bassPulseFlashesWholeStripOnBeatAndSilenceIsDark() {
        val beat = BassPulseRenderer().frame(context(0.2f), AudioMetrics(bass = 200, isBeat = true))
        val plain = BassPulseRenderer().frame(context(0.2f), AudioMetrics(bass = 200))
        val silence = BassPulseRenderer().frame(context(0f))
        // On a beat every LED equals LED 0 and one channel reaches 255. The same bass without a
        // beat stays below full.
        assertTrue((0 until 70).all { beat.pixel(it) == beat.pixel(0) } && beat.pixel(0).max() == 255)
        assertTrue(plain.pixel(0).max() < 255)
        assertEquals(emptyList<Int>(), silence.lit())
    }

    @Test
    fun freqOrganLightsEachThirdFromItsBand() {
        val frame = FreqOrganRenderer().frame(context(0.5f, ledCount = 9), AudioMetrics(bass = 255, mid = 0, treble = 200))
        // On 9 LEDs each band gets three: bass 255 lights 0 to 2, mid 0 leaves 3 to 5 dark, and
        // treble 200 lights 6 to 8.
        assertEquals(listOf(0, 1, 2, 6, 7, 8), frame.lit())
    }

    @Test
    fun shockwaveRingTravelsOutFromCentreOnBothSides() {
        val ring = ShockwaveRingRenderer()
        val context = context(0f, ring = ShockwaveRingConfig(enableCorePulse = false))
        ring.frame(context, AudioMetrics(bass = 200)) // the hit: a ring leaves the centre at 1.54 LEDs a frame
        var frame = ByteArray(0)
        // The hit plus these nine make ten steps of 1.54, which is where the 15.4 checked below
        // comes from.
        repeat(9) { frame = ring.frame(context) }
        val lit = frame.lit()
        assertTrue("$lit", lit.any { it < 35 } && lit.any { it > 35 })
        // it + 0.5 is the middle of LED it, so each distance is measured from position 35, the
        // boundary between LEDs 34 and 35.
        assertTrue("$lit", lit.all { abs(it + 0.5f - 35) in 14f..17f }) // about 15.4 from the centre
    }

    @Test
    fun shockwaveRingReachesBothEndsOfALongStrip() {
        val ring = ShockwaveRingRenderer()
        val context = context(0f, ledCount = 144, ring = ShockwaveRingConfig(enableCorePulse = false))
        ring.frame(context, AudioMetrics(bass = 200))
        // Lit LEDs from 60 frames after the hit are pooled, because the ring reaches the two ends
        // only after many frames.
        val lit = List(60) { ring.frame(context).lit() }.flatten()
        assertTrue("${lit.min()}..${lit.max()}", 0 in lit && 143 in lit)
    }

    @Test
    fun trebleSparkleCountFollowsTreble() {
        // 100,000 LEDs make overlaps rare. A sparkle is counted only as a pure white pixel.
        fun sparkles(treble: Int) = TrebleSparkleRenderer().frame(context(0f, ledCount = 100_000), AudioMetrics(treble = treble))
            .let { f -> (0 until 100_000).count { f.pixel(it) == listOf(255, 255, 255) } }
        assertTrue(sparkles(255) in 11..12) // 12 at random places: two of them may meet
        // Treble 20 produces no sparkle at all.
        assertEquals(0, sparkles(20))
    }
}
