/*
 * Checks ReviewResultUtil's reading of scoring JSON: per-word colour spans, and weak words,
 * phonemes and sentences averaged over two attempts. It also covers the structured JSON summary,
 * the global word filter, and TouchTextHandler reporting a tapped word. The helpers w, snt and res
 * build the expected input shapes: a word is char, score and phone list, a sentence nests words
 * under snt_details, and a result wraps details with rank 100.
 */
package com.dralatro.rbvoicereview

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.MotionEvent
import android.view.View.MeasureSpec
import android.widget.TextView
import com.dralatro.baselibrary.widget.GetTouchTextListener
import com.dralatro.baselibrary.widget.TouchTextHandler
import com.dralatro.linstenspeakteacher.AppTest
import com.dralatro.rbvoicereview.bean.ScoreWord
import com.dralatro.rbvoicereview.util.ReviewResultUtil
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

class ResultAnalysisTest : AppTest() {
    private fun w(c: String, s: Int, vararg ph: Pair<String, Int>) = JSONObject().put("char", c).put("score", s)
        .put("phone", JSONArray(ph.map { JSONObject().put("char", it.first).put("score", it.second) }))

    private fun snt(c: String, s: Int, vararg words: JSONObject) =
        JSONObject().put("char", c).put("score", s).put("snt_details", JSONArray(words.toList()))

    private fun res(vararg details: JSONObject) =
        JSONObject().put("result", JSONObject().put("rank", 100).put("details", JSONArray(details.toList())))

    /**
     * Turns each ForegroundColorSpan into "start-end:level" in text order; distinct collapses
     * repeated spans over the same range and colour.
     */
    private fun spans(text: Spannable) = text.getSpans(0, text.length, ForegroundColorSpan::class.java)
        .sortedBy { text.getSpanStart(it) }
        .map {
            val colour = mapOf(ReviewResultUtil.COLOR_GREAT to "great", ReviewResultUtil.COLOR_NORMAL to "normal", ReviewResultUtil.COLOR_BAD to "bad")
            "${text.getSpanStart(it)}-${text.getSpanEnd(it)}:${colour[it.foregroundColor]}"
        }.distinct()

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun coloursWordsAveragesWeakOnesAndReportsTappedWords() {
        // Two attempts at one sentence, so the missing-item functions can average them.
        val r1 = res(snt("Good morning, Tom.", 60, w("Good", 90, "G" to 90, "UH" to 50), w("morning", 40, "M" to 80, "AO" to 30), w("Tom", 70, "T" to 70)))
        val r2 = res(snt("Good morning, Tom.", 45, w("Good", 80, "G" to 70, "UH" to 60), w("morning", 60, "M" to 70, "AO" to 50), w("Tom", 75, "T" to 80)))
        val text = SpannableStringBuilder("Good morning, Tom.")
        ReviewResultUtil.addTextColorSpan(text, r1)
        // With rank 100, Good at 90 is great, morning at 40 is bad and Tom at 70 is normal; Tom's
        // span 14-17 skips the comma and space.
        assertEquals(listOf("0-4:great", "5-12:bad", "14-17:normal"), spans(text))

        // morning averages (40+60)/2 = 50; Good (85) and Tom (72.5) are not weak, so they are
        // absent.
        assertEquals(mapOf("morning" to 50), ReviewResultUtil.getMissingWords(r1.toString(), r2.toString()))
        // Weak phonemes come back as IPA sorted by score: AO (30+50)/2 = 40 becomes ɔː and UH
        // (50+60)/2 = 55 becomes ʊ; G, M and T average 75 to 80.
        assertEquals(listOf("ɔː" to 40, "ʊ" to 55), ReviewResultUtil.getMissingPhonemes(r1, r2)!!.toList())
        // The sentence scores 60 and 45 average 52.5, reported as 52.
        assertEquals(mapOf("Good morning, Tom." to 52), ReviewResultUtil.getMissingSentences(r1, r2))
        // Phones are averaged position by position and keep their ARPAbet names, while the word
        // list holds each attempt's sentence score unaveraged.
        assertEquals("""{"phone":[{"char":"G","score":80},{"char":"UH","score":55},{"char":"M","score":75},{"char":"AO","score":40},""" +
            """{"char":"T","score":75}],"word":[{"char":"Good morning, Tom.","score":60},{"char":"Good morning, Tom.","score":45}]}""",
            ReviewResultUtil.getStructuredResultAsJson(r1.toString(), r2.toString()))
        // A null second result gives the same JSON as passing one result.
        assertEquals(ReviewResultUtil.getStructuredResultAsJson(r1.toString()), ReviewResultUtil.getStructuredResultAsJson(r1.toString(), null))

        val view = TextView(RuntimeEnvironment.getApplication()).apply { setText(text) }
        // A 600 px width keeps the sentence on one line, so offset 8, inside "morning" (5-12),
        // gives the tap x plus padding and a half pixel.
        view.measure(MeasureSpec.makeMeasureSpec(600, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
        view.layout(0, 0, 600, view.measuredHeight)
        val x = view.layout.getPrimaryHorizontal(8) + view.totalPaddingLeft + 0.5f
        val tapped = mutableListOf<String>()
        val handler = TouchTextHandler(object : GetTouchTextListener {
            override fun onWordClicked(word: String) { tapped += word }
        })
        // An ACTION_UP at that point is consumed and reported as the whole word under it.
        assertTrue(handler.onTouch(view, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, view.totalPaddingTop + 1f, 0)))
        assertEquals(listOf("morning"), tapped)
    }

    @Test
    fun colourSpanRules() {
        // Thresholds scale with rank; an unread word is red whatever its score; a hyphenated word is coloured in parts.
        val text = SpannableStringBuilder("I know well-known facts")
        // With rank 5, 4 of 5 is great, 3 is normal and 2 is bad; "know" scores 5 but its fourth
        // argument makes it bad; "well-known" gets separate spans for "well" and "known".
        ReviewResultUtil.addTextColorSpan(text, listOf(ScoreWord("I", 4, 5), ScoreWord("know", 5, 5, 1), ScoreWord("well-known", 3, 5), ScoreWord("facts", 2, 5)))
        assertEquals(listOf("0-1:great", "2-6:bad", "7-11:normal", "12-17:normal", "18-23:bad"), spans(text))

        // A repeated word looks ahead to its own next word ("dog"), not to the one after its first twin ("cat").
        val story = SpannableStringBuilder("the cat. Oh the dog and cat")
        ReviewResultUtil.addTextColorSpan(story, listOf(ScoreWord("the", 90, 100), ScoreWord("cat", 50, 100), ScoreWord("the", 90, 100), ScoreWord("dog", 30, 100)))
        // "the" at 0 and 12 is great, "cat" (4-7) and "dog" (16-19) are bad; the final "cat" has
        // no score left, so it stays uncoloured.
        assertEquals(listOf("0-3:great", "4-7:bad", "12-15:great", "16-19:bad"), spans(story))
        // The last occurrence before end, also when none follows it.
        assertEquals(listOf(12, 24), listOf("the", "cat").map { ReviewResultUtil.findNthOccurrence(story.toString(), it, 0, story.length) })
    }

    @Test
    fun weakItemsLeaveOutFilteredWordsAndStrongScores() {
        // needFilterWords is shared static state, so finally resets it to null for other tests.
        ReviewResultUtil.needFilterWords = listOf("THE")
        try {
            // Digits, symbols and listed words (any case) are left out; 59 is weak, 60 is not; keys keep their case.
            val words = res(w("the", 10), w("2024", 10), w("$5", 10), w("Cat", 59), w("dog", 60), w("cat", 20))
            // Sorted by score: cat 20 then Cat 59; "the" matches THE case-insensitively, "2024"
            // and "$5" are dropped, and dog at 60 is not weak.
            assertEquals(listOf("cat" to 20, "Cat" to 59), ReviewResultUtil.getMissingWords(words)!!.toList())
            // Phonemes of filtered words in a sentence are left out; a detail's own phones are not.
            val phones = res(snt("2024 was fun", 50, w("2024", 10, "T" to 10), w("fun", 90, "F" to 20)), w("$5", 10, "D" to 30))
            // T belongs to the filtered "2024" inside the sentence and is dropped, while D belongs
            // to "$5" as its own detail and is kept; phoneme keys come back lowercase.
            assertEquals(listOf("f" to 20, "d" to 30), ReviewResultUtil.getMissingPhonemes(phones)!!.toList())
            // Nothing weak gives null, also for one side of the pair.
            assertNull(ReviewResultUtil.getMissingWords(res(w("dog", 60))))
            // dog at 90 is not weak, so the word side is null while its D at 30 still counts as a
            // weak phoneme.
            val pair = ReviewResultUtil.getMissingWordsAndPhonemes(res(w("dog", 90, "D" to 30)).toString())!!
            assertNull(pair.first)
            assertEquals(mapOf("d" to 30), pair.second)
        } finally {
            ReviewResultUtil.needFilterWords = null
        }
    }
}
