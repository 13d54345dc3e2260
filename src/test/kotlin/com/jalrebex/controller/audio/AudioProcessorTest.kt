/*
 * Feeds pure tones to AudioProcessor through the recorder source and checks the first metrics it
 * reports. Quiet tones give zero volume and no beat, and tones on single DFT bins land in bass or
 * in treble alone. metricsOf starts a processor whose callback queues each metrics, takes the
 * first within 10 s, and stops the processor in finally whether or not one came.
 */
package com.jalrebex.controller.audio

import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAudioRecord

@RunWith(RobolectricTestRunner::class)
class AudioProcessorTest {
    // Tones on whole DFT bins (44100 / 512 Hz apart), so each falls in one band alone.
    private val low = 2 * 44_100.0 / 512   // 172 Hz: bass
    private val high = 70 * 44_100.0 / 512 // 6029 Hz: treble

    /** The metrics of the first frame the microphone gives while it plays [tone]. */
    private fun metricsOf(tone: ToneSource): AudioMetrics {
        ShadowAudioRecord.setSource(tone)
        val metrics = LinkedBlockingQueue<AudioMetrics>()
        // The blocking queue hands metrics from whatever thread runs the callback to the test
        // thread.
        val processor = AudioProcessor { metrics.offer(it) }
        processor.start()
        try {
            return metrics.poll(10, TimeUnit.SECONDS) ?: error("no metrics in 10 s")
        } finally {
            processor.stop()
        }
    }

    @Test
    fun soundUnderNoiseGateGivesZeroVolume() {
        // The same 1000 Hz tone at 0.02 and at 0.1 amplitude, so only loudness decides between
        // zero and some volume.
        assertEquals(0, metricsOf(ToneSource(1000.0, 0.02)).volume)
        assertTrue(metricsOf(ToneSource(1000.0, 0.1)).volume > 0)
    }

    @Test
    fun lowToneRaisesBassHighToneTreble() {
        val bassy = metricsOf(ToneSource(low, 0.5))
        val shrill = metricsOf(ToneSource(high, 0.5))
        // The metrics are the failure message. Each tone must exceed 200 in its own band and stay
        // under 10 in the other.
        assertTrue("$bassy", bassy.bass > 200 && bassy.treble < 10)
        assertTrue("$shrill", shrill.treble > 200 && shrill.bass < 10)
    }

    @Test
    fun loudBassFrameIsBeat() {
        assertTrue(metricsOf(ToneSource(low, 0.5)).isBeat)
        // The same low tone at amplitude 0.02 is no beat, so loudness, not pitch, makes the
        // difference.
        assertFalse(metricsOf(ToneSource(low, 0.02)).isBeat)
    }
}
