/*
 * Renders stateless top-bar icons, each with a Spanish content description for accessibility. Only
 * the timer and power icons change with their argument, using colour and a badge; the pair and
 * settings icons always draw the same.
 */
package com.jalrebex.controller.ui.components.topbar

import androidx.compose.foundation.layout.Box
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PowerSettingsNew
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.WifiTethering
import androidx.compose.material.icons.outlined.Schedule
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.jalrebex.controller.ui.theme.AccentAmber
import com.jalrebex.controller.ui.theme.AccentGreen
import com.jalrebex.controller.ui.theme.CyberRed
import com.jalrebex.controller.ui.theme.TextMuted

/** Clock icon; while a timer runs it is amber and shows the minutes left. */
@Composable
fun SleepTimerIcon(remainingSeconds: Long?) {
    Box(contentAlignment = Alignment.Center) {
        // A non-null remainingSeconds, even 0, counts as a running timer and turns the clock
        // amber.
        Icon(Icons.Outlined.Schedule, contentDescription = "Temporizador", tint = if (remainingSeconds != null) AccentAmber else TextMuted)
        if (remainingSeconds != null) {
            // The badge rounds up to whole minutes. 61 s shows 2, 60 s shows 1, 1 s still shows 1
            // and 0 s shows 0.
            Text("${(remainingSeconds + 59) / 60}", color = Color.White, fontSize = 8.sp, fontWeight = FontWeight.Black, modifier = Modifier.align(Alignment.BottomEnd))
        }
    }
}

@Composable
fun PairIcon() {
    Icon(Icons.Filled.WifiTethering, contentDescription = "Emparejar", tint = TextMuted)
}

@Composable
fun SettingsIcon() {
    Icon(Icons.Filled.Settings, contentDescription = "Ajustes", tint = TextMuted)
}

/** Green while the strip is on, red while it is off. */
@Composable
fun PowerIcon(power: Boolean) {
    // The description names the action a tap stands for rather than the current state: Apagar
    // while power is true, Encender while it is false.
    Icon(Icons.Filled.PowerSettingsNew, contentDescription = if (power) "Apagar" else "Encender", tint = if (power) AccentGreen else CyberRed)
}
