/*
 * Sleep-timer UI made of an AlertDialog with fixed minute choices and a countdown banner. The
 * dialog marks the choice equal to activeMinutes with a filled button and a check. Every choice,
 * the marked one included, is wired through SetTimerAndDismiss with its minutes and both
 * callbacks. The banner runs no timer of its own and only formats the remainingSeconds its caller
 * supplies.
 */
package com.jalrebex.controller.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalrebex.controller.ui.theme.AccentAmber
import com.jalrebex.controller.ui.theme.CardGlass
import com.jalrebex.controller.ui.theme.TextMain

/**
 * The choices are fixed. If activeMinutes is, say, 45, no button is marked, but the cancel button
 * still appears because it only checks for null.
 */
private val SleepTimerChoices = listOf(5, 15, 30, 60)

/** Minute choices, the active one marked, and a cancel while a timer runs. */
@Composable
fun SleepTimerDialog(
    isOpen: Boolean,
    onDismiss: () -> Unit,
    activeMinutes: Int?,
    onSetTimer: (Int) -> Unit,
    onCancelTimer: () -> Unit
) {
    // A closed dialog composes nothing, so the caller's isOpen alone decides visibility.
    if (!isOpen) return
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Temporizador de apagado") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                SleepTimerChoices.forEach { minutes ->
                    val label = "$minutes min"
                    // The marked choice stays pressable and gets the same handler as the rest, so
                    // picking it again calls onSetTimer with the same minutes.
                    if (minutes == activeMinutes) {
                        Button(onClick = SetTimerAndDismiss(onSetTimer, minutes, onDismiss), modifier = Modifier.fillMaxWidth()) { Text("$label ✓") }
                    } else {
                        OutlinedButton(onClick = SetTimerAndDismiss(onSetTimer, minutes, onDismiss), modifier = Modifier.fillMaxWidth()) { Text(label) }
                    }
                }
            }
        },
        confirmButton = {
            if (activeMinutes != null) {
                // The cancel button shows only while activeMinutes is non-null; otherwise the
                // confirm slot is empty and only Cerrar remains.
                TextButton(onClick = CancelTimerAndDismiss(onCancelTimer, onDismiss)) { Text("Cancelar temporizador") }
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cerrar") } }
    )
}

/** Time left as mm:ss, with a cancel. */
@Composable
fun SleepTimerBanner(remainingSeconds: Long, onCancel: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(CardGlass).padding(horizontal = 16.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The minutes are not wrapped into hours. 125 s shows 02:05, 3600 s shows 60:00 and 6000 s
        // shows 100:00.
        Text(
            "Apagado en %02d:%02d".format(remainingSeconds / 60, remainingSeconds % 60),
            color = AccentAmber, fontSize = 14.sp, fontWeight = FontWeight.Bold
        )
        TextButton(onClick = onCancel) { Text("Cancelar", color = TextMain) }
    }
}
