package com.dralatro.rbvoicereview

import android.Manifest
import android.os.Looper
import com.dralatro.aivad.RbVad
import com.dralatro.aivad.config.VadCfg
import com.dralatro.linstenspeakteacher.AppTest
import com.dralatro.linstenspeakteacher.feedMicrophone
import com.dralatro.linstenspeakteacher.waitFor
import com.dralatro.rbvoicereview.bean.BaseReviewResult
import com.dralatro.rbvoicereview.bean.ReviewResultBody
import com.dralatro.rbvoicereview.constraint.RBErrorCode
import com.dralatro.rbvoicereview.constraint.RBReviewType
import com.dralatro.rbvoicereview.constraint.ResultBody
import com.dralatro.rbvoicereview.util.SingEngineJsonUtil
import com.dralatro.standin.StandInServer
import com.google.gson.Gson
import java.io.File
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

class ReviewEngineTest : AppTest() {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use asks RBVoiceReviewUtil.getInstance afresh.
     */
    private val util get() = RBVoiceReviewUtil.getInstance(app)

    /** Both listeners' calls, in order: "begin", "stop <cancel>", "front", "back", "end <code>", "played". */
    private class Calls : RBSingEngine.ResultListener, RBVoiceReviewUtil.MyResultListener {
        // Copy-on-write lists let engine threads append while the test thread reads and clears
        // them.
        val events = CopyOnWriteArrayList<String>()
        val results = CopyOnWriteArrayList<JSONObject>()
        val ends = CopyOnWriteArrayList<ResultBody>()
        override fun onReady() {}
        override fun onBegin() { events += "begin" }
        // Both begin callbacks log the same word, so the event lists from either listener compare
        // equal.
        override fun onRecordBegin() { events += "begin" }
        override fun onRecordingBuffer(bytes: ByteArray, size: Int) {}
        override fun onUpdateVolume(volume: Int) {}
        override fun onFrontVadTimeOut() { events += "front" }
        override fun onBackVadTimeOut() { events += "back" }
        override fun onRecordStop(isCancel: Boolean) { events += "stop $isCancel" }
        override fun onRecordLengthOut() {}
        override fun onResult(result: JSONObject) { results += result }
        override fun onEnd(resultBody: ResultBody) { ends += resultBody; events += "end ${resultBody.code}" }
        override fun onPlayCompeleted() { events += "played" }
    }

    @Test
    fun otherReviewsScoreOnTheirEndpointsStopOnSilenceAndPlayBack() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val engine = RBSingEngine.getInstance(app)
        val calls = Calls()
        util.setOnResultListener(calls)
        // With VAD on, a 1000 ms front limit and a 300 ms back limit, the silence after the tone
        // ends each recording without a stop call.
        engine.setOpenVad(true, "vad")
        engine.setFrontVadTime(1000)
        engine.setBackVadTime(300)
        try {
            val text = "Good morning. How are you?"
            val lm = JSONArray().put(JSONObject().put("text", "I like apples"))
            val key = JSONArray().put(JSONObject().put("text", "apples"))
            val unKey = JSONArray().put(JSONObject().put("text", "pears"))
            // Expected configs mirror what the server stores: short requests plus fdetails 1, and
            // long requests with coreType removed.
            fun short(type: RBReviewType) = util.getShortReviewRequest(type.type, text, 100f)!!.put("fdetails", 1)
            fun long(type: RBReviewType, un: JSONArray?) = util.getLongReviewRequest(type.type, lm, key, 100f, un)!!.apply { remove("coreType") }
            // Each entry holds the key the server files its last config under, the call that
            // starts the review, and the config expected there.
            val reviews = listOf(
                Triple("paragraph", { util.startParagraphReview(text, 100) }, short(RBReviewType.Paragraph)),
                Triple("phonetic", { util.startPhoneticReview(text, 100) }, short(RBReviewType.Phonetic)),
                Triple("qa", { util.startQAReview(lm, key, 100f, unKey) }, long(RBReviewType.QuestionsAndAnswers, unKey)),
                Triple("essay", { util.startEssayReview(lm, key, 100f) }, long(RBReviewType.Essay, null)),
                Triple("retell", { util.startRetellReview(lm, key, 100f) }, long(RBReviewType.StoryRetell, null)),
                Triple("choice", { util.startSingleChoiceReview("B", listOf("a pear", "an apple"), 100f) },
                    util.getSingleChoiceStartJson("B", listOf("a pear", "an apple"), 100f)!!))
            for ((type, start, cfg) in reviews) {
                calls.events.clear()
                calls.results.clear()
                calls.ends.clear()
                // Removes the previous config so the assert cannot pass on an earlier run's value.
                StandInServer.lastCfg.remove(type)
                feedMicrophone(8 * 512)
                start()
                // Nobody stops the recording: the silence after the tone does.
                waitFor { calls.results.isNotEmpty() || calls.ends.isNotEmpty() }
                // "stop false" means the VAD ended the recording rather than a cancel.
                assertEquals(listOf("begin", "stop false"), calls.events)
                assertEquals(cfg.toString(), StandInServer.lastCfg[type])
                val result = calls.results.last().getJSONObject("result")
                assertTrue(result.getInt("overall") > 0 && result.getJSONArray("details").length() > 0)
            }
            val path = util.getLastRecordPath()
            assertTrue(File(path).length() > 0)
            // Registers the recording as 400 ms of media with no prepare delay; idling one second
            // lets playback complete and fire "played".
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), ShadowMediaPlayer.MediaInfo(400, 0))
            util.playRecord(path)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            assertEquals("played", calls.events.last())
        } finally {
            // Puts the engine's VAD back to off with 2000 ms limits, since the getInstance engine
            // is used beyond this test.
            engine.setOpenVad(false, "")
            engine.setFrontVadTime(2000)
            engine.setBackVadTime(2000)
            util.removeListener()
        }
    }

    @Test
    fun engineEndPaths() {
        // A fresh engine, so this test's VAD settings do not touch the getInstance one.
        val engine = RBSingEngine.newInstance(app)
        val calls = Calls()
        engine.setListener(calls)
        val cfg = JSONObject().put("refText", "apple")
        engine.setStartCfg(RBReviewType.Word, cfg)
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO)
        engine.start()
        // With the permission denied, start ends at once with NO_RECORD_AUTHORITY and no "begin".
        assertEquals(listOf("end ${RBErrorCode.NO_RECORD_AUTHORITY.code}"), calls.events)

        // A second start while recording is refused and the recording goes on.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        feedMicrophone(0)
        engine.start()
        // The second start fails with RECORD_AGAIN_LATER, but the first recording stays live until
        // the cancel.
        engine.start()
        assertTrue(engine.isRecording())
        engine.cancel()
        waitFor { "stop true" in calls.events }
        // drop(1) skips the earlier authority end; the cancel's stop reports true.
        assertEquals(listOf("begin", "end ${RBErrorCode.RECORD_AGAIN_LATER.code}", "stop true"), calls.events.drop(1))

        // With VAD, silence from the start cancels once the front time is out; the file goes.
        calls.events.clear()
        engine.setOpenVad(true, "vad")
        // Only silence is fed, so after 200 ms the front timeout fires and the recording is
        // cancelled.
        engine.setFrontVadTime(200)
        engine.start()
        waitFor { "stop true" in calls.events }
        assertEquals(listOf("begin", "front", "stop true"), calls.events)
        assertFalse(File(engine.getWavPath()).exists())

        // The scoring service's errno reaches onEnd: empty audio is too short; no file fails at once.
        calls.ends.clear()
        val empty = File(app.filesDir, "empty.mp3").apply { writeBytes(ByteArray(0)) }
        // The empty file reaches the service, whose errno comes back as RECORD_TOO_SHORT with its
        // message.
        engine.startReview(empty.path, cfg, RBReviewType.Word)
        waitFor { calls.ends.size == 1 }
        assertEquals(RBErrorCode.RECORD_TOO_SHORT.code, calls.ends[0].code)
        assertEquals(RBErrorCode.RECORD_TOO_SHORT.msg, calls.ends[0].message)
        // A missing file fails synchronously with FEED_AUDIO_DATA_FAIL, so no wait is needed, and
        // neither case calls onResult.
        engine.startReview(File(app.filesDir, "none.mp3").path, cfg, RBReviewType.Word)
        assertEquals(RBErrorCode.FEED_AUDIO_DATA_FAIL.code, calls.ends[1].code)
        assertTrue(calls.results.isEmpty())
    }

    @Test
    fun shortAndLongRequests() {
        val word = util.getShortReviewRequest(RBReviewType.Word.type, "apple", 100f)!!
        // A word request carries refText, rank as an int, outputPhones 1 and phdet 1, and no
        // ret_phone.
        assertEquals("apple|100|1|1|false", listOf(word["refText"], word.getInt("rank"), word["outputPhones"], word["phdet"], word.has("ret_phone")).joinToString("|"))
        // A sentence uses only the first text and has exactly refText, rank and precision.
        val sentence = util.getStartJson(RBReviewType.Sentence.type, listOf("I am fine", "unused"), null, 5f, null)!!
        assertEquals("I am fine", sentence["refText"])
        assertEquals(setOf("refText", "rank", "precision"), sentence.keys().asSequence().toSet())
        // A null text leaves refText out entirely.
        assertFalse(util.getShortReviewRequest(RBReviewType.Paragraph.type, null, 100f)!!.has("refText"))

        // QA sends "key" and, only beside a non-empty key, "unkey"; Essay and Retell send "points".
        val qa = util.getStartJson(RBReviewType.QuestionsAndAnswers.type, listOf("I like it"), listOf("like"), 100f, listOf("hate"))!!
        assertEquals("en.pqan.score", qa["coreType"])
        assertEquals("""[{"text":"I like it"}]|[{"text":"like"}]|[{"text":"hate"}]""", listOf(qa["lm"], qa["key"], qa["unkey"]).joinToString("|"))
        // An empty key list drops unkey; so do a null lm and an empty key array.
        assertFalse(util.getStartJson(RBReviewType.QuestionsAndAnswers.type, listOf("I like it"), emptyList(), 100f, listOf("hate"))!!.has("unkey"))
        assertFalse(util.getLongReviewRequest(RBReviewType.QuestionsAndAnswers.type, null, JSONArray(), 100f, JSONArray().put("x"))!!.has("unkey"))
        // Essay and StoryRetell send the key texts as "points" under their own core types.
        for ((type, core) in listOf(RBReviewType.Essay to "en.pict.score", RBReviewType.StoryRetell to "en.retell.score")) {
            val long = util.getStartJson(type.type, listOf("a cat"), listOf("cat"), 100f, listOf("dog"))!!
            assertEquals(core, long["coreType"])
            assertEquals("""[{"text":"cat"}]""", long["points"].toString())
            assertFalse(long.has("key") || long.has("unkey"))
        }
    }

    @Test
    fun singleChoiceAndUnknownTypes() {
        fun answers(letter: String, options: List<String>) =
            util.getSingleChoiceStartJson(letter, options, 100f)!!.getJSONArray("lm").let { lm -> List(lm.length()) { lm.getJSONObject(it).getInt("answer") } }
        // " b" is trimmed and case-folded, so option B (index 1) gets answer 2 and the rest get 0;
        // "C" with two options marks none.
        assertEquals(listOf(0, 2, 0), answers(" b", listOf("x", "y", "z")))
        assertEquals(listOf(0, 0), answers("C", listOf("x", "y")))
        assertNull(util.getSingleChoiceStartJson("A", emptyList(), 100f))

        // getStartJson has no branch for single choice or type 99, so both return null; unknown
        // types throw in startShortReview and setStartCfg, while startReview just does not record.
        assertNull(util.getStartJson(RBReviewType.SingleChoiceQuestion.type, listOf("x"), null, 100f, null))
        assertNull(util.getStartJson(99, listOf("x"), null, 100f, null))
        assertThrows(Exception::class.java) { util.startShortReview(99, "x", 100f) }
        assertThrows(Exception::class.java) { RBSingEngine.newInstance(app).setStartCfg(JSONObject().put("coreType", "cn.pinyin.score")) }
        util.startReview(99, listOf("x"), null, 100f)
        assertFalse(util.isRecording())
    }

    @Test
    fun resultJsonShape() {
        // The service names fields word, phonemes and phoneme; the converters rename them to char,
        // phone and char and keep dp_type.
        val word = """{"word":"Hi","score":80,"dp_type":1,"phonemes":[{"phoneme":"HH","score":90}]}"""
        val data = Gson().fromJson("""{"overall":70,"words":[$word],"sentences":[{"text":"Hi there","score":70,"words":[$word]}]}""", BaseReviewResult::class.java)
        val detail = """{"char":"Hi","score":80,"dp_type":1,"phone":[{"char":"HH","score":90}]}"""
        // The rank in cfg is written as an int (5); with no rank the essay form uses 100, and
        // success carries errId 0.
        assertEquals("""{"errId":0,"result":{"overall":70,"rank":5,"details":[$detail]}}""",
            SingEngineJsonUtil.getWordJsonObject(JSONObject().put("rank", 5f), ReviewResultBody(data = data)).toString())
        assertEquals("""{"errId":0,"result":{"overall":70,"rank":100,"details":[{"char":"Hi there","score":70,"snt_details":[$detail]}]}}""",
            SingEngineJsonUtil.getEssayJsonObject(JSONObject(), ReviewResultBody(data = data)).toString())
        // A failing body with code 1008 yields only errId, with no result object.
        assertEquals("""{"errId":1008}""", SingEngineJsonUtil.getParagraphJsonObject(JSONObject(), ReviewResultBody(1008)).toString())
    }

    @Test
    fun vadCountsSilenceSinceTheLastVoicedFrame() {
        val vad = RbVad(app, VadCfg.Builder().build())
        // Amplitude 499 counts as silence and -500 as voice; two quiet 512-sample frames give 64
        // ms, so each frame is 32 ms (16 kHz), and a voiced frame resets the count to 0.
        val quiet = ShortArray(512) { 499 }
        assertFalse(vad.onFrame(quiet))
        assertFalse(vad.onFrame(quiet))
        assertEquals(64, vad.getSilenceMS())
        assertTrue(vad.onFrame(ShortArray(512) { -500 }))
        assertEquals(0, vad.getSilenceMS())
        vad.onFrame(quiet)
        assertEquals(32, vad.getSilenceMS())
    }
}
