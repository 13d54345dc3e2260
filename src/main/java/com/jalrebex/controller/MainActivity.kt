/*
 * Entry activity that builds the LED, audio and network view models and hands those same three
 * instances to MainScreen inside the app theme.
 */
package com.jalrebex.controller

import android.app.Activity
import android.os.Bundle
import androidx.activity.compose.setContent
import com.jalrebex.controller.ui.MainScreen
import com.jalrebex.controller.ui.theme.JalreBexTheme
import com.jalrebex.controller.viewmodel.audio.AudioEngineViewModel
import com.jalrebex.controller.viewmodel.led.LedControlsViewModel
import com.jalrebex.controller.viewmodel.network.NetworkProvisioningViewModel

class MainActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These are plain constructor calls, so every onCreate makes new instances; nothing here
        // keeps them across a recreation.
        val ledViewModel = LedControlsViewModel()
        val audioViewModel = AudioEngineViewModel()
        val networkViewModel = NetworkProvisioningViewModel()
        setContent {
            JalreBexTheme {
                MainScreen(ledViewModel, audioViewModel, networkViewModel)
            }
        }
    }
}
