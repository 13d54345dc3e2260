/*
 * Shows a horizontal strip of lighting scene cards under a header row with a title and a scene
 * count. The scene list is DefaultScenes followed by customScenes, rebuilt only when customScenes
 * changes. The row's first card starts creating a custom scene, and each later card applies its
 * own ScenePreset through onApplyScene. The power flag is passed unchanged to every card.
 */
package com.jalrebex.controller.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Celebration
import androidx.compose.material.icons.filled.MenuBook
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.Spa
import androidx.compose.material.icons.filled.SportsEsports
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalrebex.controller.ui.theme.AccentAmber
import com.jalrebex.controller.ui.theme.AccentGreen
import com.jalrebex.controller.ui.theme.AuraluxBlue
import com.jalrebex.controller.ui.theme.AuraluxCyan
import com.jalrebex.controller.ui.theme.AuraluxMagenta
import com.jalrebex.controller.ui.theme.AuraluxPurple
import com.jalrebex.controller.ui.theme.TextMain

/**
 * Built once at top level and shared by every PresetScenes call. List order is the on-screen order
 * after the create card. Each entry gives an id, a title, a Spanish subtitle, an icon, five
 * numbers, an effect name and a list of colors.
 */
val DefaultScenes = listOf(
    ScenePreset("cine", "Cine Night", "Azul profundo relajante", Icons.Default.Movie, 10, 60, 255, 25, 40, "solid", listOf(Color(0xFF0F172A), Color(0xFF1E3A8A), AuraluxBlue)),
    ScenePreset("cyberpunk", "Cyberpunk", "Atmósfera Neón 2077", Icons.Default.SportsEsports, 0, 242, 254, 100, 80, "wave", listOf(AuraluxCyan, AuraluxPurple, AuraluxMagenta)),
    ScenePreset("lectura", "Lectura Cálida", "Luz ámbar sin fatiga", Icons.Default.MenuBook, 255, 176, 66, 55, 50, "solid", listOf(Color(0xFFD97706), AccentAmber, Color(0xFFFDE68A))),
    ScenePreset("fiesta", "Fiesta Neón", "Arcoíris dinámico", Icons.Default.Celebration, 255, 0, 128, 100, 90, "rainbow", listOf(Color.Red, Color.Yellow, Color.Cyan, Color.Magenta)),
    ScenePreset("zen", "Zen Relax", "Verde esmeralda pacífico", Icons.Default.Spa, 16, 185, 129, 35, 30, "breathe", listOf(Color(0xFF064E3B), AccentGreen, Color(0xFF6EE7B7)))
)

/**
 * Holds no state of its own beyond the remembered list, so the caller decides what applying or
 * creating a scene does.
 */
@Composable
fun PresetScenes(
    activeEffect: String,
    activeColor: Color,
    power: Boolean,
    customScenes: List<ScenePreset> = emptyList(),
    onApplyScene: (ScenePreset) -> Unit,
    onCreateCustomScene: () -> Unit
) {
    // Built-in scenes first, followed by the user's own scenes
    val allScenes = remember(customScenes) { DefaultScenes + customScenes }

    Column(modifier = Modifier.fillMaxWidth()) {
        // SpaceBetween pushes the title to the left edge and the count to the right edge.
        Row(
            modifier = Modifier.fillMaxWidth().padding(bottom = 12.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text("ESCENAS DE AMBIENTE", color = TextMain, fontSize = 15.sp, fontWeight = FontWeight.Black, letterSpacing = 1.sp)
            // The count leaves out the create card. With two custom scenes it reads "7 AMBIENTES"
            // while the row holds 8 cards.
            Text("${allScenes.size} AMBIENTES", color = AuraluxCyan, fontSize = 10.sp, fontWeight = FontWeight.Black)
        }

        LazyRow(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            contentPadding = PaddingValues(end = 4.dp)
        ) {
            // Declared before items() so the create card always comes first, ahead of every scene
            // card.
            item {
                PresetSceneCreateItem(
                    power = power,
                    onClick = { onCreateCustomScene() }
                )
            }
            // No key is given, so the lazy row tracks each card by its position rather than by
            // scene id. The card receives onApplyScene as is and supplies the scene argument
            // itself.
            items(allScenes) { scene ->
                PresetSceneItem(
                    scene = scene,
                    power = power,
                    onClick = onApplyScene
                )
            }
        }
    }
}
