package com.jalrebex.controller.audio

import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.SocketTimeoutException
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class AudioUdpStreamerTest {
    /**
     * The 100 ms receive timeout lets the retry loop send again instead of blocking forever when
     * the first frames are lost before the streamer's socket is ready.
     */
    private val device = DatagramSocket(7777, InetAddress.getByName("127.0.0.1")).apply { soTimeout = 100 }
    private val streamer = AudioUdpStreamer("127.0.0.1")

    /**
     * Both sockets must close so that the next test can bind port 7777 again.
     */
    @After
    fun close() {
        streamer.close()
        device.close()
    }

    /** Sends [pixels] until a packet carrying them arrives (its socket opens in the background); every packet got. */
    private fun sendUntilArrives(pixels: ByteArray): List<ByteArray> {
        val got = mutableListOf<ByteArray>()
        val end = System.currentTimeMillis() + 10_000
        // A packet matches when its bytes after the 4-byte header equal the pixels. Earlier
        // packets are kept as well, so a caller can check what else arrived.
        while (got.none { it.copyOfRange(4, it.size).contentEquals(pixels) }) {
            check(System.currentTimeMillis() < end) { "no frame arrived in 10 s" }
            streamer.sendPixelFrame(pixels)
            val packet = DatagramPacket(ByteArray(4096), 4096)
            // A timeout only means nothing has come yet; continue goes back to the deadline check
            // and sends again.
            try { device.receive(packet) } catch (_: SocketTimeoutException) { continue }
            got += packet.data.copyOf(packet.length)
        }
        return got
    }

    @Test
    fun frameIsHeaderWithBigEndianLedCountThenPixels() {
        val pixels = ByteArray(300 * 3) { it.toByte() }
        val packet = sendUntilArrives(pixels).last()
        // 900 pixel bytes are 300 LEDs, which is 0x012C big-endian, the header's last two bytes.
        assertArrayEquals(byteArrayOf(0x50, 0x01, 0x01, 0x2C) + pixels, packet)
    }

    @Test
    fun blankTargetAndDefaultHostNameAreSkipped() {
        // Once this frame has arrived the socket is known to be open, so a later frame that never
        // arrives was skipped rather than lost during startup.
        sendUntilArrives(byteArrayOf(1, 1, 1))
        val skipped = byteArrayOf(2, 2, 2)
        for (target in listOf("", "lumina-led.local")) {
            streamer.updateTargetIp(target)
            streamer.sendPixelFrame(skipped)
        }
        streamer.updateTargetIp("127.0.0.1")
        // Waiting for a fresh frame after switching back drains everything sent in between, so the
        // skipped frame would be in got had it been sent.
        val got = sendUntilArrives(byteArrayOf(3, 3, 3))
        assertTrue(got.none { it.copyOfRange(4, it.size).contentEquals(skipped) })
    }
}
