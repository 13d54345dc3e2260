/*
 * Tests the three audio-effect configuration sheets in two ways. In the running app, switching off
 * a toggle that starts on must select "Personalizado", and choosing "Máximo" must switch it back
 * on. In isolation, each sheet is composed over a mutable config, and each switch and two colour
 * swatches are clicked one at a time. toggleThroughApp saves the LedPeer's address before starting
 * the app and waits for "Conectado" before navigating. everyEditMarksCustom resets the config
 * before every edit, so each edit is judged against the start state alone.
 */
package com.jalrebex.controller

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.runComposeUiTest
import com.jalrebex.controller.audio.CenterPulseConfig
import com.jalrebex.controller.audio.CenterPulsePreset
import com.jalrebex.controller.audio.ShockwaveRingConfig
import com.jalrebex.controller.audio.ShockwaveRingPreset
import com.jalrebex.controller.audio.VuMeterConfig
import com.jalrebex.controller.audio.VuMeterPreset
import com.jalrebex.controller.ui.components.CenterPulseConfigSheet
import com.jalrebex.controller.ui.components.ShockwaveRingConfigSheet
import com.jalrebex.controller.ui.components.VuMeterConfigSheet
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class ConfigSheetsTest {
    /** Gear of the [gear]th audio card → its sheet → [toggle] off marks "Personalizado"; "Máximo" turns it on again. */
    private fun toggleThroughApp(gear: Int, toggle: String) = LedPeer().use {
        // Saved before runComposeUiTest starts the app, so the app at start-up reaches the LedPeer
        // opened by use.
        saveAddress("127.0.0.1")
        runComposeUiTest(testTimeout = UI_TEST_TIMEOUT) {
            startApp()
            // Navigation begins only once the connection shows, so the effects tab is reached in a
            // connected state.
            pumpUntil { shows("Conectado") }
            onNodeWithText("effects").performClick()
            onNodeWithText("🎵 Micrófono").performClick()
            // The index picks which card's gear opens: 0, 1 and 2 are used by the VU meter, center
            // pulse and shockwave ring tests below. The scroll comes first because the card may
            // lie below the visible part of the list.
            onAllNodesWithText("⚙️")[gear].performScrollTo().performClick()
            // The first assertion fixes a precondition: the toggle must be on when the sheet
            // opens, or the click below would switch it on instead of off.
            onNodeWithText(toggle).assertIsOn().performClick()
            onNodeWithText(toggle).assertIsOff()
            onNodeWithText("Personalizado").assertIsSelected()
            // Choosing the named preset must overwrite the custom edit, which the next two
            // assertions check.
            onNodeWithText("Máximo").performClick()
            onNodeWithText(toggle).assertIsOn()
            onNodeWithText("Máximo").assertIsSelected()
        }
    }

    @Test
    fun vuMeterSheetTogglePeakDot() = toggleThroughApp(0, "Pico Flotante con Gravedad")

    @Test
    fun centerPulseSheetToggleAfterglow() = toggleThroughApp(1, "Estela Térmica Residual")

    @Test
    fun shockwaveRingSheetToggleCorePulse() = toggleThroughApp(2, "Resplandor Central Palpitante")

    /**
     * Every switch and every colour swatch of a sheet, tried one at a time from a named preset
     * with the colour pickers shown, marks the preset CUSTOM and changes something besides.
     */
    private fun <C> everyEditMarksCustom(start: C, custom: (C) -> C, switches: Int, sheet: @Composable (C, (C) -> Unit) -> Unit) =
        runComposeUiTest(testTimeout = UI_TEST_TIMEOUT) {
            // Compose state, so each write from the sheet's callback recomposes the sheet with the
            // new config.
            var config by mutableStateOf(start)
            // The change callback writes straight into config, as a parent holding the sheet's
            // state would.
            setContent { sheet(config) { config = it } }
            // The edits are lambdas run later. The first `switches` entries click toggleable nodes
            // by index, and the last two click the first and second "Cyber Red" swatch, one per
            // colour picker that the start configs switch on. With 7 switches that makes 9 edits.
            val edits = List(switches) { i -> { onAllNodes(isToggleable())[i].performScrollTo().performClick() } } +
                List(2) { i -> { onAllNodesWithContentDescription("Cyber Red")[i].performScrollTo().performClick() } }
            // Fails first if a sheet gains or loses a switch, which would otherwise leave one
            // untried or index past the end.
            assertEquals(switches, onAllNodes(isToggleable()).fetchSemanticsNodes().size)
            edits.forEach { edit ->
                config = start
                // Lets the sheet recompose with the reset config before the click, so edits never
                // build on each other.
                waitForIdle()
                edit()
                // Equal to itself with the preset forced to CUSTOM means the preset is already
                // CUSTOM.
                assertEquals(custom(config), config)
                // Differing from the start marked CUSTOM means the edit also changed some field
                // other than the preset.
                assertNotEquals(custom(start), config)
            }
        }

    /**
     * Runs the helper for all three sheets in one test, each with 7 switches.
     */
    @Test
    fun anyEditInASheetMarksItCustom() {
        everyEditMarksCustom(VuMeterConfig(useCustomPeakColor = true, useCustomShockwaveColor = true), { it.copy(preset = VuMeterPreset.CUSTOM) }, 7) { c, on ->
            VuMeterConfigSheet(true, {}, c, on)
        }
        everyEditMarksCustom(CenterPulseConfig(useCustomPeakColor = true, useCustomShockwaveColor = true), { it.copy(preset = CenterPulsePreset.CUSTOM) }, 7) { c, on ->
            CenterPulseConfigSheet(true, {}, c, on)
        }
        everyEditMarksCustom(ShockwaveRingConfig(useCustomCoreColor = true, useCustomBounceColor = true), { it.copy(preset = ShockwaveRingPreset.CUSTOM) }, 7) { c, on ->
            ShockwaveRingConfigSheet(true, {}, c, on)
        }
    }
}
