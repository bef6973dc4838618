/*
 * Feed frames in order to onFrame; it keeps the silence count that getSilenceMS turns into
 * milliseconds, and reset sets it back to zero.
 */
package com.dralatro.aivad

import android.content.Context
import com.dralatro.aivad.config.VadCfg
import kotlin.math.sqrt

/**
 * 基于能量的语音活动检测：一帧的均方根不低于 Mode 的阈值即为有声，
 * 并累计自上一有声帧（或 reset）以来的静音采样数。
 */
class RbVad(context: Context, private val cfg: VadCfg) {
    private var silenceSamples = 0L

    fun reset() {
        silenceSamples = 0
    }

    fun onFrame(frame: ShortArray): Boolean {
        var sum = 0.0
        for (s in frame) {
            // Squares are summed as doubles, so 512 samples at the 16-bit limit (about 1.07e9
            // each) cannot overflow.
            sum += s.toDouble() * s
        }
        // An empty frame is never voiced and is never divided by; a 512-sample frame with RMS 499
        // is silent under NORMAL (500).
        val voiced = frame.isNotEmpty() && sqrt(sum / frame.size) >= cfg.mode.rmsThreshold
        // Silence grows by the frame's size: at 16 kHz, three silent 512-sample frames make 1536
        // samples, which getSilenceMS reports as 96 ms.
        silenceSamples = if (voiced) 0 else silenceSamples + frame.size
        return voiced
    }

    /**
     * 自上一有声帧以来的静音时长（毫秒）。
     */
    fun getSilenceMS(): Long = silenceSamples * 1000 / cfg.sampleRate.value
}
