package com.dralatro.linstenspeakteacher.beans

import java.util.concurrent.ConcurrentSkipListMap

/**
 * Base64 chunks of one exported file, joined in index order.
 */
class FileDataCache(val id: Long) {
    private val chunks = ConcurrentSkipListMap<Int, String>()

    fun write(index: Int, base64: String) {
        chunks[index] = base64
    }

    fun complete(): String = chunks.values.joinToString("")
}
