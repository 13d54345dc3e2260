/*
 * Draws a fixed loading layout for the main screen, made of a caption and three empty rounded
 * blocks, with no state, input or callbacks.
 */
package com.jalrebex.controller.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalrebex.controller.ui.theme.CardGlass
import com.jalrebex.controller.ui.theme.TextMuted

/** Placeholder blocks shown while a scan runs. */
@Composable
fun MainScreenSkeletonLoader() {
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text("Buscando controlador LED...", color = TextMuted, fontSize = 12.sp)
        // The block heights are 180, 48 and 48 dp. Each block is an empty Column whose only
        // visible part is its clipped CardGlass background.
        listOf(180.dp, 48.dp, 48.dp).forEach { blockHeight ->
            Column(Modifier.fillMaxWidth().height(blockHeight).clip(RoundedCornerShape(18.dp)).background(CardGlass)) {}
        }
    }
}
