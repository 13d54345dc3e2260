package com.jalrebex.controller.audio

import android.util.Log
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class AudioUdpStreamer(
    private var targetIp: String,
    private val targetPort: Int = 7777
) {
    private var socket: DatagramSocket? = null
    /**
     * SupervisorJob keeps one failed send from cancelling later sends on this scope.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    init {
        // The socket opens asynchronously; until it is assigned, every send returns without
        // sending.
        scope.launch {
            try {
                socket = DatagramSocket()
            } catch (e: Exception) {
                Log.e("AudioUdpStreamer", "Error initializing UDP Socket", e)
            }
        }
    }

    fun updateTargetIp(newIp: String) {
        targetIp = newIp
    }

    /**
     * Sends pixel color data [R, G, B] interleaved as a byte array.
     * Prepends header 'P', version, 2-byte count of full LEDs.
     */
    fun sendPixelFrame(ledColors: ByteArray) {
        // Captured once, so a later close() makes this send throw inside the catch instead of
        // reading null.
        val currentSocket = socket ?: return
        if (targetIp.isBlank() || targetIp == "lumina-led.local") return // skip un-configured udp

        // Only whole LEDs are counted: 7 bytes give a count of 2, and fewer than 3 bytes send
        // nothing.
        val ledCount = ledColors.size / 3
        if (ledCount <= 0) return

        scope.launch {
            try {
                // Header: 'P' (0x50), version (0x01), count_hi, count_lo
                val header = byteArrayOf(
                    0x50, // 'P'
                    0x01, // version 1
                    (ledCount shr 8 and 0xFF).toByte(),
                    (ledCount and 0xFF).toByte()
                )

                // The count is big-endian 16-bit, so 300 LEDs become 0x01 0x2C.
                val buffer = ByteArray(ledColors.size + 4)
                System.arraycopy(header, 0, buffer, 0, 4)
                System.arraycopy(ledColors, 0, buffer, 4, ledColors.size)

                // targetIp is read and resolved here, at send time, so an updated IP also applies
                // to sends already queued.
                val inetAddress = InetAddress.getByName(targetIp)
                val packet = DatagramPacket(buffer, buffer.size, inetAddress, targetPort)
                currentSocket.send(packet)
            } catch (e: Exception) {
                // Ignore socket/network drops
            }
        }
    }

    /**
     * Convert int array RGB pixels to byte array and send
     */
    fun sendPixelFrame(colors: IntArray) {
        // Alpha is dropped: 0xFF112233 becomes 0x11, 0x22, 0x33.
        val bytes = ByteArray(colors.size * 3)
        for (i in colors.indices) {
            val c = colors[i]
            bytes[i * 3] = ((c shr 16) and 0xFF).toByte()     // R
            bytes[i * 3 + 1] = ((c shr 8) and 0xFF).toByte() // G
            bytes[i * 3 + 2] = (c and 0xFF).toByte()         // B
        }
        sendPixelFrame(bytes)
    }

    /**
     * Sends raw audio metrics values as 0-255 range bytes.
     * Packet format:
     * [0] = 'A' (0x41)
     * [1] = version (0x01)
     * [2] = bass (0-255)
     * [3] = mid (0-255)
     * [4] = treble (0-255)
     * [5] = volume (0-255)
     * [6] = isBeat (0 or 1)
     * [7] = checksum (0x41 xor 0x01 xor bass xor mid xor treble xor volume xor isBeat)
     */
    fun sendMetrics(metrics: AudioMetrics) {
        val currentSocket = socket ?: return
        if (targetIp.isBlank() || targetIp == "lumina-led.local") return

        scope.launch {
            try {
                val magic: Byte = 0x41
                val version: Byte = 0x01
                // Clamping first saturates: 300 sends 255 rather than wrapping to 44.
                val bass = metrics.bass.coerceIn(0, 255).toByte()
                val mid = metrics.mid.coerceIn(0, 255).toByte()
                val treble = metrics.treble.coerceIn(0, 255).toByte()
                val volume = metrics.volume.coerceIn(0, 255).toByte()
                val isBeat: Byte = if (metrics.isBeat) 1 else 0
                
                // simple XOR checksum
                val checksum = (magic.toInt() xor version.toInt() xor bass.toInt() xor mid.toInt() xor treble.toInt() xor volume.toInt() xor isBeat.toInt()).toByte()

                // The XOR runs on sign-extended bytes, but toByte keeps the low 8 bits, so the
                // result equals the unsigned XOR.
                val buffer = byteArrayOf(magic, version, bass, mid, treble, volume, isBeat, checksum)

                val inetAddress = InetAddress.getByName(targetIp)
                val packet = DatagramPacket(buffer, buffer.size, inetAddress, targetPort)
                currentSocket.send(packet)
            } catch (e: Exception) {
                // Silent
            }
        }
    }

    /**
     * The scope is not cancelled; sends already launched fail silently.
     */
    fun close() {
        try {
            socket?.close()
        } catch (e: Exception) {
            // Ignore
        }
        socket = null
    }
}
