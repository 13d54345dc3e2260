package com.jalrebex.controller.audio

/**
 * 音频频段指标数据结构。
 * 负责封装从实时声音波形中提取出来的各频段音强。
 */
data class AudioMetrics(
    /** 低音强度 (0~255) */
    val bass: Int = 0,
    /** 中音强度 (0~255) */
    val mid: Int = 0,
    /** 高音强度 (0~255) */
    val treble: Int = 0,
    /** 综合音量强度 (0~255) */
    val volume: Int = 0,
    /** 是否捕捉到低音鼓节奏节拍 */
    val isBeat: Boolean = false
)
