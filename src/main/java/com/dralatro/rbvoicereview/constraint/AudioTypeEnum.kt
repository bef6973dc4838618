/*
 * Audio formats, each paired with its lowercase extension string in value.
 */
package com.dralatro.rbvoicereview.constraint

enum class AudioTypeEnum(val value: String) {
    WAV("wav"),
    PCM("pcm"),
    MP3("mp3")
}
