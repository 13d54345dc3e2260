/*
 * Draws a one-line summary row from values fixed when the instance is built. It shows a small
 * circle filled with the RGB colour, followed by muted text giving the brightness and effect name.
 * Calling the instance inside a composition draws it, so showing new values takes a new instance.
 */
package com.jalrebex.controller.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalrebex.controller.ui.theme.TextMuted

class SceneInfoContent(
    private val currentR: Int, private val currentG: Int, private val currentB: Int,
    private val currentBrightness: Int, private val currentEffect: String
) {
    @Composable
    operator fun invoke() {
        Row(
            modifier = Modifier.fillMaxWidth().padding(12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                // Each channel is read on the 0–255 scale, so 255, 128, 0 gives an orange dot.
                Box(Modifier.size(20.dp).clip(CircleShape).background(Color(currentR, currentG, currentB)))
                Spacer(Modifier.width(10.dp))
                // Brightness is printed as given with a percent sign, so 80 reads "Brillo: 80%"
                // and no scaling happens.
                Text("Brillo: $currentBrightness% | Efecto: $currentEffect", color = TextMuted, fontSize = 11.sp)
            }
        }
    }
}
