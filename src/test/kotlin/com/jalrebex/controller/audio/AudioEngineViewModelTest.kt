/*
 * Checks that AudioEngineViewModel reads the microphone only when power is on, the effect is an
 * audio one and permission is granted. The recorder source counts its reads, so capture starting
 * shows as the count rising and stopping shows as it holding still. awaitTrue polls a condition
 * every 20 ms in real time and fails after 10 s.
 */
package com.jalrebex.controller.audio

import com.jalrebex.controller.viewmodel.audio.AudioEngineViewModel
import java.util.concurrent.atomic.AtomicInteger
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAudioRecord

@RunWith(RobolectricTestRunner::class)
class AudioEngineViewModelTest {
    private fun awaitTrue(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "condition not met in 10 s" }
            Thread.sleep(20)
        }
    }

    @Test
    fun microphoneRunsOnlyWithPowerAudioEffectAndPermission() {
        val reads = AtomicInteger()
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInShortArray(data: ShortArray, offset: Int, size: Int, isBlocking: Boolean): Int {
                reads.incrementAndGet()
                // Returning size reports a full buffer each call without writing any samples.
                return size
            }
        })
        val engine = AudioEngineViewModel().apply { initAudio("") } // blank target: nothing is sent
        fun evaluate(power: Boolean, effect: String) = engine.updateAndEvaluateAudio(power, effect, 50, 60, 255, 0, 85)

        evaluate(true, "audio_vu_meter") // permission not yet given
        engine.setAudioPermission(true)
        evaluate(false, "audio_vu_meter")
        evaluate(true, "rainbow")
        // Half a second for any wrongly started capture to read before zero is asserted.
        Thread.sleep(500)
        assertEquals(0, reads.get())

        // Power, an audio effect and permission together must start reads.
        evaluate(true, "audio_bass_pulse")
        awaitTrue { reads.get() > 0 }

        evaluate(false, "audio_bass_pulse")
        // Retried until the count stays still for 300 ms, since a read may still be in flight when
        // power goes off.
        awaitTrue { val before = reads.get(); Thread.sleep(300); reads.get() == before }
    }
}
