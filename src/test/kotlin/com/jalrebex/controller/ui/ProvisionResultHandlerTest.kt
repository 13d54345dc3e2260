/*
 * Feeds ProvisionResultHandler three results and checks what it writes to shared preferences, to
 * the view model's config and to the callback. Only a Success with a non-blank address is saved
 * and applied. Every result, including a blank Success and WrongCredentials, reaches the callback
 * in order.
 */
package com.jalrebex.controller.ui

import android.content.Context
import androidx.compose.runtime.mutableStateOf
import com.jalrebex.controller.data.ProvisionResult
import com.jalrebex.controller.model.EspConfig
import com.jalrebex.controller.viewmodel.network.NetworkProvisioningViewModel
import com.jalrebex.controller.viewmodel.network.NetworkUiState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ProvisionResultHandlerTest {
    @Test
    fun savesOnlyANonBlankReportedAddressAndAlwaysCallsBack() {
        val context = RuntimeEnvironment.getApplication()
        val prefs = context.getSharedPreferences("jalrebex_prefs", Context.MODE_PRIVATE)
        val viewModel = NetworkProvisioningViewModel()
        val seen = mutableListOf<ProvisionResult>()
        // The starting port and path must survive when the ip is replaced, as the final config
        // assertion shows.
        val state = mutableStateOf(NetworkUiState(config = EspConfig("127.0.0.1", "8080", "/led")))
        val handler = ProvisionResultHandler(viewModel, context, { seen += it }, state)

        handler(ProvisionResult.Success(" "))
        handler(ProvisionResult.WrongCredentials)
        // A Success holding only a space counts as blank, and WrongCredentials saves nothing
        // either, so the key is still absent.
        assertNull(prefs.getString("esp_ip", null))

        handler(ProvisionResult.Success("10.0.0.7"))
        assertEquals("10.0.0.7", prefs.getString("esp_ip", null))
        // The view model's config takes the new ip and keeps port "8080" and path "/led" from
        // state.
        assertEquals(EspConfig("10.0.0.7", "8080", "/led"), viewModel.uiState.value.config)
        assertEquals(listOf(ProvisionResult.Success(" "), ProvisionResult.WrongCredentials, ProvisionResult.Success("10.0.0.7")), seen)
    }
}
