package com.jalrebex.controller.audio.effects

import com.jalrebex.controller.audio.CenterPulseConfig
import com.jalrebex.controller.audio.ShockwaveRingConfig
import com.jalrebex.controller.audio.VuMeterConfig

/**
 * 音频灯效引擎：渲染上下文对象
 * 每帧渲染所需的参数：灯珠数量、基础色调、平滑音量、速度、各特效配置及颜色漂移相位。
 */
data class RenderContext(
    val ledCount: Int,
    val baseHue: Float,
    val smoothedVolume: Float,
    val activeCount: Int,
    val speed: Int,
    val vuConfig: VuMeterConfig = VuMeterConfig(),
    val centerPulseConfig: CenterPulseConfig = CenterPulseConfig(),
    val shockwaveRingConfig: ShockwaveRingConfig = ShockwaveRingConfig(),
    val colorDriftPhase: Float = 0f
)
