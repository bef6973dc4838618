/*
 * Configuration for the energy detector. Each option is an enum with one entry, and the builder
 * starts from those entries, so build() with no setters gives 16 kHz, 512-sample frames and
 * NORMAL.
 */
package com.dralatro.aivad.config

/**
 * value is in Hz; RbVad divides sample counts by it to get milliseconds.
 */
enum class SampleRate(val value: Int) {
    SAMPLE_RATE_16K(16000)
}

/**
 * 每帧采样点数。
 */
enum class FrameSize(val value: Int) {
    /**
     * 512 samples at 16 kHz is 32 ms per frame.
     */
    FRAME_SIZE_512(512)
}

/**
 * rmsThreshold：一帧 16 位采样的均方根达到该值即算有声。
 */
enum class Mode(val rmsThreshold: Double) {
    NORMAL(500.0)
}

/**
 * The constructor is private, so instances come only from Builder.build().
 */
class VadCfg private constructor(
    val sampleRate: SampleRate,
    val frameSize: FrameSize,
    val mode: Mode
) {
    class Builder {
        private var sampleRate = SampleRate.SAMPLE_RATE_16K
        private var frameSize = FrameSize.FRAME_SIZE_512
        private var mode = Mode.NORMAL

        fun sampleRate(sampleRate: SampleRate) = apply { this.sampleRate = sampleRate }

        fun frameSize(frameSize: FrameSize) = apply { this.frameSize = frameSize }

        fun mode(mode: Mode) = apply { this.mode = mode }

        fun build() = VadCfg(sampleRate, frameSize, mode)
    }
}
