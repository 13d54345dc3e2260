/*
 * Draws the offline banner, a faintly red rounded surface. On the left it says the device is
 * offline and shows the IP from the current network config, and on the right it has a retry
 * button. Pressing retry calls runScanAndConnect on the provisioning view model with the context.
 * The state that call reports goes to applyLedState on the LED view model, so the LED controls are
 * refreshed from whatever the reconnect fetches.
 */
package com.jalrebex.controller.ui

import android.content.Context
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalrebex.controller.ui.theme.TextDim
import com.jalrebex.controller.viewmodel.led.LedControlsViewModel
import com.jalrebex.controller.viewmodel.network.NetworkProvisioningViewModel
import com.jalrebex.controller.viewmodel.network.NetworkUiState

/**
 * Bundles the network state, both view models and a Context so the banner can be handed to
 * AnimatedVisibility as one callable; the Context is only used by the retry button.
 */
internal class MainScreenVisibilityContent(
    private val networkState: State<NetworkUiState>,
    private val networkViewModel: NetworkProvisioningViewModel,
    private val context: Context,
    private val ledViewModel: LedControlsViewModel
) {

    // Offline banner shown inside the AnimatedVisibility block
    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope) {
        // The IP text reads networkState.value during composition, so it follows later config
        // changes through recomposition. The surface colour 0x22EF4444 shares the red of the title
        // and button, with alpha 0x22, about 13% opacity, which gives a faint red wash. The text
        // column takes weight 1f, so with SpaceBetween the button sits at the right edge.
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(12.dp),
            color = Color(0x22EF4444),
            content = {
                Row(
                    modifier = Modifier.padding(12.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                    content = { 
                        Column(
                            modifier = Modifier.weight(1f),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start,
                            content = { 
                                Text(
                                    text = "Dispositivo Offline",
                                    color = Color(0xFFEF4444),
                                    fontSize = 13.sp,
                                    fontWeight = FontWeight.Bold
                                )
                                Text(
                                    text = "No se pudo conectar en " + networkState.value.config.ip,
                                    color = TextDim,
                                    fontSize = 11.sp
                                )
                            }
                        )
                        Button(
                            onClick = { networkViewModel.runScanAndConnect(context) { fetchedState -> ledViewModel.applyLedState(fetchedState) } },
                            colors = ButtonDefaults.buttonColors(
                                containerColor = Color(0xFFEF4444)
                            ),
                            contentPadding = PaddingValues(horizontal = 12.dp, vertical = 6.dp),
                            content = { Text(text = "Reintentar") }
                        )
                    }
                )
            }
        )
    }
}
