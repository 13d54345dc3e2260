/*
 * Shared palette of dark background and card colours, brand accents, text shades, and two gradient
 * brushes built from those accents.
 */
package com.jalrebex.controller.ui.theme

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

val BgObsidian = Color(0xFF040509)
val BgDarkSurface = Color(0xFF080B14)
/**
 * Alpha 0xEE leaves this card fill slightly see-through.
 */
val CardGlass = Color(0xEE0B0F1D)
/**
 * Same RGB as AuraluxCyan at alpha 0x33, giving a faint cyan edge.
 */
val CardGlassBorder = Color(0x3300F2FE)
val CardGlassBorderMuted = Color(0x26334155)

val AuraluxCyan = Color(0xFF00F2FE)
val AuraluxCyanLight = Color(0xFF80FAFF)
val AuraluxBlue = Color(0xFF3B82F6)
val AuraluxPurple = Color(0xFF8B5CF6)
val AuraluxPurpleDeep = Color(0xFF7C3AED)
val AuraluxMagenta = Color(0xFFD946EF)

val AccentGreen = Color(0xFF10B981)
val AccentAmber = Color(0xFFF59E0B)
val CyberRed = Color(0xFFFF2A6D)

val TextMain = Color(0xFFF8FAFC)
val TextMuted = Color(0xFF94A3B8)
val TextDim = Color(0xFF64748B)

val AuraluxBrandGradient = Brush.horizontalGradient(
    listOf(AuraluxCyan, AuraluxBlue, AuraluxPurple),
)

/**
 * Repeating AuraluxCyan last closes the sweep, so the colours meet without a seam.
 */
val AuraluxVortexGradient = Brush.sweepGradient(
    listOf(AuraluxCyan, AuraluxBlue, AuraluxPurple, AuraluxMagenta, AuraluxCyan),
)

// Aliases of the colors above
val BgDark = BgObsidian
val CardDark = CardGlass
val CardBorder = CardGlassBorderMuted
val AccentBlue = AuraluxBlue
val AccentPurple = AuraluxPurple
