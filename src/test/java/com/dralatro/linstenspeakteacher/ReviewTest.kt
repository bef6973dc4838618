package com.dralatro.linstenspeakteacher

import android.Manifest
import android.os.Looper
import com.dralatro.linstenspeakteacher.activity.MainActivity
import com.dralatro.linstenspeakteacher.utils.AppSharedPreferencesHelper
import com.dralatro.linstenspeakteacher.view.MyWebView
import com.dralatro.rbvoicereview.RBSingEngine
import com.dralatro.standin.StandInServer
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import kotlin.math.sin

class ReviewTest : AppTest() {
    private lateinit var web: MyWebView
    private lateinit var bridge: MyWebView.InteractionInterface

    @Before
    fun openPage() {
        AppSharedPreferencesHelper.saveString("agreed_user_term", "1")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        var n = 0L
        // A 440 Hz tone, 16-bit little-endian samples, delivered in real time.
        ShadowAudioRecord.setSourceProvider {
            object : ShadowAudioRecord.AudioRecordSource {
                override fun readInByteArray(data: ByteArray, offset: Int, size: Int, blocking: Boolean): Int {
                    Thread.sleep(size / 32L)
                    for (i in 0 until size / 2) {
                        val s = (8000 * sin(2 * Math.PI * 440 * n++ / 16000)).toInt()
                        data[offset + 2 * i] = s.toByte()
                        data[offset + 2 * i + 1] = (s shr 8).toByte()
                    }
                    return size
                }
            }
        }
        web = Robolectric.buildActivity(MainActivity::class.java).setup().get().findViewById<MyWebView>(R.id.web)!!
        bridge = shadowOf(web).getJavascriptInterface("android") as MyWebView.InteractionInterface
    }

    private fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** Starts, records 0.3 s, stops, and returns the task the page got. */
    private fun review(start: () -> String?, whileRecording: () -> Unit = {}): JsonObject {
        val id = start()!!
        await { RBSingEngine.getInstance(web.context).isRecording() }
        whileRecording()
        Thread.sleep(300)
        bridge.stopRecord(id)
        await { shadowOf(web).lastEvaluatedJavascript?.contains(id) == true }
        val js = shadowOf(web).lastEvaluatedJavascript
        assertTrue(js.startsWith("javascript:getRecordResult("))
        val task = JsonParser.parseString(js.removePrefix("javascript:getRecordResult(").removeSuffix(")")).asJsonObject
        assertEquals(id, task["id"].asString)
        return task
    }

    @Test
    fun recordingIsScoredUploadedAndReachesThePage() {
        val task = review({ bridge.startRecord("Good morning") }) {
            assertNull(bridge.startRecord("again"))
        }
        assertEquals(4, task["status"].asInt)
        val words = task["result"].asJsonObject["result"].asJsonObject["details"].asJsonArray
        assertEquals(listOf("Good", "morning"), words.map { it.asJsonObject["char"].asString })
        assertTrue(words.all { it.asJsonObject["score"].asInt in 40..100 })
        assertTrue(StandInServer.uploads.containsKey(task["audioUrl"].asString.substringAfter("/files/")))

        val word = review({ bridge.startRecordWord("apple") })
        assertEquals(4, word["status"].asInt)
        assertEquals("apple", word["result"].asJsonObject["result"].asJsonObject["details"].asJsonArray[0].asJsonObject["char"].asString)
        assertNull(bridge.startRecord(""))
    }

    @Test
    fun failedUploadReachesThePage() {
        val server = StandInServer::class.java.getDeclaredField("server").apply { isAccessible = true }.get(null) as HttpServer
        server.createContext("/api/v1/file_upload") { it.sendResponseHeaders(500, -1); it.close() }
        try {
            val task = review({ bridge.startRecord("Good morning") })
            assertEquals(6, task["status"].asInt)
            assertEquals("上传语音文件失败！", task["msg"].asString)
        } finally {
            server.removeContext("/api/v1/file_upload")
        }
    }
}
