/*
 * Each test gets a connected app from withConnectedApp, uses one control, and checks the POST body
 * the LedPeer received, parsed into a map. nextPost waits for a post and removes the oldest, so
 * the posts are consumed in the order they were sent. One extra post would make every later
 * assertion see the wrong body.
 */
package com.jalrebex.controller

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.click
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.runComposeUiTest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Each control of the control and effects tabs, through MainActivity, as POSTs seen by the peer. */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class ControlsTest {
    private fun withConnectedApp(block: ComposeUiTest.(LedPeer) -> Unit) = LedPeer().use { peer ->
        saveAddress("127.0.0.1")
        runComposeUiTest(testTimeout = UI_TEST_TIMEOUT) {
            startApp()
            // Waiting for the device's effect as well as the connection means the fetched state is
            // on screen before any control is touched.
            pumpUntil { shows("Conectado") && shows("Efecto: wave") }
            block(peer)
        }
    }

    private fun ComposeUiTest.nextPost(peer: LedPeer): Map<String, Any> {
        pumpUntil { peer.posts.isNotEmpty() }
        // poll removes the head post, so the next call waits for the one after it.
        return peer.posts.poll()
    }

    @Test
    fun powerIconAndLogoSwitchPower() = withConnectedApp { peer ->
        onNodeWithContentDescription("Apagar").performClick()
        // While power is on, the icon's description is "Apagar" and clicking it posts power false.
        // The logo then turns power back on.
        assertEquals(mapOf("power" to false), nextPost(peer))
        onNodeWithContentDescription("Logo").performClick()
        assertEquals(mapOf("power" to true), nextPost(peer))
    }

    @Test
    fun wheelTapAndPaletteSwatchSendColour() = withConnectedApp { peer ->
        // A tap right of the centre, on the ring, is hue 0: pure red.
        onNodeWithContentDescription("Rueda de color").performTouchInput { click(Offset(width * 0.9f, height / 2f)) }
        // Numbers come back as Double in the parsed post, hence 255.0 rather than 255.
        assertEquals(mapOf("r" to 255.0, "g" to 0.0, "b" to 0.0), nextPost(peer))
        onNodeWithContentDescription("Cían Neón").performClick()
        // The swatch's colour arrives as its three components: 0, 242 and 254.
        assertEquals(mapOf("r" to 0.0, "g" to 242.0, "b" to 254.0), nextPost(peer))
    }

    @Test
    fun eachSliderSendsItsKey() = withConnectedApp { peer ->
        listOf("Brillo" to "brightness", "Velocidad" to "speed", "Tamaño" to "size").forEach { (label, key) ->
            onNodeWithContentDescription(label).performSemanticsAction(SemanticsActions.SetProgress) { it(70f) }
            // Setting progress to 70 must post that slider's own key alone, one post per slider,
            // in list order.
            assertEquals(mapOf(key to 70.0), nextPost(peer))
        }
    }

    @Test
    fun effectCardSendsEffect() = withConnectedApp { peer ->
        onNodeWithText("effects").performClick()
        // The effect cards sit on the "effects" tab, so the tab is opened first.
        onNodeWithText("Fuego").performClick()
        assertEquals(mapOf("effect" to "fire"), nextPost(peer))
    }
}
