/*
 * Captures microphone audio on a background thread, turns each buffer into a volume and three
 * frequency-band strengths, and can also render an LED frame from them. start() launches a thread
 * that reads PCM samples and passes each read through processAudioFrame, then to the metrics
 * callback. If a pixel callback exists, renderPixels also fills the shared pixelBuffer through the
 * renderer chosen by currentAudioEffect and hands that array on. Settings are volatile fields
 * written from other threads and read on every frame, while smoothedVolume and colorDriftPhase
 * carry state from one frame to the next.
 */
package com.jalrebex.controller.audio

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.util.Log

import com.jalrebex.controller.audio.effects.AudioColorUtils
import com.jalrebex.controller.audio.effects.AudioEffectRenderer
import com.jalrebex.controller.audio.effects.BassPulseRenderer
import com.jalrebex.controller.audio.effects.CenterPulseRenderer
import com.jalrebex.controller.audio.effects.FreqOrganRenderer
import com.jalrebex.controller.audio.effects.RenderContext
import com.jalrebex.controller.audio.effects.ShockwaveRingRenderer
import com.jalrebex.controller.audio.effects.TrebleSparkleRenderer
import com.jalrebex.controller.audio.effects.VuMeterRenderer

import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

class AudioProcessor(
    private val ledCount: Int = 70,
    private val onPixelFrameGenerated: ((ByteArray) -> Unit)? = null,
    private val onMetricsCalculated: ((AudioMetrics) -> Unit)? = null
) {
    /**
     * Metrics-only variant with 70 LEDs and no pixel output, so renderPixels is never reached.
     */
    constructor(onMetricsCalculated: (AudioMetrics) -> Unit) : this(70, null, onMetricsCalculated)

    private val sampleRate = 44100
    private val channelConfig = AudioFormat.CHANNEL_IN_MONO
    private val audioFormat = AudioFormat.ENCODING_PCM_16BIT

    private val minBufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat)
    /**
     * Holds at least 2048 even if getMinBufferSize returns a negative error code, and the same
     * number is used as both the AudioRecord buffer size and the ShortArray length.
     */
    private val bufferSize = maxOf(minBufferSize, 2048)

    private var isRecording = false
    private var recordingThread: Thread? = null

    @Volatile var sensitivity: Int = 50
    @Volatile var speed: Int = 60

    @Volatile var baseR: Int = 255
    @Volatile var baseG: Int = 0
    @Volatile var baseB: Int = 85

    @Volatile var currentAudioEffect: String = "audio_vu_meter"
    @Volatile var vuConfig: VuMeterConfig = VuMeterConfig()
    @Volatile var centerPulseConfig: CenterPulseConfig = CenterPulseConfig()
    @Volatile var shockwaveRingConfig: ShockwaveRingConfig = ShockwaveRingConfig()

    private var smoothedVolume: Float = 0f

    private var colorDriftPhase: Float = 0f


    /**
     * Three bytes per LED, reused on every frame and passed to the callback itself, so its
     * contents are overwritten on the next frame.
     */
    private val pixelBuffer = ByteArray(ledCount * 3)

    /**
     * 音频特效渲染器映射表。
     */
    private val renderers: Map<String, AudioEffectRenderer> = mapOf(
        "audio_vu_meter" to VuMeterRenderer(),
        "audio_bass_pulse" to BassPulseRenderer(),
        "audio_freq_organ" to FreqOrganRenderer(),
        "audio_center_pulse" to CenterPulseRenderer(),
        "audio_shockwave_ring" to ShockwaveRingRenderer(),
        "audio_treble_sparkle" to TrebleSparkleRenderer()
    )



    fun updateParams(sensitivity: Int, speed: Int, r: Int, g: Int, b: Int, effectId: String = "audio_vu_meter") {
        // Compares against the stored colour before it is overwritten, so the drift phase restarts
        // only when the colour actually changes.
        if (baseR != r || baseG != g || baseB != b) {
            colorDriftPhase = 0f
        }
        this.sensitivity = sensitivity.coerceIn(0, 100)
        this.speed = speed.coerceIn(1, 100)
        this.baseR = r.coerceIn(0, 255)
        this.baseG = g.coerceIn(0, 255)
        this.baseB = b.coerceIn(0, 255)
        // "audio_reactive" is treated as an alias for the VU meter effect.
        this.currentAudioEffect = if (effectId == "audio_reactive") "audio_vu_meter" else effectId
    }

    fun updateVuConfig(config: VuMeterConfig) {
        this.vuConfig = config
    }

    fun updateCenterPulseConfig(config: CenterPulseConfig) {
        this.centerPulseConfig = config
    }

    fun updateShockwaveRingConfig(config: ShockwaveRingConfig) {
        this.shockwaveRingConfig = config
    }


    fun start() {
        // A second call while the flag is set does nothing.
        if (isRecording) return
        isRecording = true
        recordingThread = Thread {
            var audioRecord: AudioRecord? = null
            try {
                @Suppress("MissingPermission")
                audioRecord = AudioRecord(
                    MediaRecorder.AudioSource.MIC,
                    sampleRate,
                    channelConfig,
                    audioFormat,
                    bufferSize
                )

                // Clearing the flag here lets a later start() try again, and the finally block
                // still releases the recorder.
                if (audioRecord.state != AudioRecord.STATE_INITIALIZED) {
                    Log.e("AudioProcessor", "AudioRecord initialization failed.")
                    isRecording = false
                    return@Thread
                }

                audioRecord.startRecording()
                val audioData = ShortArray(bufferSize)

                // Ends when stop() clears the flag. An interrupt during sleep throws, is logged
                // below, and the finally block then stops and releases the recorder.
                while (isRecording) {
                    val readSize = audioRecord.read(audioData, 0, audioData.size)
                    if (readSize > 0) {
                        val metrics = processAudioFrame(audioData, readSize)
                        onMetricsCalculated?.invoke(metrics)
                        
                        if (onPixelFrameGenerated != null) {
                            renderPixels(metrics)
                            // The receiver gets the live pixelBuffer rather than a copy made here.
                            onPixelFrameGenerated.invoke(pixelBuffer)
                        }
                    }
                    // 限制计算频度（约 90Hz）
                    Thread.sleep(11)
                }
            } catch (e: Exception) {
                Log.e("AudioProcessor", "Error in audio recording loop", e)
            } finally {
                try {
                    audioRecord?.stop()
                    audioRecord?.release()
                } catch (_: Exception) {}
            }
        }.apply {
            name = "AudioRecordThread"
            start()
        }
    }

    fun stop() {
        isRecording = false
        recordingThread?.interrupt()
        recordingThread = null
    }

    private fun renderPixels(metrics: AudioMetrics) {
        val vol = metrics.volume / 255f
        
        // 仅在启用色彩漂移时更新色彩相位，避免静默漂移
        val enableColorDrift = when (currentAudioEffect) {
            "audio_vu_meter" -> vuConfig.enableColorDrift
            "audio_center_pulse" -> centerPulseConfig.enableColorDrift
            "audio_shockwave_ring" -> shockwaveRingConfig.enableColorDrift
            else -> false
        }
        if (enableColorDrift) {
            // Phase advances in degrees per frame and wraps at 360; at speed 60 that is 0.35 +
            // 0.27 = 0.62 per frame.
            val drift = 0.35f + (speed / 100f) * 0.45f
            colorDriftPhase = (colorDriftPhase + drift) % 360f
        }

        // 反向恒速平滑衰减引擎
        val frameDecay = 0.90f - (speed / 100f) * 0.42f
        if (vol > smoothedVolume) {
            smoothedVolume = vol
        } else {
            smoothedVolume = (smoothedVolume * frameDecay).coerceAtLeast(vol)
        }

        // For example, a smoothed volume of 0.5 on 70 LEDs lights 35.
        val targetBars = (smoothedVolume * ledCount).toInt().coerceIn(0, ledCount)

        // 将基准 RGB 转换为色相（用于色相漂移支持）
        val baseHue = AudioColorUtils.rgbToHue(baseR, baseG, baseB)

        // 构建渲染上下文
        val context = RenderContext(
            ledCount = ledCount,
            baseHue = baseHue,
            smoothedVolume = smoothedVolume,
            activeCount = targetBars,
            speed = speed,
            vuConfig = vuConfig,
            centerPulseConfig = centerPulseConfig,
            shockwaveRingConfig = shockwaveRingConfig,
            colorDriftPhase = colorDriftPhase
        )

        // 策略分发渲染。若特效不存在则回退到默认律动
        val renderer = renderers[currentAudioEffect] ?: renderers["audio_vu_meter"]!!
        renderer.render(metrics, context, pixelBuffer)
    }

    /**
     * 离散傅里叶变换 (DFT) 实现。
     * 计算一帧音频样本的音量（RMS），并使用离散傅里叶变换提取各频段的频率强度。
     */
    private fun processAudioFrame(buffer: ShortArray, size: Int): AudioMetrics {
        var sum = 0.0
        var bass = 0.0
        var mid = 0.0
        var treble = 0.0

        val fftSize = 512
        // Only the first 512 samples at most go into the DFT, while RMS below uses every sample
        // read.
        val N = minOf(size, fftSize)

        // 1. 计算时域 RMS
        for (i in 0 until size) {
            // Scales signed 16-bit samples into -1.0 up to just under 1.0.
            val sample = buffer[i] / 32768.0
            sum += sample * sample
        }
        // Size is always positive here because the caller only calls with readSize > 0.
        val rms = sqrt(sum / size).toFloat()
        
        // 2. 应用噪声门（Noise Gate），过滤环境低频底噪。根据灵敏度反向平滑放大阈值
        val threshold = (0.06f - (sensitivity / 100f) * 0.05f).coerceAtLeast(0.008f)
        val gain = 0.3f + (sensitivity / 50f) * 1.0f
        
        val filteredRms = if (rms < threshold) {
            0f
        } else {
            rms * gain
        }
        // The gate only zeroes volume, and the band values below are scaled by gain whether or not
        // the gate closed. For example, a filtered RMS of 0.1 gives 4 × 0.1 × 255 = 102.
        val volumeInt = (4f * filteredRms * 255f).coerceIn(0f, 255f).toInt()
        
        // 3. 执行 DFT 频率分选
        for (k in 1 until N / 2) {
            val freq = k.toDouble() * sampleRate / N
            var real = 0.0
            var imag = 0.0
            
            // 完整 DFT 核
            for (n in 0 until N) {
                val angle = 2.0 * Math.PI * k * n / N
                val sample = buffer[n] / 32768.0
                real += sample * cos(angle)
                imag -= sample * sin(angle)
            }
            // Dividing by N keeps a bin's magnitude independent of the frame length.
            val magnitude = sqrt(real * real + imag * imag) / N
            
            // With N = 512, bins 1–2 land in bass, bins 3–46 in mid and bins 47–185 in treble,
            // while higher bins are ignored. A frequency exactly on a shared edge goes to the
            // lower band because that branch is tested first.
            if (freq in 20.0..250.0) {
                bass += magnitude
            } else if (freq in 250.0..4000.0) {
                mid += magnitude
            } else if (freq in 4000.0..16000.0) {
                treble += magnitude
            }
        }
        
        // Each band has its own scale factor, and the results are clamped to 0–255.
        val bassInt = (bass * 18.0 * 255.0 * gain).coerceIn(0.0, 255.0).toInt()
        val midInt = (mid * 22.0 * 255.0 * gain).coerceIn(0.0, 255.0).toInt()
        val trebleInt = (treble * 40.0 * 255.0 * gain).coerceIn(0.0, 255.0).toInt()
        // A beat is any frame whose scaled bass exceeds 160, and no timing between beats is kept.
        val isBeat = bassInt > 160
        
        return AudioMetrics(
            bass = bassInt,
            mid = midInt,
            treble = trebleInt,
            volume = volumeInt,
            isBeat = isBeat
        )
    }
}
