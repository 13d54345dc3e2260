/*
 * Finds a device's IPv4 address on the local network in two stages, running all network work on
 * Dispatchers.IO. First it sends a single UDP broadcast and takes the sender address of the first
 * reply. If no reply arrives, it probes hosts 1 to 254 of the phone's /24 prefix in parallel
 * through EspRestApi.testConnectionFast. discoverEspDevice is the entry point. scanSubnetForEsp
 * runs only when the broadcast stage yields nothing, and it uses getLocalSubnetPrefix for the
 * first three octets.
 */
package com.jalrebex.controller.data.datasource

import android.content.Context
import android.net.wifi.WifiManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.withContext
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.Inet4Address
import java.net.InetAddress
import java.net.NetworkInterface
import java.util.concurrent.atomic.AtomicReference

class EspMdnsDiscovery(
    private val restApi: EspRestApi = EspRestApi()
) {

    /**
     * Attempt to discover the ESP device using UDP broadcast first, then fallback to subnet scan.
     */
    suspend fun discoverEspDevice(context: Context): String? = withContext(Dispatchers.IO) {
        // Stays null unless a reply is received; any exception, including the receive timeout,
        // leaves it null and sends control to the subnet scan.
        var ipAddress: String? = null

        // Method 1: UDP broadcast
        var multicastLock: WifiManager.MulticastLock? = null
        var socket: DatagramSocket? = null
        try {
            val wm = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
            // If the WifiManager is unavailable, no lock is taken and the broadcast still goes
            // out; the lock is released in finally only while still held.
            multicastLock = wm?.createMulticastLock("JalreBexMulticastLock")?.apply {
                setReferenceCounted(true)
                acquire()
            }

            socket = DatagramSocket()
            socket.soTimeout = 1000 // 1-second timeout
            socket.broadcast = true

            val broadcastMessage = "DISCOVER_LUMINA"
            val sendData = broadcastMessage.toByteArray()
            val sendPacket = DatagramPacket(
                sendData, sendData.size,
                InetAddress.getByName("255.255.255.255"), 45454
            )
            socket.send(sendPacket)

            val recvData = ByteArray(256)
            val recvPacket = DatagramPacket(recvData, recvData.size)
            // Only the first datagram is read, and its payload is ignored: whichever host answers
            // on this port first supplies the returned address.
            socket.receive(recvPacket) // Blocks for max 1 second, then times out

            ipAddress = recvPacket.address?.hostAddress
        } catch (e: Exception) {
            // UDP packet timed out or failed, fallback to subnet scan
        } finally {
            // Closed here, so a receive that times out does not leave the socket open.
            socket?.close()
            try {
                multicastLock?.let { if (it.isHeld) it.release() }
            } catch (_: Exception) {}
        }

        if (ipAddress != null) {
            return@withContext ipAddress
        }

        // Method 2: Fallback - concurrent scan of the immediate local subnet (x.x.x.1 to x.x.x.254)
        return@withContext scanSubnetForEsp(context)
    }

    /**
     * Sweeps the IPv4 addresses in the local subnet to find an ESP device running the REST API.
     */
    private suspend fun scanSubnetForEsp(context: Context): String? = withContext(Dispatchers.IO) {
        // When no prefix can be derived, the scan uses the fixed 192.168.1. prefix.
        val subnet = getLocalSubnetPrefix(context) ?: "192.168.1."

        // Shared by all 254 coroutines; compareAndSet keeps only the first address that passes, so
        // later successes cannot overwrite it.
        val foundIp = AtomicReference<String?>(null)

        coroutineScope {
            val jobs = (1..254).map { i ->
                async {
                    // This check runs only when a task starts, so probes already in progress still
                    // finish, and joinAll waits for every one of them before returning.
                    if (foundIp.get() != null) return@async
                    val ip = "$subnet$i"
                    if (restApi.testConnectionFast(ip)) {
                        foundIp.compareAndSet(null, ip)
                    }
                }
            }
            jobs.joinAll()
        }

        return@withContext foundIp.get()
    }

    private fun getLocalSubnetPrefix(context: Context): String? {
        try {
            val wm = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
            val ip = wm?.connectionInfo?.ipAddress ?: 0
            if (ip != 0) {
                return String.format(
                    "%d.%d.%d.",
                    ip and 0xff,
                    ip shr 8 and 0xff,
                    ip shr 16 and 0xff
                )
            }

            // Fallback to enumerated interfaces
            val enumeration = NetworkInterface.getNetworkInterfaces()
            while (enumeration.hasMoreElements()) {
                val ni = enumeration.nextElement()
                if (!ni.isLoopback && ni.isUp) {
                    val addresses = ni.inetAddresses
                    while (addresses.hasMoreElements()) {
                        val addr = addresses.nextElement()
                        if (!addr.isLoopbackAddress && addr is Inet4Address) {
                            val hostAddr = addr.hostAddress
                            if (hostAddr.startsWith("192.168.") || hostAddr.startsWith("10.") || hostAddr.startsWith("172.")) {
                                val lastDot = hostAddr.lastIndexOf('.')
                                if (lastDot > 0) {
                                    return hostAddr.substring(0, lastDot + 1)
                                }
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Any failure while reading Wi-Fi or interface data ends in a null return, and the
            // caller then falls back to its default prefix.
            e.printStackTrace()
        }
        return null
    }
}
