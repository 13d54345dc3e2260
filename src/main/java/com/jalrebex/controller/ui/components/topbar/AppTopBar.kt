/*
 * Renders the app's top bar as a stateless composable. Every piece of state (scanning, online,
 * power, active color, remaining sleep-timer seconds) comes in as a parameter, and every tap is
 * handed back through a callback, so the caller owns all state changes. The title pairs the logo
 * with a two-tone brand word and a subtitle that switches to a scanning message while scanning.
 * The actions area holds a tappable status pill and four icon buttons. Both the logo and the last
 * icon button call onPowerToggle, giving two routes to the same toggle.
 */
package com.jalrebex.controller.ui.components.topbar

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.jalrebex.controller.ui.components.AuraluxLogoView
import com.jalrebex.controller.ui.theme.AccentGreen
import com.jalrebex.controller.ui.theme.AuraluxCyan
import com.jalrebex.controller.ui.theme.BgObsidian
import com.jalrebex.controller.ui.theme.TextMuted

/**
 * The opt-in is required because TopAppBar and TopAppBarDefaults are marked experimental in
 * Material3; removing it breaks compilation.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AppTopBar(
    isScanning: Boolean,
    isOnline: Boolean,
    power: Boolean,
    activeColor: Color,
    sleepTimerRemainingSeconds: Long?,
    onScanClick: () -> Unit,
    onTimerClick: () -> Unit,
    onPairClick: () -> Unit,
    onSettingsClick: () -> Unit,
    onPowerToggle: () -> Unit
) {
    TopAppBar(
        title = {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The logo is wired to onPowerToggle, the same callback as the power button. It
                // receives power and activeColor so its look follows the caller's state.
                AuraluxLogoView(
                    size = 36.dp,
                    power = power,
                    activeColor = activeColor,
                    onClick = onPowerToggle
                )
                Spacer(Modifier.width(8.dp))
                Column {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // The brand word is split into two Text calls inside one Row so each half
                        // gets its own color while sharing size and weight. maxLines = 1 keeps
                        // either half from wrapping.
                        Text("AURA", color = Color.White, fontSize = 19.sp, fontWeight = FontWeight.Black, letterSpacing = 1.sp, maxLines = 1)
                        Text("LUX", color = AuraluxCyan, fontSize = 19.sp, fontWeight = FontWeight.Black, letterSpacing = 1.sp, maxLines = 1)
                    }
                    // isScanning takes priority over the slogan here, matching the precedence used
                    // in the status pill.
                    Text(
                        if (isScanning) "Buscando..." else "LUZ QUE CONECTA",
                        color = if (isScanning) AuraluxCyan else TextMuted,
                        fontSize = 9.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.2.sp, maxLines = 1
                    )
                }
            }
        },
        actions = {
            // Connection status pill; tapping it starts a scan
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(20.dp))
                    .background(if (isScanning) Color(0x2600F2FE) else if (isOnline) Color(0x2610B981) else Color(0x26EF4444))
                    .border(1.dp, if (isScanning) AuraluxCyan else if (isOnline) AccentGreen else Color(0xFFEF4444), RoundedCornerShape(20.dp))
                    .clickable { onScanClick() }
                    .padding(horizontal = 10.dp, vertical = 4.dp),
                contentAlignment = Alignment.Center
            ) {
                // isScanning wins over isOnline, so a scan in progress shows the scanning state
                // even when online. Offline shows only when both are false; for example,
                // isScanning=false and isOnline=true gives "Conectado" in AccentGreen.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The spinner and its spacer exist only while scanning, so the pill grows
                    // wider during a scan.
                    if (isScanning) {
                        CircularProgressIndicator(modifier = Modifier.size(12.dp), color = AuraluxCyan, strokeWidth = 2.dp)
                        Spacer(Modifier.width(6.dp))
                    }
                    // This uses the same three-way scanning/online/offline order as the background
                    // and border above. Reordering one chain without the others would show
                    // mismatched colors and text.
                    Text(
                        if (isScanning) "Escaneando..." else if (isOnline) "Conectado" else "Offline",
                        color = if (isScanning) AuraluxCyan else if (isOnline) AccentGreen else Color(0xFFF87171),
                        fontSize = 11.sp, fontWeight = FontWeight.Bold
                    )
                }
            }

            IconButton(onClick = onTimerClick) { SleepTimerIcon(sleepTimerRemainingSeconds) }
            IconButton(onClick = onPairClick) { PairIcon() }
            IconButton(onClick = onSettingsClick) { SettingsIcon() }
            IconButton(onClick = onPowerToggle) { PowerIcon(power) }
        },
        colors = TopAppBarDefaults.topAppBarColors(containerColor = BgObsidian)
    )
}
