/*
 * Singleton wrapper around one MediaPlayer. play prepares and starts a file synchronously unless a
 * player is already active, playWithInterrupt releases the current player first, and completion
 * releases the player before calling back. All three methods lock the same instance, so player is
 * never read while another thread changes it.
 */
package com.dralatro.rbvoicereview

import android.media.MediaPlayer

/**
 * 播放录音文件（MediaPlayer），播完回调 onComplete；同一时间只播一个。
 */
class StreamAudioPlayer private constructor() {
    private var player: MediaPlayer? = null

    /**
     * 已在播放时不做任何事。
     */
    @Synchronized
    fun play(path: String?, onComplete: () -> Unit) {
        if (player != null) return
        val mp = MediaPlayer()
        try {
            mp.setDataSource(path)
            mp.setOnCompletionListener {
                // Released before onComplete runs, so the callback can call play for the next
                // file.
                stopPlay()
                onComplete()
            }
            // prepare() is synchronous, so play blocks its caller until the source is ready.
            mp.prepare()
            mp.start()
        } catch (e: Exception) {
            // Released before rethrowing, so a bad path leaves no player held and player stays
            // null.
            mp.release()
            throw e
        }
        player = mp
    }

    /**
     * 先停掉正在播放的，再播放 path。
     */
    @Synchronized
    fun playWithInterrupt(path: String?, onComplete: () -> Unit) {
        stopPlay()
        play(path, onComplete)
    }

    @Synchronized
    fun stopPlay() {
        player?.release()
        player = null
    }

    companion object {
        /**
         * Created eagerly when the class loads; every caller shares this instance.
         */
        private val instance = StreamAudioPlayer()

        @JvmStatic
        fun getInstance(): StreamAudioPlayer = instance
    }
}
