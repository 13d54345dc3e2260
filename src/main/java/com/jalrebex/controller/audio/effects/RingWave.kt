package com.jalrebex.controller.audio.effects

/**
 * Mutable so the renderer can advance radius and alpha in place every frame.
 */
internal data class RingWave(
    var radius: Float,
    var velocity: Float,
    var alpha: Float,
    var direction: Float = 1f, // 1.0 is outward, -1.0 is inward (rebound)
    var isBounceWave: Boolean = false,
    val hue: Float // Store hue to ensure consistent color on rebound
)
