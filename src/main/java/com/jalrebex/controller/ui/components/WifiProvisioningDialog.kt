/*
 * Runs a three-step Wi-Fi provisioning flow in a Compose alert dialog. Step one sends the user to
 * the phone's Wi-Fi settings to join the device's access point. Step two collects the home SSID
 * and password and passes them to the caller's onSendCredentials, together with a completion
 * callback. Step three confirms success. All flow state is remembered inside
 * WifiProvisioningDialog: currentStep chooses which block is drawn, and StepBadge draws the header
 * from that same value, so the header and body always agree. The caller controls visibility
 * through isOpen and must flip it in onDismiss.
 */
package com.jalrebex.controller.ui.components

import android.content.Intent
import android.provider.Settings
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.WifiTethering
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalrebex.controller.data.ProvisionResult
import com.jalrebex.controller.model.WifiCredentials
import com.jalrebex.controller.ui.theme.AccentGreen
import com.jalrebex.controller.ui.theme.AuraluxCyan
import com.jalrebex.controller.ui.theme.BgObsidian
import com.jalrebex.controller.ui.theme.CardGlassBorderMuted
import com.jalrebex.controller.ui.theme.TextDim
import com.jalrebex.controller.ui.theme.TextMain
import com.jalrebex.controller.ui.theme.TextMuted

/**
 * The caller supplies the send action. It receives the SSID, the full WifiCredentials and a result
 * callback, and it must invoke that callback exactly once when it finishes. Until then isSending
 * stays true, and the submit button stays disabled and shows the spinner.
 */
@Composable
fun WifiProvisioningDialog(
    isOpen: Boolean,
    onDismiss: () -> Unit,
    onSendCredentials: (String, WifiCredentials, (ProvisionResult) -> Unit) -> Unit
) {
    // Returning before the remember calls drops their slots from composition, so a closed dialog
    // keeps no state. When it is reopened, the step, SSID, password and error start fresh.
    if (!isOpen) return

    // Needed only to start the system Wi-Fi settings activity from the step-one button.
    val context = LocalContext.current
    // Step 1: Connect to Wi-Fi AP. Step 2: Input credentials. Step 3: Success
    var currentStep by remember { mutableStateOf(1) }
    
    // Input states
    var ssid by remember { mutableStateOf("") }
    // The password is never validated, so an empty one is sent as is. Only the SSID gates the
    // submit button.
    var password by remember { mutableStateOf("") }
    // True from the submit click until the result callback runs. It both disables the button and
    // swaps its label for a progress row.
    var isSending by remember { mutableStateOf(false) }
    // Null means no error banner. It is cleared on every edit to either field, on each new submit
    // and on dismissal, so a stale failure never outlives the user's next action.
    var errorMessage by remember { mutableStateOf<String?>(null) }

    // Outside taps and back presses reset the step and error before calling onDismiss, so a dialog
    // that stays in composition still reopens at step one. confirmButton is empty because every
    // action lives inside the text content.
    AlertDialog(
        onDismissRequest = {
            currentStep = 1
            errorMessage = null
            onDismiss()
        },
        containerColor = Color(0xFF0C101D),
        shape = RoundedCornerShape(24.dp),
        confirmButton = {},
        text = {
            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                // Progress visual header
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceEvenly,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Each badge compares its own number with currentStep. With currentStep = 2,
                    // badge 1 shows as completed, badge 2 as active and badge 3 as pending.
                    StepBadge(step = 1, activeStep = currentStep, label = "Conectar")
                    HorizontalDivider(modifier = Modifier.width(30.dp), color = CardGlassBorderMuted)
                    StepBadge(step = 2, activeStep = currentStep, label = "Datos")
                    HorizontalDivider(modifier = Modifier.width(30.dp), color = CardGlassBorderMuted)
                    StepBadge(step = 3, activeStep = currentStep, label = "Listo")
                }

                // STEP 1: WIFI ACCESS POINT INSTRUCTIONS
                if (currentStep == 1) {
                    // Step one: instructions for joining the device's access point, shown when
                    // currentStep is 1.
                    Box(
                        modifier = Modifier
                            .size(64.dp)
                            .clip(CircleShape)
                            .background(Color(0x2600F2FE)),
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(
                            imageVector = Icons.Filled.WifiTethering,
                            contentDescription = null,
                            modifier = Modifier.size(34.dp),
                            tint = AuraluxCyan
                        )
                    }

                    Text(
                        text = "Conecta con tu AURALUX",
                        color = TextMain,
                        fontWeight = FontWeight.Black,
                        fontSize = 18.sp,
                        textAlign = TextAlign.Center
                    )

                    Text(
                        text = "Toca el botón para abrir la configuración Wi-Fi de tu teléfono y conéctate a la red emitida por tu dispositivo (PROV_LEDS_XXXX).",
                        color = TextMuted,
                        fontSize = 13.sp,
                        textAlign = TextAlign.Center,
                        lineHeight = 18.sp
                    )

                    // Only opens the phone's Wi-Fi settings screen. The dialog never checks which
                    // network the phone actually joined.
                    Button(
                        onClick = { context.startActivity(Intent(Settings.ACTION_WIFI_SETTINGS)) },
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(12.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = AuraluxCyan)
                    ) {
                        Text("Abrir Configuración de Wi-Fi", color = BgObsidian, fontWeight = FontWeight.Black, fontSize = 13.sp)
                    }

                    // Advances on the user's word alone. If the phone is not on the device's
                    // network, the failure only appears when the send callback reports it in step
                    // two.
                    OutlinedButton(
                        onClick = { currentStep = 2 },
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(12.dp),
                        border = BorderStroke(1.dp, CardGlassBorderMuted)
                    ) {
                        Text("Ya estoy conectado al AP", color = TextMain, fontWeight = FontWeight.Bold, fontSize = 12.sp)
                    }
                }

                // STEP 2: CREDENTIAL COLLECTION
                if (currentStep == 2) {
                    Text(
                        text = "Wi-Fi de tu Hogar",
                        color = TextMain,
                        fontWeight = FontWeight.Black,
                        fontSize = 18.sp,
                        textAlign = TextAlign.Center
                    )
                    Text(
                        text = "Ingresa los datos del Wi-Fi de tu casa para que el controlador AURALUX verifique y se conecte.",
                        color = TextMuted,
                        fontSize = 12.sp,
                        textAlign = TextAlign.Center
                    )

                    // Each keystroke replaces the SSID and hides any error, so the banner reflects
                    // only the last submitted values.
                    OutlinedTextField(
                        value = ssid,
                        onValueChange = {
                            ssid = it
                            errorMessage = null
                        },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("SSID del Wi-Fi de tu Casa") },
                        singleLine = true,
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedTextColor = TextMain,
                            unfocusedTextColor = TextMain,
                            focusedBorderColor = AuraluxCyan,
                            unfocusedBorderColor = CardGlassBorderMuted,
                            focusedLabelColor = AuraluxCyan,
                            unfocusedLabelColor = TextMuted
                        )
                    )

                    // The password is masked on screen only. The raw text is what goes into
                    // WifiCredentials.
                    OutlinedTextField(
                        value = password,
                        onValueChange = {
                            password = it
                            errorMessage = null
                        },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("Contraseña del Wi-Fi") },
                        singleLine = true,
                        visualTransformation = PasswordVisualTransformation(),
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedTextColor = TextMain,
                            unfocusedTextColor = TextMain,
                            focusedBorderColor = AuraluxCyan,
                            unfocusedBorderColor = CardGlassBorderMuted,
                            focusedLabelColor = AuraluxCyan,
                            unfocusedLabelColor = TextMuted
                        )
                    )

                    // The banner appears only in step two, under the fields, while a failure
                    // message is set.
                    if (errorMessage != null) {
                        Surface(
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(10.dp),
                            color = Color(0x22EF4444),
                            border = BorderStroke(1.dp, Color(0x4DEF4444))
                        ) {
                            Text(
                                text = errorMessage!!,
                                color = Color(0xFFFF6B78),
                                fontSize = 11.sp,
                                fontWeight = FontWeight.Bold,
                                modifier = Modifier.padding(10.dp)
                            )
                        }
                    }

                    // Example: an SSID of "   " is blank, so the button is disabled. An SSID of
                    // "Casa" with no send in flight enables it. A second tap during a send is
                    // blocked because isSending is already true.
                    val isSubmitEnabled = !isSending && ssid.isNotBlank()

                    // The state changes happen before the call, so the spinner shows even if the
                    // send action reports back later on another frame. The SSID is passed twice:
                    // on its own and inside the credentials.
                    Button(
                        onClick = {
                            isSending = true
                            errorMessage = null
                            onSendCredentials(ssid, WifiCredentials(ssid, password)) { result ->
                                isSending = false
                                // Success moves to the confirmation step. Failure stays on step
                                // two with the typed values intact, so the user can correct them
                                // and resubmit.
                                if (result.success) {
                                    currentStep = 3
                                } else {
                                    // Whatever text the result carries becomes the banner. The
                                    // banner shows only if that text is non-null.
                                    errorMessage = result.message
                                }
                            }
                        },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = isSubmitEnabled,
                        shape = RoundedCornerShape(12.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = AuraluxCyan)
                    ) {
                        // The button content follows isSending, so the label returns to normal as
                        // soon as the callback clears it, on success or on failure.
                        if (isSending) {
                            Row(
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.spacedBy(8.dp)
                            ) {
                                CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp, color = BgObsidian)
                                Text("Enviando credenciales...", color = BgObsidian, fontWeight = FontWeight.Black, fontSize = 13.sp)
                            }
                        } else {
                            Text("Guardar y Conectar", color = BgObsidian, fontWeight = FontWeight.Black, fontSize = 13.sp)
                        }
                    }
                }

                // STEP 3: SUCCESS
                if (currentStep == 3) {
                    // Step three: reached only through a successful result from the send callback.
                    Box(
                        modifier = Modifier
                            .size(72.dp)
                            .clip(CircleShape)
                            .background(Color(0x2610B981)),
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(
                            imageVector = Icons.Filled.CheckCircle,
                            contentDescription = null,
                            modifier = Modifier.size(46.dp),
                            tint = AccentGreen
                        )
                    }

                    Text(
                        text = "¡Conectado exitosamente!",
                        color = TextMain,
                        fontWeight = FontWeight.Black,
                        fontSize = 20.sp,
                        textAlign = TextAlign.Center
                    )

                    Text(
                        text = "El controlador AURALUX verificó las credenciales y ya está conectado a tu red Wi-Fi.",
                        color = TextMuted,
                        fontSize = 13.sp,
                        textAlign = TextAlign.Center
                    )

                    // Resets the step before dismissing, like onDismissRequest does. The error
                    // needs no reset here because it was already cleared on submit.
                    Button(
                        onClick = {
                            currentStep = 1
                            onDismiss()
                        },
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(12.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = AccentGreen)
                    ) {
                        Text("Finalizar Configuración", color = Color.White, fontWeight = FontWeight.Black, fontSize = 13.sp)
                    }
                }
            }
        }
    )
}

/**
 * Draws one numbered circle with a label beneath it. The circle is green once the flow has passed
 * the step, cyan while the step is current, and muted otherwise. Example: with activeStep = 3,
 * steps 1 and 2 are completed (green) and step 3 is active (cyan).
 */
@Composable
fun StepBadge(step: Int, activeStep: Int, label: String) {
    val isActive = activeStep == step
    // Completed takes precedence in the colour choice below. Active and completed can never both
    // be true, since activeStep cannot both equal step and exceed it.
    val isCompleted = activeStep > step
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        Box(
            modifier = Modifier
                .size(30.dp)
                .clip(CircleShape)
                .background(
                    when {
                        isCompleted -> AccentGreen
                        isActive -> AuraluxCyan
                        else -> CardGlassBorderMuted
                    }
                ),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = "$step",
                color = if (isActive) BgObsidian else Color.White,
                fontSize = 12.sp,
                fontWeight = FontWeight.Black
            )
        }
        Spacer(modifier = Modifier.height(4.dp))
        // The label dims only for steps not yet reached, so both the current step and finished
        // steps read at full strength.
        Text(
            text = label,
            color = if (isActive || isCompleted) TextMain else TextDim,
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
