/*
 * Pairs a named colour with separate integer red, green and blue values.
 */
package com.jalrebex.controller.ui.components

import androidx.compose.ui.graphics.Color

data class ColorPreset(val name: String, val color: Color, val r: Int, val g: Int, val b: Int)
