/*
 * Keeps one shared wrapper around RBSingEngine that builds JSON start configurations for speech
 * reviews, starts and cancels recordings, plays them back and passes engine events on. Requests
 * come in through startReview or the typed start methods and split into a short path and a long
 * path. The short path builds a refText config in getShortReviewRequest; the long path builds lm
 * and key arrays in getLongReviewRequest. Single-choice requests build an lm of options, each
 * marked with an answer value. Every start that reaches the engine first cancels the current
 * recording, then calls setStartCfg and start; the short and long paths also send a
 * stop_repeat_listen broadcast first. The get*StartJson methods build the same configurations
 * without starting anything, and engine callbacks registered in init show toasts for error codes
 * and forward events to the optional listener.
 */
package com.dralatro.rbvoicereview

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.widget.Toast
import com.orhanobut.logger.Logger
import com.dralatro.rbvoicereview.constraint.RBErrorCode
import com.dralatro.rbvoicereview.constraint.RBReviewType
import com.dralatro.rbvoicereview.constraint.ResultBody
import com.dralatro.rbvoicereview.util.RecordResultUtil
import com.dralatro.rbvoicereview.util.Util
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * 进行语音评测的工具类。
 */
class RBVoiceReviewUtil private constructor(
    private val context: Context) {

    companion object {
        /**
         * Created on the first getInstance call and then reused; later calls return it no matter
         * which context they pass.
         */
        private var instance: RBVoiceReviewUtil? = null

        /**
         * Stores the application context rather than the caller's, so an Activity passed here is
         * not kept by the shared instance; only the first caller's context is used.
         */
        @JvmStatic
        fun getInstance(context: Context):RBVoiceReviewUtil{
            if (instance == null){
                instance = RBVoiceReviewUtil(context.applicationContext)
            }
            return instance!!
        }


        /**
         * 是否是主观题<br></br>
         *
         * @param reviewType 评测类型
         * @return 是否主观题
         */
        @JvmStatic
        fun isSemiOpenQuestion(reviewType: RBReviewType): Boolean {
            // Only QuestionsAndAnswers, Essay and StoryRetell return true, the same three types
            // startReview sends down the long path; every other type, Word and Sentence included,
            // returns false.
            return (reviewType == RBReviewType.QuestionsAndAnswers
                    || reviewType == RBReviewType.Essay
                    || reviewType == RBReviewType.StoryRetell)
        }

        /**
         * 评测精度<br></br>
         */
        const val Precision = 0.1f

    }

    /**
     * Tag for the Log calls in this class, taken from the runtime class's simple name.
     */
    val TAG = javaClass.simpleName

    /**
     * Assigned once in init; all recording, cancelling and playback calls go through this engine.
     */
    private val mEngine: RBSingEngine

    /**
     * Target for forwarded engine events; the same property is set by setOnResultListener and
     * cleared by removeListener. While it is null, error toasts are still shown but nothing is
     * forwarded.
     */
    var listener: MyResultListener? = null

    /**
     * Written only by the callbacks in setListener: false on begin, end and result, and true after
     * a stop that was not cancelled. isTesting() reads the engine's flag instead.
     */
    private var isTesting = false

    /**
     * The listener is attached before createEngine runs, so any event that createEngine reports
     * already reaches the handler built in setListener.
     */
    init {
        mEngine = RBSingEngine.getInstance(context)
        setListener()
        mEngine.createEngine()
    }

    /**
     * Overload without non-keywords; unKeyList is null, so a QuestionsAndAnswers request sends no
     * unkey field.
     */
    @Throws(Exception::class)
    fun startReview(evaluationType: Int,
                    correctAnswerList: List<String>,
                    correctAnswerExtraList: List<String>?,
                    rank: Float) {
        startReview(evaluationType, correctAnswerList, correctAnswerExtraList, rank, null)
    }

    /**
     * 开始评测<br></br>
     *
     * @param evaluationType         评测类型[RBReviewType]
     * @param correctAnswerList      关键词
     * @param correctAnswerExtraList 辅助关键词
     * @param rank                   rank
     * @param unKeyList              非关键词
     */
    @Throws(Exception::class)
    fun startReview(evaluationType: Int,
                    correctAnswerList: List<String>?, /*只取index = 0*/
                    correctAnswerExtraList: List<String>?,/*根据不同评测类型进行相应处理*/
                    rank: Float,
                    unKeyList: List<String>?/*只针对QuestionsAndAnswers*/) {

        // Word, Sentence and Paragraph take the short path. Phonetic and SingleChoiceQuestion
        // match neither branch, so this method does nothing for them; they start only through
        // startPhoneticReview and startSingleChoiceReview.
        if (evaluationType == RBReviewType.Word.getType()
                || evaluationType == RBReviewType.Sentence.getType()
                || evaluationType == RBReviewType.Paragraph.getType()) {//short
            // Only element 0 is read, so a non-null list must hold at least one element or this
            // throws IndexOutOfBoundsException; a null list passes an empty refText.
            startShortReview(evaluationType, if (correctAnswerList != null) correctAnswerList[0] else "", rank)
            return
        }

        if (evaluationType == RBReviewType.QuestionsAndAnswers.getType()
                || evaluationType == RBReviewType.Essay.getType()
                || evaluationType == RBReviewType.StoryRetell.getType()) {//long

            // answers becomes the lm array and answersExtra becomes key or points in
            // getLongReviewRequest.
            val answers = JSONArray()
            val answersExtra = JSONArray()
            // Stays null unless the QuestionsAndAnswers rule below fills it.
            var answerUnextra: JSONArray? = null

            // put declares JSONException. If one is thrown, the arrays keep the entries added so
            // far and startLongReview still runs with them.
            try {
                if (correctAnswerList != null)
                    for (s in correctAnswerList) {
                        answers.put(JSONObject().put("text", s))
                    }

                // Becomes false on the first extra entry added, so it ends false exactly when the
                // extra list is non-empty.
                var isNoneExtra = true

                if (!correctAnswerExtraList.isNullOrEmpty()) {//correctAnswerExtraList not null
                    for (s in correctAnswerExtraList) {
                        answersExtra.put(JSONObject().put("text", s))
                        isNoneExtra = false
                    }
                }

                // 非关键词只在有辅助关键词的问答题中使用
                if (!isNoneExtra && evaluationType == RBReviewType.QuestionsAndAnswers.getType()) {
                    // Example: QuestionsAndAnswers with extras ["a"] and unKeyList ["b"] yields
                    // unkey [{"text":"b"}]. If there are no extras, or the type is Essay,
                    // unKeyList is dropped.
                    if (!unKeyList.isNullOrEmpty()) {
                        answerUnextra = JSONArray()
                        for (s in unKeyList) {//not null
                            answerUnextra.put(JSONObject().put("text", s))
                        }
                    }
                }

            } catch (e: JSONException) {
                e.printStackTrace()
            }

            // answers and answersExtra are never null here, so an empty list still sends an empty
            // key or points array instead of leaving the field out.
            startLongReview(evaluationType, answers, answersExtra, rank, answerUnextra)
        }

    }

    /**
     * The typed wrappers take an Int rank and widen it to Float, then go straight to
     * startShortReview with a fixed type.
     */
    @Throws(Exception::class)
    fun startWordReview(refText: String, rank: Int) {
        startShortReview(RBReviewType.Word.getType(), refText, rank.toFloat())
    }

    /**
     * The only public route that starts a Phonetic review, because startReview does not dispatch
     * that type.
     */
    @Throws(Exception::class)
    fun startPhoneticReview(refText: String, rank: Int) {
        startShortReview(RBReviewType.Phonetic.getType(), refText, rank.toFloat())
    }

    @Throws(Exception::class)
    fun startSentReview(refText: String, rank: Int) {
        startShortReview(RBReviewType.Sentence.getType(), refText, rank.toFloat())
    }

    @Throws(Exception::class)
    fun startParagraphReview(refText: String, rank: Int) {
        startShortReview(RBReviewType.Paragraph.getType(), refText, rank.toFloat())
    }

    /**
     * The caller's arrays are passed unchanged. A null lm or key leaves that field out, because
     * org.json's put with a null value removes the mapping.
     */
    @Throws(Exception::class)
    fun startQAReview(lm: JSONArray?, key: JSONArray?, rank: Float, unKey: JSONArray?) {
        startLongReview(RBReviewType.QuestionsAndAnswers.getType(), lm, key, rank, unKey)
    }

    /**
     * Essay and retell reviews have no non-keyword list; unKey takes its default of null and is
     * ignored for these types anyway.
     */
    @Throws(Exception::class)
    fun startEssayReview(lm: JSONArray?, key: JSONArray?, rank: Float) {
        startLongReview(RBReviewType.Essay.getType(), lm, key, rank)
    }

    @Throws(Exception::class)
    fun startRetellReview(lm: JSONArray?, key: JSONArray?, rank: Float) {
        startLongReview(RBReviewType.StoryRetell.getType(), lm, key, rank)
    }

    /**
     * 开始单选题评测<br></br>
     */
    fun startSingleChoiceReview(correctAnswer: String,
                                options: List<String>,
                                rank: Float) {
        // With empty options, the method shows a toast and returns before cancelRecord, so a
        // recording already in progress keeps running.
        if (options.isEmpty()) {
            Toast.makeText(context, "数据错误", Toast.LENGTH_SHORT).show()
            return
        }
        cancelRecord()
        try {
            // The builder catches its own exceptions and returns null; in that case the method
            // returns quietly without starting the engine.
            val params = getSingleChoiceReviewRequest(correctAnswer, options, rank) ?: return
            // Uses the setStartCfg overload without the boolean argument that the short path
            // passes.
            mEngine.setStartCfg(RBReviewType.SingleChoiceQuestion, params)
            mEngine.start()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * 获得评测的json参数<br></br>
     * 不需要关键词则传null进来即可<br></br>

     * @param evaluationType    评测类型
     * @param correctAnswerList 关键词
     * @param rank              rank
     * @return json数据包
     */
    fun getStartJson(evaluationType: Int,
                     correctAnswerList: List<String>?,
                     correctAnswerExtraList: List<String>?,
                     rank: Float,
                     unKeyList: List<String>?
    ): JSONObject? {

        // Stays null for SingleChoiceQuestion (its branch is empty), for Phonetic and for unknown
        // types; getSingleChoiceStartJson builds single-choice configs.
        var jsconfig: JSONObject? = null
        if (evaluationType == RBReviewType.Word.getType()
                || evaluationType == RBReviewType.Sentence.getType()
                || evaluationType == RBReviewType.Paragraph.getType()) {//short

            // Same rule as startReview: a non-null list must hold at least one element, and only
            // the first one is used.
            jsconfig = getShortStartJson(evaluationType, if (correctAnswerList != null) correctAnswerList[0] else "", rank)

        } else if (evaluationType == RBReviewType.QuestionsAndAnswers.getType()
                || evaluationType == RBReviewType.Essay.getType()
                || evaluationType == RBReviewType.StoryRetell.getType()) {//long

            // Repeats startReview's long branch but returns the config instead of starting the
            // engine.
            val answers = JSONArray()
            val answersExtra = JSONArray()
            var answerUnextra: JSONArray? = null
            try {
                if (correctAnswerList != null)
                    for (s in correctAnswerList) {
                        answers.put(JSONObject().put("text", s))
                    }

                var isNoneExtra = true

                if (!correctAnswerExtraList.isNullOrEmpty()) {
                    for (s in correctAnswerExtraList) {
                        answersExtra.put(JSONObject().put("text", s))
                        isNoneExtra = false
                    }
                }

                // Same non-keyword rule as startReview, folded into one condition: extras present,
                // type QuestionsAndAnswers, and unKeyList non-empty.
                if (!isNoneExtra
                        && evaluationType == RBReviewType.QuestionsAndAnswers.getType()
                        && !unKeyList.isNullOrEmpty()){
                    answerUnextra = JSONArray()
                    for (str in unKeyList) {
                        answerUnextra.put(JSONObject().put("text", str))
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            jsconfig = getLongStartJson(evaluationType, answers, answersExtra, rank, answerUnextra)
        }  else if (evaluationType == RBReviewType.SingleChoiceQuestion.type){
        }

        // Null means the type is not handled above or the builder failed.
        return jsconfig
    }

    /**
     * 获得单选题的评测参数<br></br>
     */
    fun getSingleChoiceStartJson(correctAnswer: String,
                                 options: List<String>?,
                                 rank: Float): JSONObject?{
        // Null or empty options return null before anything is built, matching the empty check in
        // startSingleChoiceReview.
        if (options.isNullOrEmpty() ) return null
        var json:JSONObject?=null
        try {
            // A null result from the builder is passed through as is.
            json = getSingleChoiceReviewRequest(correctAnswer, options, rank)
        } catch (e: JSONException) {
            Log.i(TAG, "getSingleChoiceStartJson: error")
            e.printStackTrace()
        }
        return json
    }

    /**
     * 获得简单分析类评测json参数<br></br>
     */
    fun getShortStartJson(type: Int,
                          refText: String?,
                          rank: Float): JSONObject? {
        var jsconfig: JSONObject? = null
        try {
            // Null here means getShortReviewRequest caught an exception.
            jsconfig = getShortReviewRequest(type, refText, rank)
        } catch (e: JSONException) {
            Log.i(TAG, "getShortStartJson: error")
            e.printStackTrace()
        }
        return jsconfig
    }

    /**
     * 获得 问答题评测json参数<br></br>
     */
    fun getLongStartJson(type: Int,
                         lm: JSONArray?,
                         key: JSONArray?,
                         rank: Float,
                         unKey: JSONArray?): JSONObject? {
        var jsconfig: JSONObject? = null
        try {
            // Null here means getLongReviewRequest caught an exception.
            jsconfig = getLongReviewRequest(type, lm, key, rank, unKey)
        } catch (e: JSONException) {
            Log.i(TAG, "getLongStartJson: error")
            e.printStackTrace()
        }
        return jsconfig
    }

    /**
     * 单选题评测用
     */
    fun getSingleChoiceReviewRequest(correctAnswer: String,
                                     options: List<String>,
                                     rank: Float): JSONObject? {
        var jsconfig: JSONObject? = null
        try {
            // correctOption is compared with each option index. Example: if it is 1 for options
            // [x, y, z], lm is [{answer:0,text:x},{answer:2,text:y},{answer:0,text:z}]. If it
            // matches no index, every option gets 0.
            val correctOption = Util.letterToPosition(correctAnswer)
            val lm = JSONArray()
            var optionJson: JSONObject
            for (i in options.indices) {
                optionJson = JSONObject()
                if (i == correctOption) {
                    optionJson.put("answer", 2)
                } else {
                    optionJson.put("answer", 0)
                }
                optionJson.put("text", options[i])
                lm.put(optionJson)
            }
            jsconfig = JSONObject()
            jsconfig.put("lm", lm).put("rank", rank).put("precision", Precision.toDouble())
        }catch (e:Exception){
            Logger.e(e,"getSingleChoiceReviewRequest")
            jsconfig = null
        }
        return jsconfig
    }

    /**
     * 准备开始评测<br></br>

     * @param type    评测类型
     * @param refText 标准/发音
     * @param rank    rank
     */
    @Throws(Exception::class)
    fun startShortReview(type: Int,
                         refText: String?,
                         rank: Float) {
        // Sends an implicit broadcast with action stop_repeat_listen before cancelling;
        // startLongReview does the same.
        context.sendBroadcast(Intent("stop_repeat_listen"))
        cancelRecord()
        try {
            // A null config becomes a plain Exception. It is not a JSONException, so it escapes
            // the catch below and reaches the caller, which is why the method declares @Throws.
            val params = getShortReviewRequest(type, refText, rank)
                    ?: throw Exception("评测参数构建失败")
            // getReviewType throws for an int it does not map, and that exception also reaches the
            // caller.
            mEngine.setStartCfg(getReviewType(type), true, params)
            mEngine.start()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * 构造短句型解析（RBReviewType）json参数<br></br>
     *
     * @param type    评测类型
     * @param refText 标准/发音
     * @param rank    rank
     * @return json参数
     */
    fun getShortReviewRequest(type: Int,
                              refText: String?,
                              rank: Float): JSONObject? {

        try {
            // Word adds outputPhones and phdet, and Paragraph adds ret_phone; Sentence and
            // Phonetic get only the three base keys. Example: Word with "apple" and rank 100 gives
            // refText "apple", rank 100, precision, outputPhones 1 and phdet 1.
            val isCategoryWord = type == RBReviewType.Word.getType()
            val jsconfig = JSONObject()
            // A null refText leaves the refText key out, because put with a null value removes the
            // mapping.
            jsconfig.put("refText", refText)
                    .put("rank", rank)
                    .put("precision", Precision.toDouble())

            if (RBReviewType.Paragraph.getType() == type) {
                jsconfig.put("ret_phone", 1)
            }

            if (isCategoryWord) {//是单词还需要发音
                jsconfig.put("outputPhones", 1)
                jsconfig.put("phdet", 1)
            }
            return jsconfig
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * json包中包含标准(“lm”)、得分（rank）、精度(precision)<br></br>
     * 不需要关键词则传null进来即可<br></br>

     * @param type  评测类型
     * @param lm    标准
     * @param key   关键词
     * @param unKey 非关键词
     * @param rank  rank
     */
    @JvmOverloads
    @Throws(Exception::class)
    fun startLongReview(type: Int,
                        lm: JSONArray?,
                        key: JSONArray?,
                        rank: Float,
                        unKey: JSONArray? = null) {
        context.sendBroadcast(Intent("stop_repeat_listen"))
        cancelRecord()
        try {
            val jsconfig = getLongReviewRequest(type, lm, key, rank, unKey)
                    ?: throw Exception("评测参数构建失败")
            mEngine.setStartCfg(getReviewType(type), jsconfig)
            mEngine.start()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }


    /**
     * 构造长句型解析json参数<br></br>
     * 不需要关键词则传null进来即可<br></br>

     * @param type  评测类型
     * @param lm    标准
     * @param key   关键词
     * @param unKey 非关键词
     * @param rank  rank
     * @return json参数
     */
    fun getLongReviewRequest(type: Int,
                             lm: JSONArray?,
                             key: JSONArray?,
                             rank: Float,
                             unKey: JSONArray?
    ): JSONObject? {

        try{
            val jsconfig = JSONObject()
            // Types that match none of the branches below, short types included, keep
            // en.longsent.rec and get no key or points field.
            var coretype = "en.longsent.rec"//正常句型测评
            if (type == RBReviewType.QuestionsAndAnswers.getType()) {
                coretype = "en.pqan.score"
                // A null key leaves the field out. unkey is added only when key holds at least one
                // entry and unKey is not null.
                jsconfig.put("key", key)
                if (key != null && key.length() != 0) {
                    if (unKey != null) {
                        jsconfig.put("unkey", unKey)
                    }
                }
            } else if (type == RBReviewType.Essay.getType()) {
                coretype = "en.pict.score"
                // Essay and StoryRetell put key under points and ignore unKey.
                jsconfig.put("points", key)
            } else if (type == RBReviewType.StoryRetell.getType()) {
                coretype = "en.retell.score"
                jsconfig.put("points", key)
            }

            // Unlike short requests, long requests carry their coreType inside the JSON as well as
            // passing the enum to setStartCfg.
            jsconfig.put("coreType", coretype)
                    .put("rank", rank)
                    .put("precision", Precision.toDouble())
                    .put("lm", lm)
            return jsconfig

        }catch (e:Exception){
            e.printStackTrace()
        }

        return null
    }

    /**
     * 获取最近的一次录音的文件路径<br></br>
     */
    fun getLastRecordPath(): String {
        // Reads the path straight from the engine; this wrapper keeps no copy.
        return mEngine.getWavPath()
    }

    /**
     * 设置录音保存路径<br></br>
     */
    fun setRecordFilePath(path: String) {
        mEngine.setWavPath(path)
    }

    /**
     * 是否正在录音<br></br>
     */
    fun isRecording(): Boolean {
        return mEngine.isRecording()
    }

    /**
     * 停止录音<br></br>
     */
    fun stopRecord() {
        // Calls the engine without a try, so unlike cancelRecord, any exception from stop reaches
        // the caller.
        mEngine.stop()
    }

    /**
     * 取消录音<br></br>
     */
    fun cancelRecord() {
        // Exceptions are logged and swallowed, so every start method can call this first whether
        // or not a recording is running.
        try {
            mEngine.cancel()
        } catch (e: Exception) {
            Log.d(TAG, "cancelRecord: ")
            e.printStackTrace()
        }

    }

    /**
     * 播放录音<br></br>

     * @param filepath 源文件路径
     */
    fun playRecord(filepath: String?) {
        // Stops any current playback before starting the new one; errors from either step are
        // logged, not thrown.
        stopPlayRecord()
        try {
            mEngine.playback(filepath)
        } catch (e: Exception) {
            Logger.e(e, "")
        }

    }

    fun stopPlayRecord() {
        try {
            mEngine.stopPlayBack()
        } catch (e: Exception) {
            Logger.e(e, "")
        }

    }

    /**
     * 是否正在测评<br></br>
     */
    fun isTesting(): Boolean {
        // Returns the engine's flag, not the private isTesting field that the callbacks update.
        return mEngine.isTesting
    }

    /**
     * After removal, engine events still update isTesting and still show error toasts; they are
     * just not forwarded.
     */
    fun removeListener() {
        listener = null
    }

    fun setOnResultListener(listener: MyResultListener?) {
        this.listener = listener
    }

    /**
     * Called once from init. The anonymous object reads listener on each event, so a listener set
     * or removed later takes effect at once.
     */
    private fun setListener() {
        mEngine.setListener(object : RBSingEngine.ResultListener {
            override fun onBegin() {
                isTesting = false
                if (listener != null) {
                    listener!!.onRecordBegin()
                }
            }

            // Only a non-zero code shows a toast and reaches listener.onEnd; an end with code 0
            // only clears isTesting.
            override fun onEnd(resultBody: ResultBody) {
                isTesting = false

                if (resultBody.code != 0) {
                    // The default tip is kept for RECORD_AGAIN_LATER, whose branch cancels the
                    // engine but never reassigns tips.
                    var tips = "上一次录制还未结束，稍后再开始下一次录音!"

                    if (resultBody.code == RBErrorCode.ENGINE_INIT_FAIL.getCode()) {//MUST NOTIFY USER
                        tips = RBErrorCode.ENGINE_INIT_FAIL.getMsg()

                    } else if (resultBody.code == RBErrorCode.ENGINE_REINITINT.getCode()) {
                        tips = RBErrorCode.ENGINE_REINITINT.getMsg()

                    } else if (resultBody.code == RBErrorCode.ENGINE_STOP_FAIL.getCode()) {//MUST NOTIFY USER
                        tips = RBErrorCode.ENGINE_STOP_FAIL.getMsg()

                    } else if (resultBody.code == RBErrorCode.ENGINE_CANCEL_FAIL.getCode()) {
                        tips = RBErrorCode.ENGINE_CANCEL_FAIL.getMsg()

                    } else if (resultBody.code == RBErrorCode.RECORDER_START_FAIL.getCode()) {//MUST NOTIFY USER
                        tips = RBErrorCode.RECORDER_START_FAIL.getMsg()

                    } else if (resultBody.code == RBErrorCode.NO_RECORD_AUTHORITY.getCode()) {//MUST NOTIFY USER
                        tips = RBErrorCode.NO_RECORD_AUTHORITY.getMsg()

                    } else if (resultBody.code == RBErrorCode.FEED_AUDIO_DATA_FAIL.getCode()) {
                        tips = RBErrorCode.FEED_AUDIO_DATA_FAIL.getMsg()

                    } else if (resultBody.code == RBErrorCode.RECORD_TOO_SHORT.getCode()) {//录音长度不够
                        tips = RBErrorCode.RECORD_TOO_SHORT.getMsg()

                    } else if (resultBody.code == RBErrorCode.UNKNOWN_REVIEW_TYPE.getCode()) {//MUST NOTIFY USER
                        tips = RBErrorCode.UNKNOWN_REVIEW_TYPE.getMsg()

                    } else if (resultBody.code == RBErrorCode.RECORD_RESULT_ERROR.getCode()) {
                        // Example: the message for this code, then "，错误码：" and the numeric code
                        // itself.
                        tips = RBErrorCode.RECORD_RESULT_ERROR.getMsg() + "，错误码：" + resultBody.code
                    } else if (resultBody.code == RBErrorCode.RECORD_UNAVAILABLE.getCode()) {
                        tips = "语音评测失败，" + RBErrorCode.RECORD_UNAVAILABLE.getMsg()
                    } else if (resultBody.code == RBErrorCode.RECORD_AGAIN_LATER.getCode()) {
                        // A failing cancel is logged under the same text as the default tip, and
                        // the toast below still shows that tip.
                        try {
                            mEngine.cancel()
                        } catch (e: Exception) {
                            Logger.e(e, "上一次录制还未结束，稍后再开始下一次录音!")
                        }

                    } else {
                        // Any other non-zero code falls through to this generic network message.
                        tips = "语音评测失败,请检查网络后重试！"
                    }

                    // The callback may run on a worker thread, so the toast is shown from the main
                    // looper.
                    if (!TextUtils.isEmpty(tips)) {
                        Handler(Looper.getMainLooper()).post {
                            Toast.makeText(context, tips, Toast.LENGTH_SHORT).show()
                        }
                    }

                    // The toast is only posted, so this listener call can run before the toast
                    // appears.
                    if (listener != null)
                        listener!!.onEnd(resultBody)
                }
            }

            // Ready, length-out, buffer, volume and both VAD timeout events are received but
            // ignored.
            override fun onReady() {

            }

            override fun onRecordLengthOut() {

            }

            // isTesting is true after a normal stop and stays true until onBegin, onEnd or
            // onResult clears it; a cancelled stop leaves it false.
            override fun onRecordStop(isCanceled: Boolean) {
                isTesting = !isCanceled

                if (listener != null) {
                    listener!!.onRecordStop(isCanceled)
                }
            }

            override fun onRecordingBuffer(data: ByteArray, size: Int) {

            }

            // Logs the error id read by RecordResultUtil, then forwards the result JSON unchanged.
            override fun onResult(result: JSONObject) {
                isTesting = false
                Log.d(TAG, "onResult: 测评返回码：" + RecordResultUtil.getErrId(result))
                if (listener != null) {
                    listener!!.onResult(result)
                }
            }

            override fun onUpdateVolume(volume: Int) {

            }

            override fun onFrontVadTimeOut() {

            }

            override fun onBackVadTimeOut() {

            }

            // Forwards playback completion; isTesting is not touched.
            override fun onPlayCompeleted() {
                if (listener != null) {
                    listener!!.onPlayCompeleted()
                }
            }
        })
    }

    /**
     * type 参照[RBReviewType]<br></br>
     */
    @Throws(Exception::class)
    fun getReviewType(type: Int): RBReviewType {

        // Example: RBReviewType.Essay.getType() maps to Essay. Any int not listed gives null,
        // which becomes an Exception("unKnow reviewType") that the start methods let reach their
        // callers.
        val re = when (type) {
            RBReviewType.Word.getType() -> RBReviewType.Word
            RBReviewType.Sentence.getType() -> RBReviewType.Sentence
            RBReviewType.Paragraph.getType() -> RBReviewType.Paragraph
            RBReviewType.QuestionsAndAnswers.getType() -> RBReviewType.QuestionsAndAnswers
            RBReviewType.Essay.getType() -> RBReviewType.Essay
            RBReviewType.StoryRetell.getType() -> RBReviewType.StoryRetell
            RBReviewType.SingleChoiceQuestion.getType() -> RBReviewType.SingleChoiceQuestion
            RBReviewType.Phonetic.getType() -> RBReviewType.Phonetic
            else -> null
        }
        if (re == null) {
            throw Exception("unKnow reviewType")
        }
        return re
    }

    /**
     * 录音状态回调监听<br></br>
     */
    interface MyResultListener {
        /**
         * 开始录制<br></br>
         */
        fun onRecordBegin()

        /**
         * 录制完毕<br></br>
         */
        fun onRecordStop(isCancel: Boolean)

        /**
         * 评测结果<br></br>
         */
        fun onResult(jsonObject: JSONObject)

        /**
         * 评测结束<br></br>
         */
        fun onEnd(resultBody: ResultBody)

        /**
         * 播放完成<br></br>
         */
        fun onPlayCompeleted()
    }
}
