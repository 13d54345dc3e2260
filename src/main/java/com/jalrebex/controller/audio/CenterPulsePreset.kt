package com.jalrebex.controller.audio

/**
 * Each value maps to a fixed toggle set in getPresetConfig.
 */
enum class CenterPulsePreset {
    PURE,     // 极简原教旨 (All off)
    STANDARD, // 标准增强 (Default configuration, everything enabled except color drift)
    MAXIMUM,  // 极致氛围 (Everything enabled including drift)
    CUSTOM    // 自定义
}
