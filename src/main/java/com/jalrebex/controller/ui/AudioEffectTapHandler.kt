/*
 * Acts as a String callback that turns a tapped audio effect id into a view-model call showing
 * that effect's configuration sheet.
 */
package com.jalrebex.controller.ui

import com.jalrebex.controller.viewmodel.audio.AudioEngineViewModel

/** 处理音频效果点击，打开对应的配置面板 */
internal class AudioEffectTapHandler(
    private val audioViewModel: AudioEngineViewModel
) : (String) -> Unit {
    override fun invoke(effectId: String) {
        // Ids that match none of the three branches fall through and do nothing.
        when (effectId) {
            "audio_shockwave_ring" -> audioViewModel.setShowShockwaveRingConfigSheet(true)
            "audio_center_pulse" -> audioViewModel.setShowCenterPulseConfigSheet(true)
            "audio_vu_meter" -> audioViewModel.setShowVuConfigSheet(true)
        }
    }
}
