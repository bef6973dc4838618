/*
 * Colors the words of an Editable by their scores from an evaluation result JSON, and averages
 * phoneme, word and sentence scores across several such results. getScoreWord flattens
 * "result.details", or each detail's "snt_details", into ScoreWord entries. addTextColorSpan then
 * walks those entries in order, searching forward through the text via handleMatch, checkWord and
 * findBestMatchIndex, and applyColorSpan picks a color from the score relative to rank. The
 * getMissing entry points parse their input, run the suspend averaging functions under
 * runBlocking, and pass the averages to filterResults, which keeps those below a threshold and
 * sorts them through sortAndConvertMap. needFilterWords is object-wide state read by isFilter, so
 * set it before any word or phoneme averaging that should skip those words.
 */
package com.dralatro.rbvoicereview.util

import android.graphics.Color
import android.text.Editable
import android.text.Spannable
import android.text.style.ForegroundColorSpan
import android.util.Log
import com.orhanobut.logger.Logger
import com.dralatro.rbvoicereview.bean.ScoreWord
import java.util.Locale
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject

object ReviewResultUtil {
    @JvmField
    val COLOR_GREAT = Color.parseColor("#00C665")
    @JvmField
    val COLOR_NORMAL = Color.parseColor("#FCAE18")
    @JvmField
    val COLOR_BAD = Color.parseColor("#EA4338")

    /**
     * Unread words share the low-score color, so changing COLOR_BAD changes both.
     */
    @JvmField
    val COLOR_UNSPEAK = COLOR_BAD

    @JvmStatic
    fun addTextColorSpan(editable: Editable?, jsonObject: JSONObject?) {
        // A null or unparseable object yields a null list, which the overload below treats as
        // nothing to color.
        addTextColorSpan(editable, getScoreWord(jsonObject))
    }

    /**
     * Returns null for null input or on any parse failure, such as a missing "result" or "rank",
     * or a detail without "char" or "score"; in that case words already collected are dropped. It
     * returns an empty list when "details" is absent but "rank" is present.
     */
    fun getScoreWord(jsonObject: JSONObject?): List<ScoreWord?>? {
        if (jsonObject == null) {
            Log.i("addTextColorSpan", "addTextColorSpan: jsonObject is null")

            return null
        }

        try {
            // rank is read once and stored on every ScoreWord; applyColorSpan uses it as the
            // full-score scale for its color thresholds.
            val rank = jsonObject.getJSONObject("result").getInt("rank")
            val wordsDetail = getWordsDetail(jsonObject)
            val scoreWords: MutableList<ScoreWord?> = ArrayList()
            if (wordsDetail != null) {
                for (index in 0 until wordsDetail.length()) {
                    val subObject = wordsDetail.getJSONObject(index)
                    val array = subObject.optJSONArray("snt_details")
                    // A detail without "snt_details" counts as one word; otherwise each of its
                    // elements becomes a word and the detail's own char and score are not used.
                    if (array == null) {
                        val scoreWord = ScoreWord()
                        scoreWord.rank = rank
                        scoreWord.word = subObject.getString("char")
                        scoreWord.score = subObject.getInt("score")
                        scoreWord.dp_type = subObject.optInt("dp_type", 0) //未读为1
                        scoreWords.add(scoreWord)
                    } else {
                        for (i in 0 until array.length()) {
                            val scoreWord = ScoreWord()
                            scoreWord.rank = rank
                            scoreWord.word = array.getJSONObject(i).getString("char")
                            scoreWord.score = array.getJSONObject(i).getInt("score")
                            scoreWord.dp_type = array.getJSONObject(i).optInt("dp_type", 0) //未读为1
                            scoreWords.add(scoreWord)
                        }
                    }
                }
            }
            return scoreWords
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    @JvmStatic
    fun addTextColorSpan(editable: Editable?, scoreWords: List<ScoreWord?>?) {
        if (editable == null) {
            Log.i("addTextColorSpan", "addTextColorSpan: editable is null")

            return
        }

        // index is the text position from which the next word is searched, so words are expected
        // in text order; the lookahead below can move it back to the end of the next word's match.
        var index = 0
        val content = editable.toString()
        if (scoreWords != null && !scoreWords.isEmpty()) {
            for ((i, scoreWord) in scoreWords.withIndex()) {
                // A null element throws NullPointerException through !!; a word that
                // Util.isNotEmpty rejects is skipped without moving index.
                if (!Util.isNotEmpty(scoreWord!!.word)) {
                    continue
                }

                val startIndex = index
                index = handleMatch(scoreWord, startIndex, content, editable)

                // The lookahead runs only when the match began at least two characters past
                // startIndex, which means text was skipped. With startIndex 10 and "cat", a match
                // at 11 ends at 14 and does not trigger it. A match at 12 ends at 15 and does.
                // The lookahead uses the next entry in the list. The last element never looks
                // ahead. The lookahead's handleMatch applies its span immediately.
                if ((index >= startIndex + scoreWord.word.length + 2) && (i < scoreWords.size - 1)) {
                    // Match for the next scoreWord from the match position of the previous scoreWord,
                    // without matching the remaining parts of the data.
                    val nextIndex = handleMatch(scoreWords[i + 1]!!, startIndex, content, editable)

                    if (nextIndex < index) { // If 'nextIndex' is less than 'index', it is matched successfully.
                        index = nextIndex
                    }
                }
            }
        }
    }

    /**
     * Returns result.details, or null when the input is null or either key is missing or has the
     * wrong type; the exception is printed, not rethrown.
     */
    fun getWordsDetail(result: JSONObject?): JSONArray? {
        if (result == null) {
            return null
        }

        try {
            return result.getJSONObject("result").getJSONArray("details")
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * Splits the word on ASCII punctuation and matches the pieces in order, each from where the
     * previous one ended, so "well-known" becomes "well" and "known" and each piece is colored on
     * its own. It returns the end of the last matched piece, or startIndex when none matched.
     * Empty pieces, as from a trailing period, go to checkWord like any other.
     */
    fun handleMatch(scoreWord: ScoreWord, startIndex: Int, text: String, editable: Editable): Int {

        var endIndex = startIndex

        if (Util.isNotEmpty(scoreWord.word)) {
            // Use a regular expression to find punctuation marks
            val regex = "\\p{Punct}".toRegex()

            // Split the word into tokens at the punctuation marks
            val tokens = scoreWord.word.split(regex)

            // Match each token and get the end index
            tokens.forEach {
                // The piece is set on the object returned by copy(), so every piece is colored
                // with the score, dp_type and rank of the whole word.
                val newScoreWord = scoreWord.copy()
                newScoreWord.word = it

                // A piece that is not found returns its startIndex, so the next piece searches
                // from the same place.
                endIndex = checkWord(editable, text, newScoreWord, endIndex)
            }
        }

        return endIndex
    }

    fun checkWord(editable: Editable, text: String, scoreWord: ScoreWord, startIndex: Int): Int {

        if (Util.isNotEmpty(scoreWord.word)) {
            val word = scoreWord.word
            val index = findBestMatchIndex(text, word, startIndex)

            if (index >= 0) {
                // If a match is found, apply the span
                applyColorSpan(editable, index, scoreWord.word.length, scoreWord.dp_type, scoreWord.score, scoreWord.rank)

                return index + scoreWord.word.length
            }
        }

        return startIndex
    }

    /**
     * For a word with a straight apostrophe, it also tries the left and right curly quote forms
     * and returns the earliest position at or after startIndex, or -1. Example: text "it’s" and
     * word "it's" give -1, -1 and 0, so 0 is returned. Each form has the same length, so callers
     * can use word.length for the span.
     */
    fun findBestMatchIndex(text: String, word: String, startIndex: Int): Int {
        if (word.contains("'")) {
            val indices = listOf(
                text.indexOf(word, startIndex),
                text.indexOf(word.replace("'", "\u2018"), startIndex),
                text.indexOf(word.replace("'", "\u2019"), startIndex)
            )

            return indices.filter { it >= 0 }.minOrNull() ?: -1
        } else {
            return text.indexOf(word, startIndex)
        }
    }

    /**
     * Returns the first form, in the fixed order straight, left, right, that occurs anywhere from
     * start, not the one at the earliest position; it returns null when none occurs.
     */
    fun findCorrectWordVariant(text: String, originalWord: String, start: Int): String? {
        val wordVariants = arrayOf(originalWord, originalWord.replace("'", "\u2018"), originalWord.replace("'", "\u2019"))

        for (variant in wordVariants) {
            val index = text.indexOf(variant, start)
            if (index != -1) { return variant }
        }

        return null
    }

    /**
     * Returns where the last non-overlapping occurrence of subStr begins, counting only
     * occurrences that start at or after start and before end; the match itself may run past end.
     * Example: "abab ab", "ab", 0, 5 finds 0 and 2, then 5 fails idx < end, so 2 is returned.
     */
    fun findNthOccurrence(str: String, subStr: String, start: Int, end: Int): Int {
        var idx = start
        // Where the last occurrence found before end starts; -1 when there is none.
        var last = -1

        // The also assigns the found position to idx inside the condition, so the final idx < end
        // tests the new position.
        while (idx < end && (str.indexOf(subStr, idx).also { idx = it } != -1) && idx < end) {
            last = idx
            idx += subStr.length
        }

        return last
    }

    /**
     * Colors are relative to rank: with rank 100, 80 or more is great, 60 to 79 normal and below
     * that bad; with rank 4, score 3 misses 3.2 but passes 2.4, so it is normal. dp_type 1
     * overrides the score.
     */
    fun applyColorSpan(editable: Editable, index: Int, length: Int, dpType: Int, score: Int, rank: Int) {
        val color = when {
            dpType == 1 -> COLOR_UNSPEAK // unread
            score >= 0.80 * rank -> COLOR_GREAT
            score >= 0.60 * rank -> COLOR_NORMAL
            else -> COLOR_BAD
        }

        // SPAN_INCLUSIVE_EXCLUSIVE means text inserted at the span's start takes the color, but
        // text inserted at its end does not.
        editable.setSpan(ForegroundColorSpan(color), index, index + length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
    }


    /**
     * Parses the given evaluation results and returns the average score of each phoneme
     * that is below the score threshold, sorted by score.
     */
    @JvmStatic
    fun getMissingPhonemes(vararg results: String): Map<String, Int>? {
        // Any parse error or exception gives null. Phoneme averages over all inputs below 60 are
        // sorted ascending and their keys converted with PhConverter.phRBTransform and lowercased.
        // runBlocking blocks the calling thread until all averaging finishes.
        return processJsonStrings(true, results) { jsonObjects ->
            runBlocking {
                getAverageScoreForPhonemesAsync(jsonObjects)
            }
        }
    }

    @JvmStatic
    fun getMissingPhonemes(vararg jsonObjects: JSONObject): Map<String, Int>? {
        return processJsonObjects(true, jsonObjects) { objects ->
            runBlocking {
                getAverageScoreForPhonemesAsync(objects)
            }
        }
    }

    /**
     * Words come from each detail's "snt_details", or from the detail itself, and words that
     * isFilter accepts are left out.
     */
    @JvmStatic
    fun getMissingWords(vararg results: String): Map<String, Int>? {
        return processJsonStrings(false, results) { jsonObjects ->
            runBlocking {
                getAverageScoreForWordsAsync(jsonObjects)
            }
        }
    }

    @JvmStatic
    fun getMissingWords(vararg jsonObjects: JSONObject): Map<String, Int>? {
        return processJsonObjects(false, jsonObjects) { objects ->
            runBlocking {
                getAverageScoreForWordsAsync(objects)
            }
        }
    }

    /**
     * Each detail's "char" is one sentence key; isFilter is not applied here, only empty chars are
     * skipped.
     */
    @JvmStatic
    fun getMissingSentences(vararg results: String): Map<String, Int>? {
        return processJsonStrings(false, results) { jsonObjects ->
            runBlocking {
                getAverageScoreForSentencesAsync(jsonObjects)
            }
        }
    }

    @JvmStatic
    fun getMissingSentences(vararg jsonObjects: JSONObject): Map<String, Int>? {
        return processJsonObjects(false, jsonObjects) { objects ->
            runBlocking {
                getAverageScoreForSentencesAsync(objects)
            }
        }
    }

    /**
     * Any exception, including JSONException from a malformed string, is logged and returns null;
     * a null from the processor also stays null.
     */
    private fun processJsonStrings(
        isPhoneme: Boolean,
        strings: Array<out String>,
        processor: (Array<out JSONObject>) -> Map<String, Int>?
    ): Map<String, Int>? {
        return try {
            val jsonObjects = strings.map { JSONObject(it) }.toTypedArray()
            processor(jsonObjects)?.let {
                filterResults(isPhoneme, it)
            }
        } catch (e: Exception) {
            Logger.e(e, "processJsonStrings")
            null
        }
    }

    private fun processJsonObjects(
        isPhoneme: Boolean,
        jsonObjects: Array<out JSONObject>,
        processor: (Array<out JSONObject>) -> Map<String, Int>?
    ): Map<String, Int>? {
        return try {
            processor(jsonObjects)?.let { filterResults(isPhoneme, it) }
        } catch (e: Exception) {
            Logger.e(e, "processJsonObjects")
            null
        }
    }

    /**
     * Variant for the word and phoneme pair; filterResults(Pair) returns null when both filtered
     * halves are empty.
     */
    private fun processJsonStrings(
        strings: Array<out String>,
        processor: (Array<out JSONObject>) -> Pair<Map<String, Int>?, Map<String, Int>?>?
    ): Pair<Map<String, Int>?, Map<String, Int>?>? {
        return try {
            val jsonObjects = strings.map { JSONObject(it) }.toTypedArray()
            processor(jsonObjects)?.let {
                filterResults(it)
            }
        } catch (e: Exception) {
            Logger.e(e, "processJsonStrings")
            null
        }
    }

    private fun processJsonObjects(
        jsonObjects: Array<out JSONObject>,
        processor: (Array<out JSONObject>) -> Pair<Map<String, Int>?, Map<String, Int>?>?
    ): Pair<Map<String, Int>?, Map<String, Int>?>? {
        return try {
            processor(jsonObjects)?.let { filterResults(it) }
        } catch (e: Exception) {
            Logger.e(e, "processJsonObjects")
            null
        }
    }

    /**
     * Returns per-phoneme sums and counts for one detail, not averages; callers divide later. A
     * detail with its own "phone" array is used directly without isFilter; otherwise each
     * "snt_details" word that isFilter rejects contributes its phones. A detail with neither key
     * gives an empty map.
     */
    internal fun getPhoneAverageScore(detail: JSONObject): Map<String, Pair<Int, Int>> {
        // Use a combination of String and a Pair where the first Int is the score and the second Int is the count
        val phonemeScores: MutableMap<String, Pair<Int, Int>> = LinkedHashMap()

        if (detail.optJSONArray("phone") != null) {
            // Iterate over each JSONObject in the array
            processPhoneArray(detail.optJSONArray("phone"), phonemeScores)
        } else {
            detail.optJSONArray("snt_details")?.let { jsonArr ->
                jsonArr.let {
                    val length = it.length()

                    for (i in 0 until length) {
                        val jo = it.getJSONObject(i)
                        if (isFilter(jo.optString("char"))) {
                            continue
                        }

                        processPhoneArray(jo.optJSONArray("phone"), phonemeScores)
                    }
                }
            }
        }

        return phonemeScores
    }

    /**
     * 异步计算平均分数
     */
    private suspend inline fun calculateAverageScoresAsync(
        jsonObjects: Array<out JSONObject>,
        crossinline extractor: suspend (JSONObject) -> Map<String, Pair<Int, Int>>
    ): Map<String, Int>? = coroutineScope {

        // Use a combination of String and a Pair where the first Int is the score and the second Int is the count
        val scoreMap: MutableMap<String, Pair<Int, Int>> = LinkedHashMap()

        try {
            // Each object is extracted in its own async child, and all children share scoreMap, so
            // merging holds its lock. Under the runBlocking callers here, the children run on that
            // single blocking thread.
            val deferredJsonObjects = jsonObjects.map { jsonObj ->
                async {
                    // Add the score sums and counts of this object to the shared map
                    val scores = extractor(jsonObj)
                    synchronized(scoreMap) {
                        scores.forEach { (key, value) ->
                            val pair = scoreMap[key] ?: Pair(0, 0)
                            scoreMap[key] = Pair(pair.first + value.first, pair.second + value.second)
                        }
                    }
                }
            }

            // Every child must finish before scoreMap is read for averaging.
            deferredJsonObjects.awaitAll()

            // An empty map gives null, which the process functions pass through unchanged.
            return@coroutineScope if (scoreMap.isEmpty()) {
                null
            } else {
                val averageScores: MutableMap<String, Int> = LinkedHashMap()
                scoreMap.entries.forEach {
                    // Integer division truncates: a sum of 170 over a count of 3 gives 56. Each
                    // stored count is at least 1, because entries are only created together with
                    // counted scores.
                    averageScores[it.key] = it.value.first / it.value.second
                }
                return@coroutineScope averageScores
            }
        } catch (e: Exception) {
            Logger.e(e, "calculateAverageScoresAsync")

            return@coroutineScope null
        }
    }

    /**
     * getJSONObject throws if an element is not an object, failing the whole extraction.
     */
    private fun jsonArrayToList(jsonArray: JSONArray): List<JSONObject> {
        return List(jsonArray.length()) { index -> jsonArray.getJSONObject(index) }
    }

    /**
     * Null or empty input gives null. Entries are ordered by score ascending and then by key, so
     * {b=40, a=40, c=20} becomes c, a, b; toMap and mapKeys keep that order. If two phonemes
     * convert to the same key, the later entry replaces the earlier.
     */
    private fun sortAndConvertMap(isPhoneme: Boolean, map: Map<String, Int>?): Map<String, Int>? {
        if (map == null || map.isEmpty()) {
            return null
        }

        val sortedMap = map.toList().sortedWith(compareBy({ it.second }, { it.first })).toMap()
        return sortedMap.mapKeys {
            (if (isPhoneme) PhConverter.phRBTransform(it.key).lowercase(java.util.Locale.ROOT) else it.key).also { key ->
                Log.d("TAG", "sortAndConvertMap: ${it.key}  $key  ${key.first().code} ${it.value}")
            }
        }
    }

    /**
     * 同时计算单词和音素的平均分数
     */
    @JvmStatic
    fun getMissingWordsAndPhonemes(vararg results: String): Pair<Map<String, Int>?, Map<String, Int>?>? {
        // Word averages are computed in full before phoneme averages, each by its own
        // calculateAverageScoresAsync pass over the same objects.
        return processJsonStrings(results) { jsonObjects ->
            runBlocking {
                val wordScores = getAverageScoreForWordsAsync(jsonObjects)
                val phonemeScores = getAverageScoreForPhonemesAsync(jsonObjects)

                Pair(wordScores, phonemeScores)
            }
        }
    }

    @JvmStatic
    fun getMissingWordsAndPhonemes(vararg jsonObjects: JSONObject): Pair<Map<String, Int>?, Map<String, Int>?>? {
        return processJsonObjects(jsonObjects) { objects ->
            runBlocking {
                val wordScores = getAverageScoreForWordsAsync(objects)
                val phonemeScores = getAverageScoreForPhonemesAsync(objects)

                Pair(wordScores, phonemeScores)
            }
        }
    }

    @JvmStatic
    fun filterResults(isPhoneme: Boolean, result: Map<String, Int>?, scoreThreshold: Int = 60): Map<String, Int>? {
        return sortAndConvertMap(isPhoneme, result?.filter { it.value < scoreThreshold })
    }

    @JvmStatic
    fun filterResults(
        result: Pair<Map<String, Int>?, Map<String, Int>?>?,
        scoreThreshold: Int = 60
    ): Pair<Map<String, Int>?, Map<String, Int>?>? {
        // Each half is filtered and sorted on its own; a null half stays null.
        val wordResult = result?.first?.let { sortAndConvertMap(false, it.filter { it2 -> it2.value < scoreThreshold }) }
        val phonemeResult = result?.second?.let { sortAndConvertMap(true, it.filter { it2 -> it2.value < scoreThreshold }) }

        return if (wordResult != null || phonemeResult != null) {
            Pair(wordResult, phonemeResult)
        } else {
            null
        }
    }

    /**
     * Adds each phone's score with a count of 1. Phones with an empty char are skipped, and a
     * missing "char" or "score" throws JSONException to the caller.
     */
    private fun processPhoneArray(phoneArray: JSONArray?, phonemeScores: MutableMap<String, Pair<Int, Int>>) {
        if (phoneArray != null) {

            // Iterate over each JSONObject in the array
            for (i in 0 until phoneArray.length()) {
                val phoneObject = phoneArray.getJSONObject(i)

                // Extract the string value for the phoneme key
                val phoneme = phoneObject.getString("char")
                if (Util.isEmpty(phoneme)) {
                    continue
                }

                // Extract the int value for the score key
                val score = phoneObject.getInt("score")

                // If the phoneme is already in the map, add the score to the existing score
                // Otherwise, put the phoneme and score into the map
                val pair = phonemeScores[phoneme] ?: Pair(0, 0)
                phonemeScores[phoneme] = Pair(pair.first + score, pair.second + 1)
            }
        }
    }

    /**
     * No varargs gives an empty string; all-null arguments give {"phone":[]}. Unlike
     * getMissingPhonemes, there is no threshold, sorting or key conversion, and there is no catch,
     * so a malformed string throws out of this method.
     */
    @JvmStatic
    fun getStructuredResultAsJson(vararg results: String?): String {
        if (results.isEmpty()) {
            return ""
        }

        val resultJson = JSONObject()
        val phoneArray = JSONArray()
        val wordArray = JSONArray()
        val scoreMap = LinkedHashMap<String, Pair<Int, Int>>()
        runBlocking {
            // A null result is skipped.
            val jsonObjects = results.filterNotNull().map { JSONObject(it) }.toTypedArray()

            // 使用async和awaitAll来并行处理每个JSON对象
            val deferredJsonObjects = jsonObjects.map { jsonObj ->
                async {
                    // Every detail adds one word entry, even when all its phones are filtered out.
                    getWordsDetail(jsonObj)?.let { details ->
                        for (detail in jsonArrayToList(details)) {
                            val phoneScores = getPhoneAverageScore(detail)
                            synchronized(scoreMap) {
                                phoneScores.forEach { (phoneme, value) ->
                                    val pair = scoreMap[phoneme] ?: Pair(0, 0)
                                    scoreMap[phoneme] = Pair(pair.first + value.first, pair.second + value.second)
                                }
                            }
                            synchronized(wordArray) {
                                wordArray.put(JSONObject().apply {
                                    put("char", detail.optString("char"))
                                    // Missing keys become an empty char and a score of 0.
                                    put("score", detail.optInt("score"))
                                })
                            }
                        }
                    }
                }
            }

            deferredJsonObjects.awaitAll()
        }

        val averageScores = if (scoreMap.isEmpty()) {
            null
        } else {
            LinkedHashMap<String, Int>().apply {
                scoreMap.entries.forEach {
                    this[it.key] = it.value.first / it.value.second
                }
            }
        }

        averageScores?.forEach { (key, value) ->
            val jsonObject = JSONObject().apply {
                put("char", key)
                put("score", value)
            }
            phoneArray.put(jsonObject)
        }

        resultJson.put("phone", phoneArray)

        // "word" is left out when no input had any details.
        if (wordArray.length() != 0) {
            resultJson.put("word", wordArray)
        }

        return resultJson.toString()
    }


    /**
     * The setter lowercases and sorts the list so isFilter can binary-search it; assigning null
     * turns off list filtering for every caller of this object.
     */
    var needFilterWords: List<String>? = null
        set(value) {
            field = value?.map { it.lowercase(Locale.ROOT) }?.sorted()
        }

    /**
     * Returns true for null or empty input, input matched by Util.isDigit or
     * Util.containsSpecialSymbols, or a case-insensitive list match. Example: setting ["The", "a"]
     * stores ["a", "the"], so "THE" becomes "the", is found, and is filtered.
     */
    internal fun isFilter(str: String?): Boolean {
        if (str.isNullOrEmpty() || Util.isDigit(str) || Util.containsSpecialSymbols(str)) {
            return true
        }

        // The comparator orders list entries against the lowercased input, so a found entry gives
        // an index of 0 or more; a null list falls back to -1, meaning not filtered.
        return (needFilterWords?.binarySearch { word ->
            word.compareTo(str.lowercase(Locale.ROOT))
        } ?: -1) >= 0
    }

    // 异步计算音素
    @JvmStatic
    suspend fun getAverageScoreForPhonemesAsync(jsonObjects: Array<out JSONObject>): Map<String, Int>? =
        calculateAverageScoresAsync(jsonObjects) { jsonObj ->
            // Use a combination of String and a Pair where the first Int is the score and the second Int is the count
            val phonemeScores: MutableMap<String, Pair<Int, Int>> = LinkedHashMap()

            // Sums from all details of one object are merged first, then
            // calculateAverageScoresAsync merges the objects, so every phone occurrence weighs the
            // same in the final average.
            getWordsDetail(jsonObj)?.let { details ->
                for (detail in jsonArrayToList(details)) {
                    getPhoneAverageScore(detail).forEach { (phoneme, value) ->
                        val pair = phonemeScores[phoneme] ?: Pair(0, 0)
                        phonemeScores[phoneme] = Pair(pair.first + value.first, pair.second + value.second)
                    }
                }
            }

            phonemeScores
        }

    // 异步计算单词
    @JvmStatic
    suspend fun getAverageScoreForWordsAsync(jsonObjects: Array<out JSONObject>): Map<String, Int>? =
        calculateAverageScoresAsync(jsonObjects) { jsonObj ->
            // Use a combination of String and a Pair where the first Int is the score and the second Int is the count
            val wordScores: MutableMap<String, Pair<Int, Int>> = LinkedHashMap()

            getWordsDetail(jsonObj)?.let { details ->
                for (detail in jsonArrayToList(details)) {
                    // A detail without "snt_details" is counted as a single word.
                    val words = detail.optJSONArray("snt_details")?.let { jsonArrayToList(it) } ?: listOf(detail)
                    for (wordObject in words) {
                        val word = wordObject.optString("char")
                        if (isFilter(word)) {
                            continue
                        }

                        val pair = wordScores[word] ?: Pair(0, 0)
                        // A missing score adds 0 but still adds to the count, which lowers that
                        // word's average.
                        wordScores[word] = Pair(pair.first + wordObject.optInt("score"), pair.second + 1)
                    }
                }
            }

            wordScores
        }

    // 异步计算句子
    @JvmStatic
    suspend fun getAverageScoreForSentencesAsync(jsonObjects: Array<out JSONObject>): Map<String, Int>? =
        calculateAverageScoresAsync(jsonObjects) { jsonObj ->
            // Use a combination of String and a Pair where the first Int is the score and the second Int is the count
            val sentenceScores: MutableMap<String, Pair<Int, Int>> = LinkedHashMap()

            getWordsDetail(jsonObj)?.let { details ->
                for (detail in jsonArrayToList(details)) {
                    // Identical sentence text from different details or objects is pooled into one
                    // average.
                    val sentence = detail.optString("char")
                    if (sentence.isEmpty()) {
                        continue
                    }

                    val pair = sentenceScores[sentence] ?: Pair(0, 0)
                    sentenceScores[sentence] = Pair(pair.first + detail.optInt("score"), pair.second + 1)
                }
            }

            sentenceScores
        }
}
