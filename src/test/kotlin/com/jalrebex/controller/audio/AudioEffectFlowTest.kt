package com.jalrebex.controller.audio

import android.Manifest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import com.jalrebex.controller.LedPeer
import com.jalrebex.controller.UI_TEST_TIMEOUT
import com.jalrebex.controller.pumpUntil
import com.jalrebex.controller.saveAddress
import com.jalrebex.controller.shows
import com.jalrebex.controller.startApp
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.SocketTimeoutException
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class AudioEffectFlowTest {
    /** The datagrams waiting on this socket (up to 50 ms apart, 20 at most, as frames keep coming). */
    private fun DatagramSocket.drain(): List<ByteArray> {
        // A 50 ms receive timeout ends the read once no datagram comes in that window.
        soTimeout = 50
        val got = mutableListOf<ByteArray>()
        // Capped at 20, so a steady stream cannot keep the loop running forever.
        while (got.size < 20) {
            // 2048 bytes is more than the 214-byte frame checked below.
            val packet = DatagramPacket(ByteArray(2048), 2048)
            try { receive(packet) } catch (_: SocketTimeoutException) { return got }
            // The buffer is trimmed to the datagram's real length.
            got += packet.data.copyOf(packet.length)
        }
        return got
    }

    @Test
    fun audioEffectWithPowerOnStreamsFramesUntilPowerOff() = LedPeer().use {
        // Bound before the app starts, so frames sent early are not lost.
        DatagramSocket(7777, InetAddress.getByName("127.0.0.1")).use { device ->
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
            ShadowAudioRecord.setSource(ToneSource(440.0, 0.5))
            saveAddress("127.0.0.1")
            runComposeUiTest(testTimeout = UI_TEST_TIMEOUT) {
                startApp()
                pumpUntil { shows("Conectado") && shows("Efecto: wave") } // the device's state: power on
                onNodeWithText("effects").performClick()
                onNodeWithText("🎵 Micrófono").performClick()
                onNodeWithText("Ecualizador VU").performClick()

                val frames = mutableListOf<ByteArray>()
                // Accumulated across pumps, since one drain can come back empty between frames.
                pumpUntil { frames += device.drain(); frames.isNotEmpty() }
                val frame = frames.first()
                assertArrayEquals(byteArrayOf('P'.code.toByte(), 1, 0, 70), frame.copyOf(4))
                // 4 header bytes plus 70 entries of 3 bytes gives 214 bytes.
                assertEquals(4 + 70 * 3, frame.size)
                assertTrue("a loud tone lights LEDs", frame.drop(4).any { it != 0.toByte() })

                onNodeWithContentDescription("Apagar").performClick()
                // Wall-clock time: the wait ends only after a full second passes with no datagram,
                // showing streaming stopped.
                var lastFrameAt = System.currentTimeMillis()
                pumpUntil {
                    if (device.drain().isNotEmpty()) lastFrameAt = System.currentTimeMillis()
                    System.currentTimeMillis() - lastFrameAt > 1_000
                }
            }
        }
    }
}
