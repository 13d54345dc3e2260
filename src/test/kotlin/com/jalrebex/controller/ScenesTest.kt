/*
 * Checks that scenes reach the device. A built-in scene must deliver its colour, brightness, speed
 * and effect to the LedPeer. A scene made in the create dialog stores the state at the moment of
 * saving and sends it when chosen. awaitPosted merges every post into one map, because a scene may
 * arrive as several posts. openScenesConnected saves the address, waits for the peer's state and
 * then opens the scenes tab, in that order.
 */
package com.jalrebex.controller

import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.runComposeUiTest
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class ScenesTest {
    /**
     * What "Cine Night" is expected to send, held as ints because awaitPosted turns doubles into
     * ints before comparing.
     */
    private val cineNight = mapOf("r" to 10, "g" to 60, "b" to 255, "brightness" to 25, "speed" to 40, "effect" to "solid")

    /** Merges the POSTs the peer received until they hold [expected]. */
    private fun ComposeUiTest.awaitPosted(peer: LedPeer, expected: Map<String, Any>) {
        // Starts empty on each call, so only posts drained during this call count.
        val sent = mutableMapOf<String, Any>()
        pumpUntil {
            // Drains every queued post on each pump. Later values overwrite earlier ones for the
            // same key, and a Double is truncated to Int, so 25.0 becomes 25 and equals the
            // expected value.
            generateSequence { peer.posts.poll() }.forEach { post -> post.forEach { (k, v) -> sent[k] = if (v is Double) v.toInt() else v } }
            // A subset match: extra keys in the posts, or missing keys not yet arrived, only keep
            // the pumping going.
            sent.entries.containsAll(expected.entries)
        }
    }

    private fun ComposeUiTest.openScenesConnected() {
        saveAddress("127.0.0.1")
        startApp()
        pumpUntil { shows("Conectado") && shows("Efecto: wave") }
        onNodeWithText("scenes").performClick()
    }

    @Test
    fun builtInSceneReachesDevice() = LedPeer().use { peer ->
        runComposeUiTest(testTimeout = UI_TEST_TIMEOUT) {
            openScenesConnected()
            onNodeWithText("Cine Night").performClick()
            awaitPosted(peer, cineNight)
        }
    }

    @Test
    fun customSceneIsSavedShownAndApplied() = LedPeer().use { peer ->
        runComposeUiTest(testTimeout = UI_TEST_TIMEOUT) {
            openScenesConnected()
            onNodeWithText("Crear escena").performClick()
            // Saving is disabled with an empty name, and the next step shows a name of spaces
            // alone is no better.
            onNodeWithText("Guardar").assertIsNotEnabled()
            onNode(hasSetTextAction()).performTextReplacement("   ")
            onNodeWithText("Guardar").assertIsNotEnabled()
            onNode(hasSetTextAction()).performTextReplacement("Mi noche")
            onNodeWithContentDescription("Fuego").performClick()
            onNodeWithText("Guardar").assertIsEnabled().performClick()
            // The scene count reaching 6 confirms the new scene was stored and listed.
            pumpUntil { shows("6 AMBIENTES") }
            // The scene holds the state at saving, the peer's; Cine Night in between makes applying it a change.
            onNodeWithText("Cine Night").performClick()
            awaitPosted(peer, cineNight)
            // The new scene may sit past the visible part of the list, so the list is scrolled to
            // it.
            onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Mi noche"))
            onNodeWithText("Mi noche").performClick()
            awaitPosted(peer, mapOf("r" to 1, "g" to 2, "b" to 3, "brightness" to 40, "speed" to 30, "effect" to "wave"))
        }
    }
}
