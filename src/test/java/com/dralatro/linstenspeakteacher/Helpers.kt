package com.dralatro.linstenspeakteacher

import android.os.Looper
import com.dralatro.linstenspeakteacher.activity.MainActivity
import com.dralatro.linstenspeakteacher.utils.AppSharedPreferencesHelper
import com.dralatro.linstenspeakteacher.view.MyWebView
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import kotlin.math.PI
import kotlin.math.sin

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Waits for background work (io threads, coroutines), running the main looper meanwhile. */
fun waitFor(done: () -> Boolean) {
    repeat(1000) {
        if (done()) return
        Thread.sleep(20)
        idle()
    }
    throw AssertionError("timed out")
}

/** MainActivity after the user term was agreed to on an earlier run. */
fun startMain(): MainActivity {
    AppSharedPreferencesHelper.saveString("agreed_user_term", "1")
    return Robolectric.buildActivity(MainActivity::class.java).setup().get()
}

val MainActivity.web: MyWebView get() = findViewById<MyWebView>(R.id.web)!!

/** The `android` object the page calls. */
val MyWebView.bridge get() = shadowOf(this).getJavascriptInterface("android") as MyWebView.InteractionInterface

/** The microphone: [tone] samples of a 440 Hz tone, then silence (16 kHz, 16-bit LE), in real time if asked. */
fun feedMicrophone(tone: Int = Int.MAX_VALUE, realTime: Boolean = false) {
    val source = object : ShadowAudioRecord.AudioRecordSource {
        var n = 0
        override fun readInByteArray(data: ByteArray, offset: Int, size: Int, blocking: Boolean): Int {
            if (realTime) Thread.sleep(size / 32L)
            for (i in offset until offset + size - 1 step 2) {
                val k = n++
                val s = if (k < tone) (8000 * sin(k * 2 * PI * 440 / 16000)).toInt() else 0
                data[i] = s.toByte()
                data[i + 1] = (s shr 8).toByte()
            }
            return size
        }
    }
    ShadowAudioRecord.setSourceProvider { source }
}
