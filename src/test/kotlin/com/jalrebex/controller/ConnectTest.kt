/*
 * Checks start-up with a saved address. A LedPeer that answers makes the app show it is online,
 * along with the device's effect and brightness. A state the peer pushes later replaces what is on
 * screen. With nothing answering, the app ends on "Controlador Offline".
 */
package com.jalrebex.controller

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.runComposeUiTest
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class ConnectTest {
    @Test
    fun savedAddressAnsweringShowsOnlineAndDeviceState() = LedPeer().use { peer ->
        saveAddress("127.0.0.1")
        runComposeUiTest(testTimeout = UI_TEST_TIMEOUT) {
            startApp()
            // "wave" and 40% are the state the peer reports, so all three texts mean the fetched
            // state reached the screen.
            pumpUntil { shows("Conectado") && shows("Efecto: wave") && shows("40%") }
        }
    }

    @Test
    fun stateChangedOnDeviceFollowsOnScreen() = LedPeer().use { peer ->
        saveAddress("127.0.0.1")
        runComposeUiTest(testTimeout = UI_TEST_TIMEOUT) {
            startApp()
            // The start-up fetch is applied before "Conectado" shows; a push after it is not overwritten.
            pumpUntil { peer.sockets.isNotEmpty() && shows("Conectado") }
            // Pushed only once the peer has a socket, so the app is already connected to receive
            // it.
            peer.push(mapOf("effect" to "fire", "brightness" to 77))
            pumpUntil { shows("Efecto: fire") && shows("77%") }
        }
    }

    @Test
    fun deadAddressEndsOffline() {
        // No LedPeer is opened here, so nothing answers at the saved address.
        saveAddress("127.0.0.1")
        runComposeUiTest(testTimeout = UI_TEST_TIMEOUT) {
            startApp()
            pumpUntil { shows("Controlador Offline") }
        }
    }
}
