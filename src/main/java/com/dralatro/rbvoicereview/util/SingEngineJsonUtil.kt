/*
 * Converts a review reply into result JSON through one private build function. The public getters
 * only choose the per-sentence or per-word layout, and cfg contributes nothing but rank. words()
 * serves both layouts, so a word has the same shape at the top level and inside a sentence.
 */
package com.dralatro.rbvoicereview.util

import com.dralatro.rbvoicereview.bean.BaseReviewResult
import com.dralatro.rbvoicereview.bean.ReviewResultBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * 把评测服务的应答转成结果 JSON：{"errId", "result": {"overall", "rank", "details"}}。
 * 短题型的 details 为单词（char、score、dp_type、phone），长题型的 details 为句子
 * （char、score、snt_details 单词数组）。没有 data 时不含 result。
 */
object SingEngineJsonUtil {
    /**
     * Word, sentence, choice, phonetic and pinyin pass false, so only data.words feeds details and
     * data.sentences is ignored.
     */
    fun getWordJsonObject(cfg: JSONObject, body: ReviewResultBody<BaseReviewResult>) = build(cfg, body, false)

    fun getSentenceJsonObject(cfg: JSONObject, body: ReviewResultBody<BaseReviewResult>) = build(cfg, body, false)

    /**
     * Paragraph, QA, essay and retell pass true, so data.sentences is read and data.words is
     * ignored.
     */
    fun getParagraphJsonObject(cfg: JSONObject, body: ReviewResultBody<BaseReviewResult>) = build(cfg, body, true)

    fun getQuestionsAndAnswersJsonObject(cfg: JSONObject, body: ReviewResultBody<BaseReviewResult>) = build(cfg, body, true)

    fun getEssayJsonObject(cfg: JSONObject, body: ReviewResultBody<BaseReviewResult>) = build(cfg, body, true)

    fun getStoryRetellJsonObject(cfg: JSONObject, body: ReviewResultBody<BaseReviewResult>) = build(cfg, body, true)

    fun getSingleChoiceQuestionJsonObject(cfg: JSONObject, body: ReviewResultBody<BaseReviewResult>) = build(cfg, body, false)

    fun getPhoneticJsonObject(cfg: JSONObject, body: ReviewResultBody<BaseReviewResult>) = build(cfg, body, false)

    fun getCNPinYinJsonObject(cfg: JSONObject, body: ReviewResultBody<BaseReviewResult>) = build(cfg, body, false)

    private fun build(cfg: JSONObject, body: ReviewResultBody<BaseReviewResult>, bySentence: Boolean): JSONObject {
        val json = JSONObject().put("errId", body.errno)
        val data = body.data ?: return json
        val details = if (bySentence) {
            JSONArray().apply {
                // Null sentences give an empty details array rather than a missing key.
                data.sentences?.forEach {
                    put(JSONObject().put("char", it.text).put("score", it.score).put("snt_details", words(it.words)))
                }
            }
        } else {
            words(data.words)
        }
        val result = JSONObject()
            .put("overall", data.overall)
            .put("rank", cfg.optDouble("rank", 100.0).toInt())
            .put("details", details)
        return json.put("result", result)
    }

    /**
     * Null words give an empty array. Each word keeps its phone key even when it has no phonemes,
     * as in {"char":"cat","score":80,"dp_type":0,"phone":[]}.
     */
    private fun words(words: List<BaseReviewResult.Word>?): JSONArray {
        val array = JSONArray()
        words?.forEach { word ->
            val phones = JSONArray()
            word.phonemes?.forEach { phones.put(JSONObject().put("char", it.phoneme).put("score", it.score)) }
            array.put(JSONObject().put("char", word.word).put("score", word.score).put("dp_type", word.dp_type).put("phone", phones))
        }
        return array
    }
}
