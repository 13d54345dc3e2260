/*
 * Shows a modal dialog that previews the caller's current light color, effect and brightness, lets
 * the user type a scene name and pick an icon, then hands the name and the icon's position to
 * onSaveCustomScene. Only the name and the icon choice live in local state. The caller holds the
 * color and effect values and receives only the name and index back. The saved index is a position
 * in AvailableSceneIcons, so reordering that list changes which icon an already stored index
 * refers to.
 */
package com.jalrebex.controller.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bedtime
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.FlashOn
import androidx.compose.material.icons.filled.LocalFireDepartment
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material.icons.filled.NightsStay
import androidx.compose.material.icons.filled.Tv
import androidx.compose.material.icons.filled.WbSunny
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog

import com.jalrebex.controller.ui.theme.CardGlassBorder

/**
 * The order of this list is part of the saved data, because the dialog stores an icon as its index
 * here. Each label doubles as the icon's accessibility description.
 */
val AvailableSceneIcons: List<Pair<ImageVector, String>> = listOf(
    Icons.Default.Bookmark to "Favorito",
    Icons.Default.WbSunny to "Sol",
    Icons.Default.NightsStay to "Noche",
    Icons.Default.LocalFireDepartment to "Fuego",
    Icons.Default.FlashOn to "Rayo",
    Icons.Default.MusicNote to "Música",
    Icons.Default.Tv to "Televisor",
    Icons.Default.Bedtime to "Dormir"
)

@Composable
fun CustomSceneDialog(
    isOpen: Boolean,
    onDismiss: () -> Unit,
    currentR: Int,
    currentG: Int,
    currentB: Int,
    currentBrightness: Int,
    currentSpeed: Int,
    currentEffect: String,
    onSaveCustomScene: (name: String, iconIndex: Int) -> Unit
) {
    // Returning early leaves the remember calls below out of composition. Closing and reopening
    // the dialog therefore starts again with an empty name and the first icon selected.
    if (!isOpen) return

    var sceneName by remember { mutableStateOf("") }
    // Zero selects the first entry, Bookmark, so a scene saved without touching the icons gets
    // that icon.
    var selectedIconIndex by remember { mutableStateOf(0) }

    // Dialog calls onDismissRequest on a back press or a tap outside, so those paths close the
    // dialog just as Cancelar does.
    Dialog(onDismissRequest = onDismiss) {
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(24.dp))
                .border(1.dp, CardGlassBorder, RoundedCornerShape(24.dp)),
            color = Color(0xFF0C101D)
        ) {
            Column(
                modifier = Modifier.padding(24.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                // Preview of the color and effect the scene will store
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    Box(
                        modifier = Modifier
                            .size(32.dp)
                            .clip(CircleShape)
                            .background(Color(currentR, currentG, currentB))
                    )
                    // The effect name and brightness are joined with a space, for example "Fade
                    // 80".
                    Text(text = "$currentEffect $currentBrightness", color = Color.White)
                }
                OutlinedTextField(
                    value = sceneName,
                    onValueChange = { sceneName = it },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Destructuring splits each pair into its icon and label. The loop index is
                    // the value later passed as iconIndex.
                    AvailableSceneIcons.forEachIndexed { idx, (icon, label) ->
                        IconButton(onClick = { selectedIconIndex = idx }) {
                            Icon(
                                imageVector = icon,
                                contentDescription = label,
                                tint = if (idx == selectedIconIndex) Color.White else Color.Gray
                            )
                        }
                    }
                }
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End
                ) {
                    TextButton(onClick = onDismiss) { Text("Cancelar") }
                    // The scene is saved before onDismiss runs. The name is passed untrimmed, so "
                    // Cine " is saved with its spaces. The button stays disabled while the name is
                    // empty or only whitespace.
                    Button(
                        onClick = {
                            onSaveCustomScene(sceneName, selectedIconIndex)
                            onDismiss()
                        },
                        enabled = sceneName.isNotBlank()
                    ) { Text("Guardar") }
                }
            }
        }
    }
}
