/*
 * Tests LedControlsViewModel through EspRepository against a LedPeer on a free port, reading each
 * POST body the peer recorded. pump idles the Robolectric main looper in real time, so the view
 * model's throttled sends and their delays run. nextPost waits for one body. The tests cover a
 * full send followed by deltas, colour sends, edits that change nothing, reverting on a failed
 * send, and rapid edits collapsing.
 */
package com.jalrebex.controller.viewmodel.led

import android.os.Looper.getMainLooper
import com.jalrebex.controller.LedPeer
import com.jalrebex.controller.data.EspRepository
import com.jalrebex.controller.model.EspConfig
import com.jalrebex.controller.model.LedState
import java.net.InetAddress
import java.time.Duration
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LedControlsViewModelTest {
    /**
     * Port 0 keeps these tests off port 80; config takes whatever port the peer got.
     */
    private val peer = LedPeer(0)
    private val config = EspConfig("127.0.0.1", peer.server.port.toString())
    private val vm = LedControlsViewModel(EspRepository())
    /**
     * This equals LedPeer's initial state, so applying it puts the view model and the peer in
     * agreement.
     */
    private val confirmed = LedState(true, 1, 2, 3, 40, 30, 20, "wave")

    @After
    fun close() = peer.close()

    /** Runs the main looper (and the throttle's delays) for [ms] of real time, or until [until] holds. */
    private fun pump(ms: Long = 300, until: () -> Boolean = { false }) {
        val end = System.currentTimeMillis() + ms
        while (!until() && System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    private fun nextPost(): Map<String, Any> {
        pump(10_000) { peer.posts.isNotEmpty() }
        return peer.posts.poll() ?: error("no POST reached the peer")
    }

    @Test
    fun firstSendIsFullLaterOnesDeltaOnly() {
        vm.setBrightness(10, config)
        // Before any state is confirmed, the first send carries every field: the view model's
        // defaults with brightness set to 10. Numbers come back as Doubles because the peer parses
        // the JSON into a plain map with Gson.
        assertEquals(
            mapOf("power" to true, "r" to 255.0, "g" to 0.0, "b" to 85.0, "brightness" to 10.0,
                "speed" to 60.0, "size" to 50.0, "effect" to "rainbow"),
            nextPost()
        )
        // pump lets the first send finish before the next edit, so the second POST is a delta
        // against it.
        pump()
        vm.setSpeed(7, config)
        assertEquals(mapOf("speed" to 7.0), nextPost())
    }

    @Test
    fun colourChangeSendsAllThreeChannels() {
        vm.applyLedState(confirmed)
        vm.setColor(9, 2, 3, config)
        // Only r changed, yet g and b are sent too.
        assertEquals(mapOf("r" to 9.0, "g" to 2.0, "b" to 3.0), nextPost())
    }

    @Test
    fun nothingSentWhenNothingChanged() {
        vm.applyLedState(confirmed)
        // Both values equal the confirmed state, so no POST follows.
        vm.setBrightness(40, config)
        vm.setEffect("wave", config)
        pump()
        assertTrue(peer.posts.isEmpty())
    }

    @Test
    fun failedSendRevertsToLastConfirmed() {
        MockWebServer().use { failing ->
            failing.start(InetAddress.getByName("127.0.0.1"), 0)
            // Slow enough that the value shown before the answer can be seen.
            failing.enqueue(MockResponse().setResponseCode(500).setHeadersDelay(500, TimeUnit.MILLISECONDS))
            vm.applyLedState(confirmed)
            vm.setBrightness(90, EspConfig("127.0.0.1", failing.port.toString()))
            // Checked on the test thread straight after the call, while the delayed 500 is still
            // on its way.
            assertEquals(90, vm.uiState.value.brightness)
            pump(10_000) { vm.uiState.value.brightness == 40 }
            // After the failure the brightness falls back to 40, the confirmed value.
            assertEquals(40, vm.uiState.value.brightness)
        }
    }

    @Test
    fun rapidEditsCollapseIntoOneDeltaAfterTheSendUnderWay() {
        vm.applyLedState(confirmed)
        vm.setBrightness(10, config)
        vm.setBrightness(25, config)
        vm.setSpeed(5, config)
        // Back to the value confirmed before the first send, which the device no longer holds.
        vm.setBrightness(40, config)
        // The first edit goes out alone at once; brightness 25 and speed 5 wait behind it.
        assertEquals(mapOf("brightness" to 10.0), nextPost())
        // The waiting edits collapse into their latest values. Brightness 40 is sent because the
        // device now holds 10, even though 40 equals the value confirmed earlier.
        assertEquals(mapOf("brightness" to 40.0, "speed" to 5.0), nextPost())
        pump()
        // No third POST follows: after the second one the view model's values match what the
        // device holds.
        assertTrue(peer.posts.isEmpty())
    }
}
