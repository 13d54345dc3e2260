/*
 * Exercises EspWebSocketClient against a MockWebServer that upgrades one request to a WebSocket.
 * On open the server pushes a flat state and a wrapped state. With hangUp it then closes, which
 * must end the client's flow; without it the socket stays up until the collector stops. Text the
 * server receives goes into received, and closedByApp counts down when a close frame reaches the
 * server.
 */
package com.jalrebex.controller.data.datasource

import com.jalrebex.controller.model.LedState
import java.net.InetAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class EspWebSocketClientTest {
    private val received = LinkedBlockingQueue<String>()
    /**
     * In the second test the server never closes first, so a countdown there can only come from
     * the app's close.
     */
    private val closedByApp = CountDownLatch(1)
    private val device = MockWebServer()
    private val client = EspWebSocketClient()

    /** Serves one WebSocket that pushes a flat and a wrapped state, then closes it if [hangUp]. */
    private fun serve(hangUp: Boolean) = device.run {
        enqueue(MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                webSocket.send("""{"effect":"fire","brightness":10}""")
                webSocket.send("""{"state":{"effect":"wave","brightness":20}}""")
                // Closing straight after the two sends makes the device the side that closes
                // first.
                if (hangUp) webSocket.close(1000, null)
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                received += text
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                closedByApp.countDown()
                webSocket.close(1000, null)
            }
        }))
        // Port 0 picks a free port, which is returned for observeLedState to connect to.
        start(InetAddress.getByName("127.0.0.1"), 0)
        port
    }

    @After
    fun stop() = device.shutdown()

    @Test
    fun flowEmitsPushedStatesAndEndsWhenDeviceCloses() = runBlocking {
        val port = serve(hangUp = true)
        // toList returns only when the flow ends, so the device's close must end it. withTimeout
        // fails the test if it does not.
        val states = withTimeout(10_000) { client.observeLedState("127.0.0.1", port).toList() }
        // Fields the device did not send take LedState's defaults, so only brightness and effect
        // differ.
        assertEquals(listOf(LedState(brightness = 10, effect = "fire"), LedState(brightness = 20, effect = "wave")), states)
        assertEquals("/ws", device.takeRequest().path)
    }

    @Test
    fun sendCommandGoesOutOnTheOpenSocketWhichClosesWhenCollectorStops() = runBlocking {
        val port = serve(hangUp = false)
        // Before any flow is collected, no socket is open for the ip, so sendCommand returns
        // false.
        assertFalse(client.sendCommand("127.0.0.1", mapOf("power" to false)))
        withTimeout(10_000) {
            // onOpen stores the socket before any message is handled, so by the time the first
            // state reaches collect, sendCommand finds it.
            client.observeLedState("127.0.0.1", port).take(1).collect {
                assertTrue(client.sendCommand("127.0.0.1", mapOf("power" to false)))
            }
        }
        assertEquals("""{"power":false}""", received.poll(10, TimeUnit.SECONDS))
        // take(1) stops collecting after the first state. awaitClose then closes the socket, and
        // the server sees that as onClosing.
        assertTrue(closedByApp.await(10, TimeUnit.SECONDS))
        // awaitClose also removed the socket from the map, so nothing is open for the ip
        // afterwards.
        assertFalse(client.sendCommand("127.0.0.1", mapOf("power" to true)))
    }
}
