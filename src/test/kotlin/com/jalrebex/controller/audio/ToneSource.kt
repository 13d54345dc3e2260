package com.jalrebex.controller.audio

import kotlin.math.PI
import kotlin.math.roundToInt
import kotlin.math.sin
import org.robolectric.shadows.ShadowAudioRecord

/** The microphone: a sine of [hz] at [amplitude] (of full scale), each read from phase 0. */
class ToneSource(private val hz: Double, private val amplitude: Double) : ShadowAudioRecord.AudioRecordSource {
    override fun readInShortArray(data: ShortArray, offset: Int, size: Int, isBlocking: Boolean): Int {
        for (n in 0 until size) data[offset + n] = (amplitude * 32767 * sin(2 * PI * hz * n / 44_100)).roundToInt().toShort()
        return size
    }
}
