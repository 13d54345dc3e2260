/*
 * Per-frame contract: each effect writes three bytes per LED into pixelBuffer.
 */
package com.jalrebex.controller.audio.effects

import com.jalrebex.controller.audio.AudioMetrics

internal interface AudioEffectRenderer {
    fun render(metrics: AudioMetrics, context: RenderContext, pixelBuffer: ByteArray)
}
