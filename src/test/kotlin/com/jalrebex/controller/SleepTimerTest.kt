/*
 * Tests the sleep timer on the test's virtual clock. After "5 min" is chosen, the banner counts
 * down. At zero, the app posts power off and the banner goes. Cancelling from the banner or from
 * the timer dialog stops the countdown without any power post. withFiveMinutesSet connects, sets
 * the timer and checks the banner reads 05:00 before handing over the peer.
 * mainClock.advanceTimeBy moves that clock, so minutes pass with no real waiting.
 */
package com.jalrebex.controller

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runSkikoComposeUiTest
import androidx.compose.ui.unit.Density
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class SleepTimerTest {
    /**
     * The test scene draws a whole frame every 16 ms of its clock, so five minutes of countdown
     * cost 18,750 frames: a 360x720 dp phone drawn at a quarter density keeps them cheap.
     */
    private fun withFiveMinutesSet(block: ComposeUiTest.(LedPeer) -> Unit) = LedPeer().use { peer ->
        saveAddress("127.0.0.1")
        runSkikoComposeUiTest(Size(90f, 180f), Density(0.25f), testTimeout = UI_TEST_TIMEOUT) {
            startApp()
            pumpUntil { shows("Conectado") }
            onNodeWithContentDescription("Temporizador").performClick()
            onNodeWithText("5 min").performClick()
            onNodeWithText("Apagado en 05:00").assertExists()
            block(peer)
        }
    }

    @Test
    fun countdownAtZeroPowersTheDeviceOff() = withFiveMinutesSet { peer ->
        mainClock.advanceTimeBy(60_000)
        onNodeWithText("Apagado en 04:00").assertExists()
        // 240,000 ms more makes 300 s in all, exactly the five minutes set.
        mainClock.advanceTimeBy(240_000)
        // The power-off post travels to the peer over the network, so its arrival is pumped for
        // instead of assumed.
        pumpUntil { peer.posts.any { it["power"] == false } }
        onNodeWithText("Apagado en", substring = true).assertDoesNotExist()
        // With power off, the power icon is described as "Encender" instead of "Apagar".
        onNodeWithContentDescription("Encender").assertExists()
    }

    /** A countdown left running would bring the banner back within a second. */
    @Test
    fun cancelFromBannerOrDialogStopsTheCountdown() = withFiveMinutesSet { peer ->
        mainClock.advanceTimeBy(2_000)
        // The first cancel comes from the banner.
        onNodeWithText("Cancelar").performClick()
        mainClock.advanceTimeBy(2_000)
        onNodeWithText("Apagado en", substring = true).assertDoesNotExist()
        onNodeWithContentDescription("Temporizador").performClick()
        onNodeWithText("15 min").performClick()
        // Reopening the dialog shows the running choice marked with a check.
        onNodeWithContentDescription("Temporizador").performClick()
        onNodeWithText("15 min ✓").assertExists()
        // The second cancel comes from the dialog.
        onNodeWithText("Cancelar temporizador").performClick()
        mainClock.advanceTimeBy(2_000)
        pumpUntil { true }
        onNodeWithText("Apagado en", substring = true).assertDoesNotExist()
        // "Apagar" still shown means power stayed on.
        onNodeWithContentDescription("Apagar").assertExists()
        // No post carries a power key at all, so neither cancel touched power.
        assertFalse(peer.posts.any { "power" in it })
    }
}
