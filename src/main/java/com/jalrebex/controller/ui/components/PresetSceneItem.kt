/*
 * Provides two tiles of the same 132×120 dp size and 18 dp corners, so both can sit side by side
 * in one scene row. One paints a ScenePreset's gradient with its icon, name and subtitle and hands
 * the scene back on tap. The other is a bordered glass tile with a plus icon that calls a plain
 * callback. Neither holds any state.
 */
package com.jalrebex.controller.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalrebex.controller.ui.theme.AuraluxCyan
import com.jalrebex.controller.ui.theme.CardGlass
import com.jalrebex.controller.ui.theme.CardGlassBorderMuted
import com.jalrebex.controller.ui.theme.TextMain

/** A scene card over its gradient; taps are ignored while power is off, as on the effect cards. */
@Composable
fun PresetSceneItem(scene: ScenePreset, power: Boolean, onClick: (ScenePreset) -> Unit) {
    // The modifier order matters. clip comes before background so the gradient gets rounded
    // corners, and clickable comes before padding so the whole tile, padding included, is the tap
    // target.
    Column(
        modifier = Modifier
            .size(132.dp, 120.dp)
            .clip(RoundedCornerShape(18.dp))
            .background(Brush.linearGradient(scene.gradientColors))
            .clickable(enabled = power) { onClick(scene) }
            .padding(12.dp),
        verticalArrangement = Arrangement.SpaceBetween
    ) {
        // The icon is decorative, so it has a null description; the name below labels the tile.
        Icon(scene.icon, contentDescription = null, tint = Color.White)
        Column {
            // Name and subtitle are each held to one line so that long text cannot push past the
            // fixed 120 dp height.
            Text(scene.name, color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold, maxLines = 1)
            Text(scene.subtitle, color = Color.White.copy(alpha = 0.8f), fontSize = 10.sp, maxLines = 1)
        }
    }
}

/** The tile that opens the custom-scene dialog. */
@Composable
fun PresetSceneCreateItem(power: Boolean, onClick: () -> Unit) {
    // This uses the same order as the scene tile, with the border drawn after clip so it follows
    // the rounded outline.
    Column(
        modifier = Modifier
            .size(132.dp, 120.dp)
            .clip(RoundedCornerShape(18.dp))
            .background(CardGlass)
            .border(1.dp, CardGlassBorderMuted, RoundedCornerShape(18.dp))
            .clickable(enabled = power) { onClick() }
            .padding(12.dp),
        verticalArrangement = Arrangement.SpaceBetween
    ) {
        // The plus icon has no description; the Crear escena text labels the tile.
        Icon(Icons.Filled.Add, contentDescription = null, tint = AuraluxCyan)
        Text("Crear escena", color = TextMain, fontSize = 13.sp, fontWeight = FontWeight.Bold)
    }
}
