/*
 * Renders a two-tab grid of lighting effects: a pill switcher picks either the built-in list or
 * the audio list, and the chosen list is laid out as cards, two per row. The caller owns which
 * effect is active, passing it in as activeEffect and receiving taps through onEffectSelected;
 * this composable keeps only the tab index, which is recomputed whenever activeEffect changes. A
 * card is highlighted when its id matches the active effect. Its top-right slot shows either a
 * gear that calls onOpenEffectSettings or an ACTIVO badge, and a strip along its bottom is drawn
 * from the item's gradient colors. Card taps are ignored while power is false.
 */
package com.jalrebex.controller.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.GraphicEq
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalrebex.controller.ui.theme.AuraluxBlue
import com.jalrebex.controller.ui.theme.AuraluxCyan
import com.jalrebex.controller.ui.theme.AuraluxMagenta
import com.jalrebex.controller.ui.theme.AuraluxPurple
import com.jalrebex.controller.ui.theme.BgObsidian
import com.jalrebex.controller.ui.theme.CardGlass
import com.jalrebex.controller.ui.theme.CardGlassBorder
import com.jalrebex.controller.ui.theme.CardGlassBorderMuted
import com.jalrebex.controller.ui.theme.TextDim
import com.jalrebex.controller.ui.theme.TextMain
import com.jalrebex.controller.ui.theme.TextMuted

/**
 * Built-in effects, shown under tab 0. The first string of each entry is the id sent to
 * onEffectSelected and compared with activeEffect, and the color list feeds the card's bottom
 * gradient strip. Eight entries give four full rows after chunked(2).
 */
val IntegratedEffects = listOf(
    EffectItem("solid", "Color Fijo", "Luz continua", listOf(AuraluxCyan, AuraluxBlue)),
    EffectItem("rainbow", "Arcoíris", "Fluidez espectral", listOf(Color.Red, Color.Yellow, Color.Green, Color.Cyan, Color.Blue, Color.Magenta)),
    EffectItem("fire", "Fuego", "Parpadeo cálido", listOf(Color(0xFFFF1E00), Color(0xFFFF7700), Color(0xFFFFD000))),
    EffectItem("breathe", "Respiración", "Atenuación gradual", listOf(AuraluxCyan, CardGlassBorder)),
    EffectItem("comet", "Cometa", "Ráfaga de luz", listOf(AuraluxCyan, AuraluxBlue, AuraluxPurple)),
    EffectItem("strobe", "Estroboscópico", "Flashes rápidos", listOf(Color.White, Color(0xFF334155), Color.White)),
    EffectItem("wave", "Onda", "Onda oscilante", listOf(AuraluxBlue, AuraluxPurple, AuraluxMagenta)),
    EffectItem("sparkle", "Chispas", "Destellos aleatorios", listOf(Color(0xFFFACC15), Color(0xFFEC4899), Color(0xFFA855F7)))
)

/**
 * Audio effects, shown under tab 1. Every id here starts with "audio_", and the tab initializer
 * relies on that prefix to open this tab when one of them is active. Each entry passes true as its
 * last argument, and cards read effect.isAudio for the equalizer icon and badge colors. Six
 * entries give three full rows.
 */
val AudioEffects = listOf(
    EffectItem("audio_vu_meter", "Ecualizador VU", "Barra de volumen", listOf(AuraluxPurple, AuraluxCyan), true),
    EffectItem("audio_bass_pulse", "Pulso de Bajos", "Flash al golpe de bombo", listOf(Color(0xFFFF0055), AuraluxPurple), true),
    EffectItem("audio_freq_organ", "Órgano de Color", "Frecuencias separadas", listOf(Color.Red, Color.Green, Color.Blue), true),
    EffectItem("audio_center_pulse", "Expansión Central", "Ondas desde el centro", listOf(AuraluxCyan, Color(0xFFFF0055)), true),
    EffectItem("audio_shockwave_ring", "Anillos de Pulso", "Ondas concéntricas", listOf(Color(0xFF00FFCC), AuraluxPurple), true),
    EffectItem("audio_treble_sparkle", "Chispas Agudas", "Destellos con agudos", listOf(Color(0xFFFACC15), AuraluxCyan), true)
)

/**
 * activeEffect is the id currently running, power gates card taps, and onOpenEffectSettings is
 * optional; when it is null, no gear buttons appear.
 */
@Composable
fun EffectsGrid(
    activeEffect: String,
    onEffectSelected: (String) -> Unit,
    power: Boolean,
    onOpenEffectSettings: ((String) -> Unit)? = null
) {
    // Keyed on activeEffect, so the tab is derived again every time the caller reports a new
    // active effect, and a manual tab switch lasts only until then. Example: "audio_bass_pulse"
    // gives 1, "fire" gives 0, and "audio_reactive" also gives 1 because it is checked explicitly.
    var selectedTab by remember(activeEffect) { 
        mutableStateOf(if (activeEffect.startsWith("audio_") || activeEffect == "audio_reactive") 1 else 0) 
    }
    // Only 0 and 1 are ever assigned, and anything other than 0 selects the audio list.
    val currentList = if (selectedTab == 0) IntegratedEffects else AudioEffects

    // Splits the list into pairs, one pair per row. An odd-length list would end with a
    // single-item chunk, which the spacer at the end of each row handles. Example: 8 built-in
    // items give 4 pairs, and 6 audio items give 3.
    val chunkedList = currentList.chunked(2)

    Column(modifier = Modifier.fillMaxWidth()) {
        // The header row puts the title at the left and the tab switcher at the right.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 12.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = "Efectos de Luz",
                color = TextMain,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )

            // The outer pill clips, fills and outlines with the same 20dp shape, and its 3dp inner
            // padding keeps the tab highlights inside the border.
            Row(
                modifier = Modifier
                    .clip(RoundedCornerShape(20.dp))
                    .background(CardGlass)
                    .border(1.dp, CardGlassBorder, RoundedCornerShape(20.dp))
                    .padding(3.dp)
            ) {
                // Tapping a tab changes only local state and never calls onEffectSelected, so the
                // user can browse the other list while the active effect stays unchanged.
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(16.dp))
                        .background(if (selectedTab == 0) AuraluxBlue else Color.Transparent)
                        .clickable { selectedTab = 0 }
                        .padding(horizontal = 10.dp, vertical = 5.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = "✨ Integrados",
                        color = if (selectedTab == 0) Color.White else TextMuted,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Bold
                    )
                }

                // The audio tab uses purple for its highlight, while the built-in tab uses blue.
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(16.dp))
                        .background(if (selectedTab == 1) AuraluxPurple else Color.Transparent)
                        .clickable { selectedTab = 1 }
                        .padding(horizontal = 10.dp, vertical = 5.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = "🎵 Micrófono",
                        color = if (selectedTab == 1) Color.White else TextMuted,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }

        Column(
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // Each chunk becomes one row, and the 10dp spacing of the enclosing Column separates
            // the rows.
            chunkedList.forEach { rowItems ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // A card counts as selected on an exact id match. "audio_reactive" is also
                    // treated as the VU meter, so that card lights up for either id.
                    rowItems.forEach { effect ->
                        val isSelected = (activeEffect == effect.id) || (activeEffect == "audio_reactive" && effect.id == "audio_vu_meter")
                        // The highlight colors follow the current tab rather than the effect.
                        // Because each list appears only under its own tab, built-in cards get
                        // cyan and audio cards get purple.
                        val activeColorHighlight = if (selectedTab == 1) AuraluxPurple else AuraluxCyan
                        // On the audio tab this is a translucent purple fill; the built-in tab
                        // reuses the border color as the background.
                        val activeBgHighlight = if (selectedTab == 1) Color(0x338B5CF6) else CardGlassBorder

                        // weight(1f) splits the row width equally between the cards, and the fixed
                        // 104dp height keeps name, description and strip aligned across cards.
                        // clip comes before background and clickable so that both the fill and the
                        // ripple follow the rounded shape. With power off, the card still shows
                        // its selected state but ignores taps.
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .height(104.dp)
                                .clip(RoundedCornerShape(18.dp))
                                .background(if (isSelected) activeBgHighlight else CardGlass)
                                .border(
                                    if (isSelected) 1.5.dp else 1.dp,
                                    if (isSelected) activeColorHighlight else CardGlassBorderMuted,
                                    RoundedCornerShape(18.dp)
                                )
                                .clickable(enabled = power) { onEffectSelected(effect.id) }
                                .padding(12.dp),
                            contentAlignment = Alignment.TopStart
                        ) {
                            // SpaceBetween pins the title row to the top and the gradient strip to
                            // the bottom, with the description between them.
                            Column(
                                modifier = Modifier.fillMaxSize(),
                                verticalArrangement = Arrangement.SpaceBetween
                            ) {
                                Row(
                                    modifier = Modifier.fillMaxWidth(),
                                    horizontalArrangement = Arrangement.SpaceBetween,
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    // weight(1f, fill = false) lets a long name shrink to leave
                                    // room for the right-hand slot without stretching short names;
                                    // together with maxLines = 1 it keeps the title on one line.
                                    Row(
                                        modifier = Modifier.weight(1f, fill = false),
                                        verticalAlignment = Alignment.CenterVertically
                                    ) {
                                        // The equalizer icon and its 4dp gap are added only for
                                        // items whose isAudio is set. Its tint turns purple when
                                        // the card is selected.
                                        if (effect.isAudio) {
                                            Icon(
                                                Icons.Default.GraphicEq,
                                                contentDescription = null,
                                                modifier = Modifier.size(16.dp),
                                                tint = if (isSelected) AuraluxPurple else AuraluxCyan
                                            )
                                            Spacer(Modifier.width(4.dp))
                                        }
                                        Text(
                                            text = effect.name,
                                            color = if (isSelected) Color.White else TextMain,
                                            fontSize = 13.sp,
                                            fontWeight = FontWeight.Bold,
                                            maxLines = 1
                                        )
                                    }

                                    // The gear takes precedence over the badge. A selected VU
                                    // meter, center pulse or shockwave card therefore shows the
                                    // gear instead of ACTIVO, and without a settings callback
                                    // those three cards fall back to the badge when selected.
                                    Row(
                                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                                        verticalAlignment = Alignment.CenterVertically
                                    ) {
                                        // Configuración Inline del Engranaje
                                        if ((effect.id == "audio_vu_meter" || effect.id == "audio_center_pulse" || effect.id == "audio_shockwave_ring") && onOpenEffectSettings != null) {
                                            // The gear has its own clickable inside the card's, so
                                            // a tap on it opens settings for this id instead of
                                            // selecting the effect. Unlike the card, this
                                            // clickable is not gated by power.
                                            Box(
                                                modifier = Modifier
                                                    .clip(RoundedCornerShape(6.dp))
                                                    .background(Color(0x33FFFFFF))
                                                    .clickable { onOpenEffectSettings(effect.id) }
                                                    .padding(horizontal = 6.dp, vertical = 2.dp),
                                                contentAlignment = Alignment.TopStart
                                            ) {
                                                Text("⚙️", fontSize = 10.sp)
                                            }
                                        } else if (isSelected) {
                                            // The badge is shown only for a selected card without
                                            // a gear. Its background is purple for audio items and
                                            // cyan otherwise.
                                            Box(
                                                modifier = Modifier
                                                    .clip(RoundedCornerShape(6.dp))
                                                    .background(if (effect.isAudio) AuraluxPurple else AuraluxCyan)
                                                    .padding(horizontal = 6.dp, vertical = 2.dp),
                                                contentAlignment = Alignment.TopStart
                                            ) {
                                                // Text color switches to keep contrast: white on the
                                                // purple badge, dark on the cyan one.
                                                Text(
                                                    text = "ACTIVO",
                                                    color = if (effect.isAudio) Color.White else BgObsidian,
                                                    fontSize = 8.sp,
                                                    fontWeight = FontWeight.Black
                                                )
                                            }
                                        }
                                    }
                                }
                                // The description stays on one line, is dimmed on unselected cards
                                // and is slightly translucent on the selected one.
                                Text(
                                    text = effect.desc,
                                    color = if (isSelected) TextMain.copy(alpha = 0.85f) else TextDim,
                                    fontSize = 11.sp,
                                    maxLines = 1
                                )
                                // A 4dp rounded strip previews the effect's colors. Every entry in
                                // both lists supplies at least two colors, which a horizontal
                                // gradient built from a color list needs.
                                Box(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .height(4.dp)
                                        .clip(CircleShape)
                                        .background(Brush.horizontalGradient(effect.gradientColors))
                                )
                            }
                        }
                    }
                    // A lone card in a row would otherwise take the full width through its weight.
                    // The weighted spacer gives it half the row, matching the cards above. Both
                    // lists currently have even lengths, so this applies only if an entry is added
                    // or removed.
                    if (rowItems.size == 1) {
                        Spacer(modifier = Modifier.weight(1f))
                    }
                }
            }
        }
    }
}
