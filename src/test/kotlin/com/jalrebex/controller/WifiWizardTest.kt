package com.jalrebex.controller

import android.content.Context
import android.provider.Settings
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.runComposeUiTest
import java.io.Closeable
import java.net.InetAddress
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * A device on 127.0.0.1:80 that answers the state and provisioning: /prov-status reports success
 * with the address 127.0.0.9 when /setup carried CasaWifi / secreto123, else fail.
 */
private class ProvisioningPeer : Closeable {
    /**
     * "testing" until /setup arrives, so an early poll reports neither outcome. Volatile because
     * the server's threads write and read it.
     */
    @Volatile var status = """{"status":"testing"}"""
    val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = when (request.path) {
                "/setup" -> MockResponse().also {
                    // readUtf8 consumes the body, so it is read once and kept.
                    val body = request.body.readUtf8()
                    // A substring match, so the check holds however the credentials are encoded in
                    // the body.
                    val right = body.contains("CasaWifi") && body.contains("secreto123")
                    // Only both values give success. For example, "otraClave" leaves out
                    // "secreto123" and gives fail.
                    status = if (right) """{"status":"success","ip":"127.0.0.9"}""" else """{"status":"fail"}"""
                }
                "/prov-status" -> MockResponse().setBody(status)
                else -> MockResponse().setBody("""{"power":true,"effect":"wave"}""")
            }
        }
        // Bound to the same address the tests save, so the app's state request reaches this
        // server.
        start(InetAddress.getByName("127.0.0.1"), 80)
    }

    /**
     * Closeable, so use shuts the server down when each test ends.
     */
    override fun close() = server.shutdown()
}

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class WifiWizardTest {
    private fun ComposeUiTest.sendCredentials(password: String) {
        // Confirms the access-point step, which leads to the credentials form.
        onNodeWithText("Ya estoy conectado al AP").performClick()
        onNodeWithText("SSID del Wi-Fi de tu Casa").performTextInput("CasaWifi")
        onNodeWithText("Contraseña del Wi-Fi").performTextInput(password)
        onNodeWithText("Guardar y Conectar").performClick()
    }

    @Test
    fun rightCredentialsReachStepThreeAndSaveTheReportedAddress() = ProvisioningPeer().use {
        saveAddress("127.0.0.1")
        runComposeUiTest(testTimeout = UI_TEST_TIMEOUT) {
            val activity = startApp()
            pumpUntil { shows("Conectado") }
            onNodeWithContentDescription("Emparejar").performClick()
            onNodeWithText("Abrir Configuración de Wi-Fi").performClick()
            // Robolectric records started activities instead of launching them, so the button's
            // intent is read back and its action checked.
            assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).nextStartedActivity.action)
            sendCredentials("secreto123")
            pumpUntil { shows("¡Conectado exitosamente!") }
        }
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("jalrebex_prefs", Context.MODE_PRIVATE)
        assertEquals("127.0.0.9", prefs.getString("esp_ip", null))
    }

    @Test
    fun wrongPasswordShowsTheWrongCredentialsMessageOnStepTwo() = ProvisioningPeer().use {
        saveAddress("127.0.0.1")
        runComposeUiTest(testTimeout = UI_TEST_TIMEOUT) {
            startApp()
            pumpUntil { shows("Conectado") }
            onNodeWithContentDescription("Emparejar").performClick()
            sendCredentials("otraClave")
            // Matched as a substring of the longer message.
            pumpUntil { shows("contraseña incorrectos") }
            // The send button still present means the wizard stayed on the credentials step.
            onNodeWithText("Guardar y Conectar").assertExists()
        }
    }
}
