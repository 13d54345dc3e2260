/*
 * Shows a modal form for editing the controller's connection settings (IP address, port and
 * endpoint) and for testing a connection. The text fields edit local Compose state seeded from
 * currentConfig, so nothing reaches the caller until Save builds an EspConfig from them and passes
 * it to onSaveConfig. Testing is asynchronous: the dialog passes the unsaved values and a callback
 * to onTestConnection, shows a spinner until the callback reports success or failure, then shows a
 * coloured message. A separate button closes the dialog and passes control to the optional Wi-Fi
 * reconfiguration callback.
 */
package com.jalrebex.controller.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Wifi
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalrebex.controller.model.EspConfig
import com.jalrebex.controller.ui.theme.AccentGreen
import com.jalrebex.controller.ui.theme.AuraluxCyan
import com.jalrebex.controller.ui.theme.CardGlassBorderMuted
import com.jalrebex.controller.ui.theme.TextMain
import com.jalrebex.controller.ui.theme.TextMuted

/**
 * Visibility, the stored config and every action come in as parameters; the only state kept here
 * is the draft form and the test status.
 */
@Composable
fun SettingsDialog(
    isOpen: Boolean,
    onDismiss: () -> Unit,
    currentConfig: EspConfig,
    onSaveConfig: (EspConfig) -> Unit,
    onTestConnection: (EspConfig, (Boolean) -> Unit) -> Unit,
    onReconfigureWifi: (() -> Unit)? = null
) {
    // While closed, the function emits nothing, so its remembered values leave the composition;
    // opening it again starts the draft over from currentConfig and clears any earlier test
    // result.
    if (!isOpen) return

    // Estados temporales de formulario
    var ip       by remember { mutableStateOf(currentConfig.ip) }
    // Seeded once from currentConfig with no remember key, so a change to currentConfig while the
    // dialog stays open does not refresh the fields; the same holds for ip above and endpoint
    // below.
    var port     by remember { mutableStateOf(currentConfig.port) }
    var endpoint by remember { mutableStateOf(currentConfig.endpoint) }
    // Three-way result: null means no finished test since the last click, so no message is shown;
    // true or false selects the success or error message.
    var testResult   by remember { mutableStateOf<Boolean?>(null) }
    // True from the click that starts a test until its callback fires; it disables the test button
    // and swaps its label for a spinner.
    var isTesting    by remember { mutableStateOf(false) }

    // The test action sits in the dismissButton slot, so only Save, the Wi-Fi button or
    // onDismissRequest (a tap outside or back) call onDismiss.
    AlertDialog(
        onDismissRequest = onDismiss,
        containerColor = Color(0xFF0C101D),
        shape = RoundedCornerShape(24.dp),
        title = {
            Text("Configuración", fontWeight = FontWeight.Black, color = TextMain)
        },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
                // IP
                OutlinedTextField(
                    value = ip,
                    onValueChange = { ip = it },
                    label = { Text("Dirección IP") },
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

                // Port y Endpoint en fila
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Weights 1 and 1.5 split the row width left after the 8 dp gap as 1/2.5 and
                    // 1.5/2.5, so the port gets 40% and the endpoint 60%.
                    OutlinedTextField(
                        value = port,
                        onValueChange = { port = it },
                        label = { Text("Puerto") },
                        singleLine = true,
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedTextColor = TextMain, unfocusedTextColor = TextMain,
                            focusedBorderColor = AuraluxCyan, unfocusedBorderColor = CardGlassBorderMuted,
                            focusedLabelColor = AuraluxCyan,
                            unfocusedLabelColor = TextMuted
                        ),
                        modifier = Modifier.weight(1f)
                    )
                    // The endpoint is stored exactly as typed; no separator or format is added
                    // here.
                    OutlinedTextField(
                        value = endpoint,
                        onValueChange = { endpoint = it },
                        label = { Text("Endpoint") },
                        singleLine = true,
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedTextColor = TextMain, unfocusedTextColor = TextMain,
                            focusedBorderColor = AuraluxCyan, unfocusedBorderColor = CardGlassBorderMuted,
                            focusedLabelColor = AuraluxCyan,
                            unfocusedLabelColor = TextMuted
                        ),
                        modifier = Modifier.weight(1.5f)
                    )
                }

                // Resultado test de conexión
                testResult?.let { success ->
                    Text(
                        text = if (success) "¡Conexión Exitosa con Controlador AURALUX!" else "Error de Conexión. Revisa la IP y la red Wi-Fi.",
                        color = if (success) AccentGreen else Color(0xFFF87171),
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold
                    )
                }

                // The Wi-Fi button below calls onDismiss before onReconfigureWifi and never calls
                // onSaveConfig; when the callback is null, the button only requests dismissal.
                HorizontalDivider(thickness = 1.dp, color = CardGlassBorderMuted)

                // ─── Reconfigurar Wi-Fi ───────────────────────────────────
                OutlinedButton(
                    onClick = {
                        onDismiss()
                        onReconfigureWifi?.invoke()
                    },
                    modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.outlinedButtonColors(
                        contentColor = AuraluxCyan
                    ),
                    border = BorderStroke(1.dp, Color(0x4D00F2FE)),
                    shape = RoundedCornerShape(10.dp)
                ) {
                    // The icon has no content description because the text beside it already
                    // labels the button for accessibility services.
                    Icon(Icons.Default.Wifi, contentDescription = null, modifier = Modifier.size(16.dp))
                    Spacer(Modifier.width(6.dp))
                    Text("RECONFIGURAR WI-FI", fontSize = 12.sp, fontWeight = FontWeight.Bold)
                }
            }
        },
        confirmButton = {
            Button(
                onClick = {
                    onSaveConfig(EspConfig(ip, port, endpoint))
                    onDismiss()
                },
                colors = ButtonDefaults.buttonColors(containerColor = AuraluxCyan),
                shape = RoundedCornerShape(10.dp)
            ) {
                // Save passes on the field values exactly as typed, with no trimming or
                // validation, and does not require a test first; it then calls onDismiss.
                Text("Guardar")
            }
        },
        dismissButton = {
            OutlinedButton(
                onClick = {
                    isTesting = true
                    testResult = null
                    onTestConnection(EspConfig(ip, port, endpoint)) { success ->
                        testResult = success
                        // The click cleared testResult before calling onTestConnection, so an old
                        // message disappears during a new test; writing both values here triggers
                        // a recomposition that shows the new message and re-enables the button.
                        isTesting = false
                    }
                },
                enabled = !isTesting,
                shape = RoundedCornerShape(10.dp)
            ) {
                // The label depends only on isTesting, so the spinner stays until the callback
                // clears that flag.
                if (isTesting) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(14.dp),
                        strokeWidth = 2.dp,
                        color = AuraluxCyan
                    )
                } else {
                    // Tests the unsaved field values, so an address can be checked before Save
                    // stores it.
                    Text("Probar Conexión")
                }
            }
        }
    )
}
