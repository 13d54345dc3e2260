/*
 * Starts the app without any device and checks that the tab labels and "AURA" exist once the first
 * composition settles.
 */
package com.jalrebex.controller

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.runComposeUiTest
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun startShowsMainScreen() = runComposeUiTest(testTimeout = UI_TEST_TIMEOUT) {
        startApp()
        // Lets composition finish before the nodes are looked up.
        waitForIdle()
        listOf("control", "effects", "scenes", "AURA").forEach { onNodeWithText(it).assertExists() }
    }
}
