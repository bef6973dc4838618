/*
 * Provides stateless helpers for the voice-review module: a microphone probe, a file-extension to
 * MIME mapping, a device serial lookup, a letter-to-index conversion and string checks used to
 * filter text. The probe opens an AudioRecord at SAMPLE_RATE in mono 16-bit PCM, starts it, reads
 * its recording state, then stops and releases it. No helper keeps state between calls.
 */
package com.dralatro.rbvoicereview.util

import android.annotation.SuppressLint
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.os.Build
import java.util.Locale

object Util {
    private const val SAMPLE_RATE = 16000

    /**
     * 试开一次麦克风（16 kHz 单声道 16 位），能进入录音状态即为可用。
     */
    @SuppressLint("MissingPermission")
    fun isAudioRecordAvailable(): Boolean {
        // If construction throws, the method returns false at once, before the try/finally, so
        // release only ever runs on a record that was actually built.
        val record = try {
            AudioRecord(
                MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)
            )
        } catch (e: Exception) {
            return false
        }
        try {
            // An AudioRecord can be built without throwing and still fail to get the device; its
            // state then is not STATE_INITIALIZED. Returning here still runs the finally block, so
            // the record is released.
            if (record.state != AudioRecord.STATE_INITIALIZED) return false
            record.startRecording()
            // The state is read before stop(), because after stop() it no longer reports
            // RECORDSTATE_RECORDING.
            val available = record.recordingState == AudioRecord.RECORDSTATE_RECORDING
            record.stop()
            return available
        } catch (e: Exception) {
            return false
        } finally {
            // Runs on every exit after construction: the early return, the normal return and both
            // exception paths.
            record.release()
        }
    }

    fun getMimeType(path: String): String {
        // With no dot, substringAfterLast returns the whole path, so "voice" falls to
        // octet-stream. "a.MP3" lowercases to "mp3" and gives audio/mpeg.
        return when (path.substringAfterLast('.').lowercase(Locale.ROOT)) {
            "mp3" -> "audio/mpeg"
            "wav" -> "audio/wav"
            else -> "application/octet-stream"
        }
    }

    /**
     * 设备序列号（Android 8 起无权限时为 "unknown"）。
     */
    @Suppress("DEPRECATION")
    fun getSn(): String = Build.SERIAL

    /**
     * 选项字母转下标："A" → 0，"b" → 1；空串为 -1。
     */
    fun letterToPosition(letter: String): Int {
        // Only the first non-blank character counts, measured from 'A' after uppercasing: "  cd"
        // gives 'C' - 'A' = 2. A blank string has no first character, so the elvis gives -1.
        return letter.trim().uppercase(Locale.ROOT).firstOrNull()?.minus('A') ?: -1
    }

    fun isEmpty(str: String?): Boolean = str.isNullOrEmpty()

    fun isNotEmpty(str: String?): Boolean = !isEmpty(str)

    /**
     * 纯数字（可含小数点或千位逗号），如 "2024"、"3.5"、"1,000"。
     */
    fun isDigit(str: String): Boolean = str.matches(Regex("\\d+([.,]\\d+)*"))

    /**
     * 含符号字符（数学、货币等符号及 @#%&*_/\|[]{}），这类片段不计入单词统计。
     */
    fun containsSpecialSymbols(str: String): Boolean = Regex("[\\p{S}@#%&*_/\\\\|\\[\\]{}]").containsMatchIn(str)
}
