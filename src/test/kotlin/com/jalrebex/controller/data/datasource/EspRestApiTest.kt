/*
 * Tests EspRestApi against a MockWebServer on a free loopback port. fetch enqueues one response
 * and calls fetchLedState through an EspConfig that points at it. Bodies may be flat, wrapped
 * under "state" or partial, and missing fields take LedState's defaults. Bad JSON, error codes and
 * a closed port all come back as null or false.
 */
package com.jalrebex.controller.data.datasource

import com.jalrebex.controller.model.EspConfig
import com.jalrebex.controller.model.LedState
import java.net.InetAddress
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test

class EspRestApiTest {
    private val loopback = InetAddress.getByName("127.0.0.1")
    /**
     * Port 0 lets the system pick a free port, which is read back through server.port.
     */
    private val server = MockWebServer().apply { start(loopback, 0) }
    private val api = EspRestApi()
    private val flat = """{"power":false,"r":10,"g":20,"b":30,"brightness":40,"speed":50,"size":60,"effect":"fire"}"""

    private fun fetch(body: String, code: Int = 200): LedState? {
        server.enqueue(MockResponse().setResponseCode(code).setBody(body))
        return runBlocking { api.fetchLedState(EspConfig("127.0.0.1", "${server.port}")) }
    }

    @After
    fun stop() = server.shutdown()

    @Test
    fun fetchReadsFlatWrappedAndPartialBodies() {
        val sent = LedState(false, 10, 20, 30, 40, 50, 60, "fire")
        assertEquals(sent, fetch(flat))
        assertEquals(sent, fetch("""{"state":$flat}"""))
        assertEquals(LedState(r = 7, effect = "wave"), fetch("""{"r":7,"effect":"wave"}"""))
        // takeRequest gives the first request recorded; substringBeforeLast drops the HTTP version
        // from the request line.
        assertEquals("GET /api/led", server.takeRequest().requestLine.substringBeforeLast(' '))
    }

    @Test
    fun failuresGiveNullOrFalse() {
        assertNull(fetch("{\"power\": tru"))
        assertNull(fetch(flat, 500))
        server.enqueue(MockResponse().setResponseCode(503))
        assertFalse(runBlocking { api.testConnection(EspConfig("127.0.0.1", "${server.port}")) })

        // Binding a ServerSocket to port 0 and closing it at once yields a port that was free a
        // moment ago, so connecting there is refused.
        val dead = EspConfig("127.0.0.1", "${ServerSocket(0, 1, loopback).use { it.localPort }}")
        runBlocking {
            assertNull(api.fetchLedState(dead))
            assertNull(api.sendLedState(dead, mapOf("power" to false)))
            assertFalse(api.testConnection(dead))
        }
    }
}
