package com.jalrebex.controller.ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable

/**
 * JalreBexTheme always applies this dark scheme, whatever the system setting; roles not listed keep
 * darkColorScheme defaults.
 */
private val AuraluxColorScheme = darkColorScheme(
    primary = AuraluxCyan,
    onPrimary = BgObsidian,
    secondary = AuraluxPurple,
    onSecondary = TextMain,
    tertiary = AccentGreen,
    background = BgObsidian,
    onBackground = TextMain,
    surface = CardGlass,
    onSurface = TextMain
)

@Composable
fun JalreBexTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = AuraluxColorScheme,
        content = content
    )
}
