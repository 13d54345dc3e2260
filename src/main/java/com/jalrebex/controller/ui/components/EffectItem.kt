/*
 * Data record for one effect: id, name, description, gradient colours and audio flag.
 */
package com.jalrebex.controller.ui.components

import androidx.compose.ui.graphics.Color

data class EffectItem(
    val id: String, val name: String, val desc: String,
    val gradientColors: List<Color>, val isAudio: Boolean = false
)
