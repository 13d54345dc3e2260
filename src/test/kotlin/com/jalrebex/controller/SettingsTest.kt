/*
 * Tests the settings dialog. "Probar Conexión" succeeds against a LedPeer, which receives a post
 * with effect "ping", and fails once the address names a host with nothing listening. "Guardar"
 * keeps a new address, so the next control goes there and the address is stored in
 * "jalrebex_prefs" under "esp_ip". device binds a MockWebServer to a chosen loopback address on
 * port 80 and records each POST body in a queue the test reads after shutdown.
 */
package com.jalrebex.controller

import android.content.Context
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.runComposeUiTest
import java.net.InetAddress
import java.util.concurrent.LinkedBlockingQueue
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @Test
    fun probarConexionShowsSuccessThenErrorForDeadAddress() = LedPeer().use { peer ->
        saveAddress("127.0.0.1")
        runComposeUiTest(testTimeout = UI_TEST_TIMEOUT) {
            startApp()
            pumpUntil { shows("Conectado") }
            onNodeWithContentDescription("Ajustes").performClick()
            onNodeWithText("Probar Conexión").performClick()
            pumpUntil { shows("¡Conexión Exitosa") }
            // The success message alone is not enough: the test also checks that the connection
            // test posts effect "ping".
            assertEquals("ping", peer.nextPost()["effect"])

            onNodeWithText("Dirección IP").performTextReplacement("127.0.0.3")
            onNodeWithText("Probar Conexión").performClick()
            pumpUntil { shows("Error de Conexión") }
        }
    }

    /** A device at [address]:80 that answers every request with its state and records POST bodies. */
    private fun device(address: String, posts: LinkedBlockingQueue<String>) = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            // Every request gets the same body with power true, whatever its path or method.
            override fun dispatch(request: RecordedRequest) = MockResponse().setBody("""{"power":true}""").also {
                // The dispatcher runs off the test thread, and the blocking queue lets the test
                // read the bodies afterwards.
                if (request.method == "POST") posts += request.body.readUtf8()
            }
        }
        start(InetAddress.getByName(address), 80)
    }

    @Test
    fun guardarKeepsAddressAndTheNextChangeGoesThere() {
        val oldPosts = LinkedBlockingQueue<String>()
        val newPosts = LinkedBlockingQueue<String>()
        val old = device("127.0.0.1", oldPosts)
        val new = device("127.0.0.2", newPosts)
        saveAddress("127.0.0.1")
        // The finally block shuts both servers even if the UI test fails, freeing port 80 for
        // later tests.
        try {
            runComposeUiTest(testTimeout = UI_TEST_TIMEOUT) {
                startApp()
                pumpUntil { shows("Conectado") }
                onNodeWithContentDescription("Ajustes").performClick()
                onNodeWithText("Dirección IP").performTextReplacement("127.0.0.2")
                onNodeWithText("Guardar").performClick()
                onNodeWithContentDescription("Apagar").performClick()
                // Keeps the UI running until the new device has a post; the assertions below run
                // after shutdown.
                pumpUntil { newPosts.isNotEmpty() }
            }
        } finally {
            old.shutdown()
            new.shutdown()
        }
        // single() fails unless exactly one body arrived: the power-off and nothing else.
        assertEquals("""{"power":false}""", newPosts.single())
        // The old device got no post at all once the address changed.
        assertEquals(0, oldPosts.size)
        // Reads the preferences directly, to show Guardar persisted the address and did not merely
        // use it.
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("jalrebex_prefs", Context.MODE_PRIVATE)
        assertEquals("127.0.0.2", prefs.getString("esp_ip", null))
    }
}
