/*
 * Value type with read-only properties for one preset's label, icon, RGB channels, brightness,
 * speed, effect and gradient; equality compares all of them.
 */
package com.jalrebex.controller.ui.components

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

data class ScenePreset(
    val id: String,
    val name: String,
    val subtitle: String,
    val icon: ImageVector,
    val r: Int,
    val g: Int,
    val b: Int,
    val brightness: Int,
    val speed: Int,
    val effect: String,
    val gradientColors: List<Color>
)
