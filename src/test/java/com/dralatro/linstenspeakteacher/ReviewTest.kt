/*
 * Records speech through the page bridge while the microphone is fed a 440 Hz tone in real time.
 * It then checks the task JSON that RBSingEngine's result delivers to the page as
 * javascript:getRecordResult(...). The review helper starts a recording, waits until the engine is
 * recording, lets it run 0.3 s, stops it by id and parses the last evaluated script that mentions
 * that id. The tests cover sentence and word scoring, refused starts, a stored upload, and an
 * upload failure forced on StandInServer.
 */
package com.dralatro.linstenspeakteacher

import android.Manifest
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class ReviewTest : AppTest() {
    private lateinit var web: MyWebView
    private lateinit var bridge: MyWebView.InteractionInterface

    @Before
    fun openPage() {
        // The permission and the fake microphone are set before the activity starts. realTime
        // makes each read sleep size/32 ms, which is 32 bytes per ms, or 16 kHz of 2-byte samples.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // A 440 Hz tone delivered in real time.
        feedMicrophone(realTime = true)
        web = startMain().web
        bridge = web.bridge
    }

    /** Starts, records 0.3 s, stops, and returns the task the page got. */
    private fun review(start: () -> String?, whileRecording: () -> Unit = {}): JsonObject {
        val id = start()!!
        // The hook and the 0.3 s sleep count only from the moment the engine is really recording.
        waitFor { RBSingEngine.getInstance(web.context).isRecording() }
        whileRecording()
        Thread.sleep(300)
        bridge.stopRecord(id)
        // Other scripts may be evaluated in the meantime, so the wait is for one that carries this
        // recording's id.
        waitFor { shadowOf(web).lastEvaluatedJavascript?.contains(id) == true }
        val js = shadowOf(web).lastEvaluatedJavascript
        assertTrue(js.startsWith("javascript:getRecordResult("))
        val task = JsonParser.parseString(js.removePrefix("javascript:getRecordResult(").removeSuffix(")")).asJsonObject
        assertEquals(id, task["id"].asString)
        return task
    }

    @Test
    fun recordingIsScoredUploadedAndReachesThePage() {
        val task = review({ bridge.startRecord("Good morning") }) {
            // A second start while a recording is running is refused with null.
            assertNull(bridge.startRecord("again"))
        }
        // Status 4 comes with per-word details whose chars are the words of the prompt.
        assertEquals(4, task["status"].asInt)
        val words = task["result"].asJsonObject["result"].asJsonObject["details"].asJsonArray
        assertEquals(listOf("Good", "morning"), words.map { it.asJsonObject["char"].asString })
        assertTrue(words.all { it.asJsonObject["score"].asInt in 40..100 })
        // The part of audioUrl after "/files/" must be a key the server stored for the upload.
        assertTrue(StandInServer.uploads.containsKey(task["audioUrl"].asString.substringAfter("/files/")))

        val word = review({ bridge.startRecordWord("apple") })
        assertEquals(4, word["status"].asInt)
        assertEquals("apple", word["result"].asJsonObject["result"].asJsonObject["details"].asJsonArray[0].asJsonObject["char"].asString)
        // Empty text is refused with null.
        assertNull(bridge.startRecord(""))
    }

    @Test
    fun failedUploadReachesThePage() {
        // The private static server field is read by reflection. The context added for the upload
        // path, being a longer prefix than the server's other contexts, takes over that path and
        // answers 500.
        val server = StandInServer::class.java.getDeclaredField("server").apply { isAccessible = true }.get(null) as HttpServer
        server.createContext("/api/v1/file_upload") { it.sendResponseHeaders(500, -1); it.close() }
        try {
            val task = review({ bridge.startRecord("Good morning") })
            // A failed upload still reaches the page, with status 6 and this message.
            assertEquals(6, task["status"].asInt)
            assertEquals("上传语音文件失败！", task["msg"].asString)
        } finally {
            // The context is removed so that other tests get the normal upload handling.
            server.removeContext("/api/v1/file_upload")
        }
    }
}
