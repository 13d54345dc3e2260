/*
 * Default LED settings: power on, a colour as RGB components, brightness, speed, size and the
 * rainbow effect.
 */
package com.jalrebex.controller.viewmodel.led

data class LedUiState(
    val power: Boolean = true,
    val r: Int = 255,
    val g: Int = 0,
    val b: Int = 85,
    val brightness: Int = 80,
    val speed: Int = 60,
    val size: Int = 50,
    val effect: String = "rainbow"
)
