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
        runComposeUiTest {
            startApp()
            pumpUntil { shows("Conectado") }
            onNodeWithContentDescription("Ajustes").performClick()
            onNodeWithText("Probar Conexión").performClick()
            pumpUntil { shows("¡Conexión Exitosa") }
            assertEquals("ping", peer.nextPost()["effect"])

            onNodeWithText("Dirección IP").performTextReplacement("127.0.0.3")
            onNodeWithText("Probar Conexión").performClick()
            pumpUntil { shows("Error de Conexión") }
        }
    }

    @Test
    fun guardarKeepsAddressAndTheNextChangeGoesThere() = LedPeer().use {
        // A second device on another loopback address records what reaches it.
        val posts = LinkedBlockingQueue<String>()
        val other = MockWebServer().apply {
            dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest) = MockResponse().setBody("{}").also {
                    if (request.method == "POST") posts += request.body.readUtf8()
                }
            }
            start(InetAddress.getByName("127.0.0.2"), 80)
        }
        saveAddress("127.0.0.1")
        try {
            runComposeUiTest {
                startApp()
                pumpUntil { shows("Conectado") }
                onNodeWithContentDescription("Ajustes").performClick()
                onNodeWithText("Dirección IP").performTextReplacement("127.0.0.2")
                onNodeWithText("Guardar").performClick()
                onNodeWithContentDescription("Apagar").performClick()
                pumpUntil { posts.isNotEmpty() }
            }
        } finally {
            other.shutdown()
        }
        assertEquals("""{"power":false}""", posts.single())
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("jalrebex_prefs", Context.MODE_PRIVATE)
        assertEquals("127.0.0.2", prefs.getString("esp_ip", null))
    }
}
