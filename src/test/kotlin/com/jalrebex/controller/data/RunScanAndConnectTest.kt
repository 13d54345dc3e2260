package com.jalrebex.controller.data

import android.os.Looper
import com.jalrebex.controller.LedPeer
import com.jalrebex.controller.model.LedState
import com.jalrebex.controller.saveAddress
import com.jalrebex.controller.viewmodel.network.NetworkProvisioningViewModel
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** NetworkProvisioningViewModel.runScanAndConnect; discovery can only fail inside `unshare -n`. */
@RunWith(RobolectricTestRunner::class)
class RunScanAndConnectTest {
    private val context = RuntimeEnvironment.getApplication()
    private val viewModel = NetworkProvisioningViewModel()

    /** Scans from the saved address 127.0.0.1 until scanning clears; gives what the callback got. */
    private fun scan(): LedState? {
        saveAddress("127.0.0.1")
        viewModel.loadSavedConfig(context)
        var fetched: LedState? = null
        viewModel.runScanAndConnect(context) { fetched = it }
        // isScanning must already be set when runScanAndConnect returns, or the wait loop below
        // would end at once.
        assertTrue(viewModel.uiState.value.isScanning)
        val end = System.currentTimeMillis() + 30_000
        while (viewModel.uiState.value.isScanning) {
            check(System.currentTimeMillis() < end) { "scan did not end in 30 s" }
            // Idling the main looper runs the work the scan posts there; the sleep gives the
            // network threads real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
        return fetched
    }

    @Test
    fun currentAddressAnsweringGivesStateAndOnline() = LedPeer().use {
        // The expected LedState is the peer's initial state, field by field in order.
        assertEquals(LedState(true, 1, 2, 3, 40, 30, 20, "wave"), scan())
        assertTrue(viewModel.uiState.value.isOnline)
    }

    @Test
    fun discoveryFindingNothingEndsOffline() {
        assertNull(scan())
        assertFalse(viewModel.uiState.value.isOnline)
        // A scan that finds nothing leaves the saved address in the config.
        assertEquals("127.0.0.1", viewModel.uiState.value.config.ip)
    }
}
