/*
 * Immutable snapshot of power, red-green-blue color, brightness, speed, size and effect name, each
 * with a default value.
 */
package com.jalrebex.controller.model

data class LedState(
    val power: Boolean = true,
    val r: Int = 255,
    val g: Int = 0,
    val b: Int = 85,
    val brightness: Int = 80,
    val speed: Int = 60,
    val size: Int = 50,
    val effect: String = "solid"
)
