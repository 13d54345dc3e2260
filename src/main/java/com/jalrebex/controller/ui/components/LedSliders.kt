/*
 * Renders three labelled sliders under an effect caption. Each one shows only the value it is
 * given and reports drags through its own callback, so the caller must feed the new value back for
 * the thumb and percentage to move.
 */
package com.jalrebex.controller.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalrebex.controller.ui.theme.TextMain
import com.jalrebex.controller.ui.theme.TextMuted

/**
 * Brightness, speed and size, each 0–100; all three are disabled while power is off.
 */
@Composable
fun LedSliders(
    brightness: Int,
    onBrightnessChange: (Int) -> Unit,
    speed: Int,
    onSpeedChange: (Int) -> Unit,
    size: Int,
    onSizeChange: (Int) -> Unit,
    effect: String,
    activeColor: Color,
    power: Boolean
) {
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("Efecto: $effect", color = TextMuted, fontSize = 11.sp)
        LedSlider("Brillo", brightness, onBrightnessChange, activeColor, power)
        LedSlider("Velocidad", speed, onSpeedChange, activeColor, power)
        LedSlider("Tamaño", size, onSizeChange, activeColor, power)
    }
}

/**
 * Renders one slider with its label and percentage. The label also serves as the slider's
 * accessibility description, so each of the three can be told apart and found by name.
 */
@Composable
private fun LedSlider(label: String, value: Int, onChange: (Int) -> Unit, activeColor: Color, power: Boolean) {
    Column {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Text(label, color = TextMain, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            // Shows the value exactly as passed; nothing here clamps it into 0–100.
            Text("$value%", color = TextMuted, fontSize = 13.sp)
        }
        // The Float from the slider is truncated, so a drag to 42.9 reports 42. The callback fires
        // on every drag step, not just on release.
        Slider(
            value = value.toFloat(),
            onValueChange = { onChange(it.toInt()) },
            valueRange = 0f..100f,
            enabled = power,
            colors = SliderDefaults.colors(thumbColor = activeColor, activeTrackColor = activeColor),
            modifier = Modifier.semantics { contentDescription = label }
        )
    }
}
