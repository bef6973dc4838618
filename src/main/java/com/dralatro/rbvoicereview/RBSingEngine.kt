/*
 * Records speech through the RecordManager recorder as MP3, uploads the finished file to a review
 * endpoint chosen by review type, and reports the outcome through one ResultListener. Callers call
 * setListener and setStartCfg before start, because the recorder's result callback reads mStartCfg
 * and mReviewType with !!. While recording, each data chunk can feed the RbVad detector, which
 * ends the recording after leading or trailing silence, and checkRecordLength stops it once a
 * per-type time cap is reached. A stop leads to startReview, which posts the audio, config and
 * serial number as multipart data and converts the reply to JSON. Errors at any stage go through
 * buildEndResult and notifyEnd to onEnd, and the last file path is kept for playback.
 */
package com.dralatro.rbvoicereview

import android.Manifest
import android.content.Context
import android.text.TextUtils
import android.util.Log

import com.google.gson.Gson
import com.orhanobut.logger.Logger
import com.dralatro.aivad.RbVad
import com.dralatro.aivad.config.FrameSize
import com.dralatro.aivad.config.Mode
import com.dralatro.aivad.config.SampleRate
import com.dralatro.aivad.config.VadCfg
import com.dralatro.linstenspeakteacher.utils.TextUtil
import com.dralatro.rbvoicereview.bean.BaseReviewResult
import com.dralatro.rbvoicereview.bean.ReviewResultBody
import com.dralatro.rbvoicereview.constraint.AudioTypeEnum
import com.dralatro.rbvoicereview.constraint.RBErrorCode
import com.dralatro.rbvoicereview.constraint.RBReviewType
import com.dralatro.rbvoicereview.constraint.ResultBody
import com.dralatro.rbvoicereview.util.AuthorityUtils
import com.dralatro.rbvoicereview.util.SingEngineJsonUtil
import com.dralatro.rbvoicereview.util.Util
import com.zlw.main.recorderlib.RecordManager
import com.zlw.main.recorderlib.recorder.RecordConfig
import com.zlw.main.recorderlib.recorder.RecordHelper
import com.zlw.main.recorderlib.recorder.listener.RecordStateListener
import com.zlw.main.recorderlib.utils.ByteUtils

import java.io.File

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

import rx.Observable
import rx.Subscriber
import rx.schedulers.Schedulers

/**
 * Instances come only from getInstance (one shared, lazily created engine) or newInstance (a fresh
 * one), and both pass the application context.
 */
class RBSingEngine private constructor(
    private val context: Context
) {
    /**
     * Written from RxJava io-thread callbacks in startReview and read from other threads. It is
     * true from subscription until onNext, onError, onCompleted or unsubscribe, and start also
     * clears it.
     */
    @Volatile
    var isTesting = false
        private set

    /**
     * Makes notifyRecordStop fire at most once per recording. The RECORDING state sets it back to
     * false.
     */
    var isStop : Boolean = false
    /**
     * Set to true when VAD silence ends a recording, and reset to false when the next recording
     * reaches the RECORDING state.
     */
    var isTimeOut : Boolean = false

    //流式播放
    protected lateinit var mStreamAudioPlayer: StreamAudioPlayer

    //音频完整路径
    protected var mAudioPath: String? = null

    //开始录音时间戳
    protected var mStartRecordTimeStamp: Long = 0

    //停止录音时间戳
    protected var mStopRecordTimeStamp: Long = 0

    //启动评测时配置
    protected var mStartCfg: JSONObject? = null

    //评测类型
    protected var mReviewType: RBReviewType? = null

    //是否使用Vad
    protected var mUseVad: Boolean = false

    //前vad尾音时长阈值（毫秒）
    protected var mFrontVadTime: Long = 2 * 1000

    //后vad尾音时长阈值（毫秒）
    protected var mBackVadTime: Long = 2 * 1000

    //vad标志位
    private var isFront: Boolean = true

    //音频编码错误回调
    protected var mAudioErrorCallback: AudioErrorCallback? = null

    /**
     * Only sends onReady, so setListener must be called first or nothing is notified.
     */
    fun createEngine() {
        notifyReady()
    }

    //评测开始配置
    fun setStartCfg(cfg: JSONObject) {
        // Matches the coreType string against each review type's coreType. CNPinYin is not in this
        // list, so it can be chosen only through the overloads that take an RBReviewType, and any
        // other string throws.
        val type = cfg.optString("coreType")
        val reviewType = when (type) {
            RBReviewType.Word.coreType -> {
                RBReviewType.Word
            }
            RBReviewType.Sentence.coreType -> {
                RBReviewType.Sentence
            }
            RBReviewType.Paragraph.coreType -> {
                RBReviewType.Paragraph
            }
            RBReviewType.QuestionsAndAnswers.coreType -> {
                RBReviewType.QuestionsAndAnswers
            }
            RBReviewType.Essay.coreType -> {
                RBReviewType.Essay
            }
            RBReviewType.StoryRetell.coreType -> {
                RBReviewType.StoryRetell
            }
            RBReviewType.SingleChoiceQuestion.coreType -> {
                RBReviewType.SingleChoiceQuestion
            }
            RBReviewType.Phonetic.coreType -> {
                RBReviewType.Phonetic
            }
            else -> {
                throw Exception("未知评测类型")
            }
        }
        setStartCfg(reviewType, false, cfg)
    }

    fun setStartCfg(reviewType: RBReviewType, cfg: JSONObject) {
        setStartCfg(reviewType, false, cfg)
    }

    /**
     * Changes the caller's JSONObject in place: it adds fdetails=1 when asked, removes coreType
     * (the type travels separately and selects the endpoint), and normalises spaces in refText.
     * The object is then stored by reference.
     */
    fun setStartCfg(reviewType: RBReviewType, fdetails: Boolean, cfg: JSONObject) {
        Logger.w("setStartCfg: $cfg")
        if (fdetails) {
            cfg.put("fdetails", 1)
        }
        if (cfg.has("coreType")) {
            cfg.remove("coreType")
        }
        mReviewType = reviewType
        if (cfg.has("refText")) {
            cfg.put("refText", TextUtil.replaceSpecialSpaces(cfg.getString("refText")))
        }
        mStartCfg = cfg
    }

    /**
     * Checks that no recording is running, that the audio permission is granted and that the
     * recorder is available, then resets the VAD state, picks the output file, rewires the
     * recorder listeners and starts recording.
     */
    fun start() {
        try {
            Logger.w("start record")
            //正在录音，不响应录音
            if (isRecording()) {
                buildEndResult(
                    RBErrorCode.RECORD_AGAIN_LATER.code,
                    "Please try again later."
                )
                return
            }

            //权限检测
            if (!AuthorityUtils.permissionChecks(context, Manifest.permission.RECORD_AUDIO)) {
                // Every buildEndResult path ends in a null-safe listener call, so this check only
                // skips building the ResultBody.
                if (mResultListener != null) {
                    buildEndResult(
                        RBErrorCode.NO_RECORD_AUTHORITY.code,
                        "no record authority"
                    )
                }
                return
            }

            // 录音可用性检测
            if (!Util.isAudioRecordAvailable()) {
                buildEndResult(
                    RBErrorCode.RECORD_UNAVAILABLE.code,
                    RBErrorCode.RECORD_UNAVAILABLE.msg
                )
                return
            }

            //重制VAD
            vad.reset()
            isFront = true
            hasVad = false
            isTesting = false

            //音频文件路径
            val filename = "" + System.currentTimeMillis() + "." + audioType.value
            val filePath = getRecordFilePathV1(filename)
            // Keeps the path with its extension so that getWavPath and the no-argument playback
            // methods can find this recording later.
            mLastRecordPath = getLastRecordFilePath(filePath)

            //录音机
            val manager = RecordManager.getInstance()

            manager.changeRecordDir(filePath)

            // The recorder is obtained from getInstance by every engine, so old listeners from
            // earlier start calls are dropped here before new ones are attached and do not stack.
            manager.cleanListener()

            //录音机状态监听器
            manager.setRecordStateListener(object : RecordStateListener {
                override fun onStateChange(state: RecordHelper.RecordState) {
                    when (state) {
                        RecordHelper.RecordState.STOP -> {
                            notifyRecordStop(false)
                        }
                        RecordHelper.RecordState.CANCEL -> {
                            notifyRecordStop(true)
                        }
                        RecordHelper.RecordState.RECORDING -> {
                            // A new recording resets the stop and timeout flags, notifies onBegin
                            // and stamps the start time that checkRecordLength measures from.
                            isStop = false
                            isTimeOut = false
                            notifyBegin()
                            mStartRecordTimeStamp = System.currentTimeMillis()
                        }
                        else -> Unit
                    }
                }

                // Recorder errors go to onEnd with the recorder's own code and message.
                override fun onError(errorCode: Int, error: String) {
                    buildEndResult(
                        errorCode,
                        error
                    )
                }
            })

            //录音结果监听器
            manager.setRecordResultListener {
                val audioFilePath = it.absolutePath
                startReview(audioFilePath, mStartCfg!!, mReviewType!!)
            }

            //录音数据流监听器
            manager.setRecordDataListener {
                if (mUseVad) {
                    val shorts = ByteUtils.toShorts(it)
                    val check = vad.onFrame(shorts)
                    if (isFront && check) {
                        isFront = false
                    }
                    // Example with defaults: if the user stays silent and silence reaches 2000 ms
                    // before any voiced frame, the recording is cancelled. Once speech has been
                    // seen, 2000 ms of trailing silence instead calls stop, the path that leads to
                    // an upload.
                    if (isFront && vad.getSilenceMS() >= mFrontVadTime) {
                        hasVad = true
                        Logger.w("avd stop")
                        isTimeOut = true
                        notifyFrontVadTimeOut()
                        manager.cancel()
                    } else if (!isFront && vad.getSilenceMS() >= mBackVadTime) {
                        hasVad = true
                        Logger.w("avd stop")
                        isTimeOut = true
                        notifyBackVadTimeOut()
                        manager.stop()
                    }
                }
                checkRecordLength()
            }
            manager.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Uploads one recorded file and delivers either a converted JSON result through onResult or an
     * error code through onEnd.
     */
    fun startReview(
        path: String,
        startCfg: JSONObject,
        reviewType: RBReviewType
    ) {
        val retrofit = RBReviewRetrofit.getInstance()
        val reviewApi = retrofit.createRequest(RBReviewApi::class.java)
        val audioFile = File(path)
        // A missing file is reported as FEED_AUDIO_DATA_FAIL, and no request is made.
        if (!audioFile.exists()) {
            Logger.e("文件不存在：$path")
            buildEndResult(
                RBErrorCode.FEED_AUDIO_DATA_FAIL.code,
                "录音文件不存在"
            )
            return
        }
        // The multipart parts are the "audio" file (MIME type taken from its path), the start
        // config as a JSON body, and the device serial from Util.getSn as plain text.
        val audioRequestBody =
            audioFile.asRequestBody(Util.getMimeType(path).toMediaTypeOrNull())
        val audioPart = MultipartBody.Part.createFormData(
            "audio",
            audioFile.name,
            audioRequestBody
        )
        val strRequest = startCfg.toString()
        val requestBody = strRequest.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        val snRequest = Util.getSn().toRequestBody("text/plain; charset=utf-8".toMediaTypeOrNull())
        // This when covers every RBReviewType value and has no else branch, so a new enum value
        // needs a branch here and one in the result conversion below.
        val call: Observable<ReviewResultBody<out BaseReviewResult>> = when (reviewType) {
            RBReviewType.Word -> reviewApi.enWordReview(audioPart, requestBody, snRequest)
            RBReviewType.Sentence -> reviewApi.enSentReview(audioPart, requestBody, snRequest)
            RBReviewType.Paragraph -> reviewApi.enParaReview(audioPart, requestBody, snRequest)
            RBReviewType.QuestionsAndAnswers -> reviewApi.enSpokReview(
                audioPart,
                requestBody,
                snRequest
            )
            RBReviewType.Essay -> reviewApi.enCompReview(audioPart, requestBody, snRequest)
            RBReviewType.StoryRetell -> reviewApi.enRepeatReview(audioPart, requestBody, snRequest)
            RBReviewType.SingleChoiceQuestion -> reviewApi.enChoiceReview(
                audioPart,
                requestBody,
                snRequest
            )
            RBReviewType.Phonetic -> reviewApi.enPhonReview(audioPart, requestBody, snRequest)
            RBReviewType.CNPinYin -> reviewApi.cnPinYinReview(audioPart, requestBody, snRequest)
        }
        val start = System.currentTimeMillis()
        // Subscribing and observing on the io scheduler means onResult and onEnd run off the main
        // thread, so listeners must switch threads before touching UI.
        call.subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .doOnSubscribe {
                isTesting = true
            }
            .doOnUnsubscribe {
                isTesting = false
            }
            .subscribe(object :Subscriber<ReviewResultBody<out BaseReviewResult>>(){
                override fun onCompleted() {
                    isTesting = false
                }

                override fun onError(e: Throwable) {
                    Logger.e(e, "startReview " + e.message)

                    isTesting = false
                    buildEndResult(
                        e.hashCode(),
                        e.message
                    )
                }

                override fun onNext(reviewResult: ReviewResultBody<out BaseReviewResult>?) {
                    isTesting = false
                    Logger.w("reviewType: ${reviewType.name}    review time consumed: ${System.currentTimeMillis() - start}")
                    // A null body is only logged, and the listener gets neither onResult nor
                    // onEnd.
                    if (null == reviewResult) {
                        Logger.w("ReviewResult is null")
                        return
                    }
                    // Two server error codes are passed on with their own messages. Any other
                    // nonzero errno becomes RECORD_RESULT_ERROR.
                    if (reviewResult.errno != 0) {
                        Logger.e("评测结果错误" + Gson().toJson(reviewResult))
                        when (reviewResult.errno) {
                            RBErrorCode.RECORD_TOO_SHORT.code -> {
                                buildEndResult(
                                    RBErrorCode.RECORD_TOO_SHORT.code,
                                    RBErrorCode.RECORD_TOO_SHORT.msg
                                )
                            }
                            RBErrorCode.UNKNOWN_REVIEW_TYPE.code -> {
                                buildEndResult(
                                    RBErrorCode.UNKNOWN_REVIEW_TYPE.code,
                                    RBErrorCode.UNKNOWN_REVIEW_TYPE.msg
                                )
                            }
                            else -> {
                                buildEndResult(
                                    RBErrorCode.RECORD_RESULT_ERROR.code,
                                    RBErrorCode.RECORD_RESULT_ERROR.msg
                                )
                            }
                        }
                        return
                    }
                    // Each converter builds the final JSON from both the start config and the
                    // server reply.
                    val result : JSONObject = when(reviewType) {
                        RBReviewType.Word -> {
                            SingEngineJsonUtil.getWordJsonObject(startCfg, reviewResult)
                        }
                        RBReviewType.Sentence -> {
                            SingEngineJsonUtil.getSentenceJsonObject(startCfg, reviewResult)
                        }
                        RBReviewType.Paragraph -> {
                            SingEngineJsonUtil.getParagraphJsonObject(startCfg, reviewResult)
                        }
                        RBReviewType.QuestionsAndAnswers -> {
                            SingEngineJsonUtil.getQuestionsAndAnswersJsonObject(startCfg, reviewResult)
                        }
                        RBReviewType.Essay -> {
                            SingEngineJsonUtil.getEssayJsonObject(startCfg, reviewResult)
                        }
                        RBReviewType.StoryRetell -> {
                            SingEngineJsonUtil.getStoryRetellJsonObject(startCfg, reviewResult)
                        }
                        RBReviewType.SingleChoiceQuestion -> {
                            SingEngineJsonUtil.getSingleChoiceQuestionJsonObject(startCfg, reviewResult)
                        }
                        RBReviewType.Phonetic -> {
                            SingEngineJsonUtil.getPhoneticJsonObject(startCfg, reviewResult)
                        }
                        RBReviewType.CNPinYin -> {
                            SingEngineJsonUtil.getCNPinYinJsonObject(startCfg, reviewResult)
                        }
                    }
                    // A converted object with no "result" key is reported as SERVER_RESULT_ERROR
                    // instead of being delivered.
                    if (!result.has("result")) {
                        buildEndResult(
                            RBErrorCode.SERVER_RESULT_ERROR.code,
                            RBErrorCode.SERVER_RESULT_ERROR.msg
                        )
                        return
                    }
                    mResultListener?.onResult(result)
                }
            })
    }

    fun stop() {
        Logger.w("RBSingEngine stop")
        // Ends recording normally, so the recorder reports STOP and the result listener triggers
        // the upload.
        RecordManager.getInstance().stop()
    }

    fun cancel() {
        Logger.w("RBSingEngine cancel")
        // Cancels recording, and the state listener then reports CANCEL as onRecordStop(true).
        RecordManager.getInstance().cancel()
    }

    fun cancelQuiet() {
        Logger.w("RBSingEngine cancelQuiet")
        // Makes the same recorder call as cancel.
        RecordManager.getInstance().cancel()
    }

    /**
     * Runs on every data chunk. Example: a Sentence started at time T reaches (28+150)*1000 =
     * 178000 ms at T+178000, so onRecordLengthOut fires and stop is called. Word,
     * SingleChoiceQuestion, Phonetic and CNPinYin are capped at 38000 ms, and Paragraph, Essay and
     * StoryRetell at 298000 ms. With no review type set, allTime stays 0.
     */
    private fun checkRecordLength() {
        //音频比较长，直接停止录音
        mStopRecordTimeStamp = System.currentTimeMillis()
        val t = mStopRecordTimeStamp - mStartRecordTimeStamp
        var allTime = 0L
        when (mReviewType) {
            RBReviewType.Word, RBReviewType.SingleChoiceQuestion, RBReviewType.Phonetic, RBReviewType.CNPinYin -> {
                allTime = (8 + 30) * 1000
            }

            RBReviewType.Sentence, RBReviewType.QuestionsAndAnswers -> {
                allTime = (28 + 150) * 1000
            }

            RBReviewType.Paragraph, RBReviewType.Essay, RBReviewType.StoryRetell -> {
                allTime = (28 + 270) * 1000
            }
            null -> Unit
        }
        if (t >= allTime) {
            notifyRecordLengthOut()
            stop()
        }
    }

    /**
     * 安全删除，如果当前正在录音，则取消录音
     */
    fun deleteSafe() {
        // During a recording this only cancels it and keeps the listeners. Otherwise it clears
        // them.
        if (isRecording()) {
            RecordManager.getInstance().cancel()
        } else {
            delete()
        }
    }

    /**
     * 删除语音评测
     */
    fun delete() {
        // Every notify method calls the listener null-safely, so later callbacks are silently
        // dropped. The recorder and the VAD stay configured.
        mResultListener = null
        mAudioErrorCallback = null
    }

    /**
     * 是否正在录音
     *
     * @return 是否正在录音
     */
    fun isRecording(): Boolean {
        // Reads the state of the recorder obtained from getInstance, so a recording started by
        // another engine instance also counts.
        return RecordManager.getInstance().state == RecordHelper.RecordState.RECORDING
    }



    //外部监听器
    private var mResultListener: ResultListener? = null

    protected fun notifyReady() {
        mResultListener?.onReady()
    }

    fun setListener(listener: ResultListener) {
        //添加监听
        mResultListener = listener
    }

    protected fun notifyEnd(resultBody: ResultBody) {
        // The body is serialised with Gson only for the error log.
        val resultJson = Gson().toJson(resultBody)
        Logger.e("onEnd: 测评错误：$resultJson")
        mResultListener?.onEnd(resultBody)
    }

    protected fun buildEndResult(errorCode: RBErrorCode) {
        // This overload and the next fill requestId with the literal "empty".
        buildEndResult(errorCode.code, errorCode.msg, "empty")
    }

    protected fun buildEndResult(code: Int, message: String?) {
        buildEndResult(code, message, "empty")
    }

    protected fun buildEndResult(code: Int, message: String?, requestIdByCloud: String) {
        val resultBody = ResultBody().apply {
            this.code = code
            this.message = message
            this.requestId = requestIdByCloud
        }
        notifyEnd(resultBody)
    }

    protected fun buildEndResult(requestIdByCloud: String, result: String) {
        // requestId from parseResultJson is overwritten here with the cloud id.
        val resultBody = parseResultJson(result).apply {
            requestId = requestIdByCloud
        }
        notifyEnd(resultBody)
    }

    /**
     * Missing keys keep the defaults errId -1 and error "", and JSON that fails to parse is
     * ignored the same way. For example, {"errId":5,"error":"x"} gives code 5 and message "x". The
     * raw string is always kept in json.
     */
    protected fun parseResultJson(result: String): ResultBody {
        var errId = -1
        var error = ""
        try {
            val jsonObject = JSONObject(result)
            if (jsonObject.has("errId")) {
                //errId/errno
                errId = jsonObject.optInt("errId")
            }
            if (jsonObject.has("error")) {
                error = jsonObject.optString("error")
            }
        } catch (e: Exception) {
        }
        return ResultBody().apply {
            applicationId = ""
            requestId = ""
            code = errId
            message = error
            requestId = ""
            json = result
        }
    }

    protected fun notifyBegin() {
        mResultListener?.onBegin()
    }

    protected fun notifyResult(result: JSONObject?) {
        mResultListener?.onResult(result!!)
    }

    protected fun notifyPlayCompleted() {
        mResultListener?.onPlayCompeleted()
    }

    protected fun notifyFrontVadTimeOut() {
        mResultListener?.onFrontVadTimeOut()
    }

    protected fun notifyBackVadTimeOut() {
        mResultListener?.onBackVadTimeOut()
    }

    protected fun notifyRecordStop(isCancel: Boolean) {
        // isStop makes the STOP or CANCEL callback reach the listener only once per recording.
        if (mResultListener != null && !isStop) {
            isStop = true
            mResultListener?.onRecordStop(isCancel)
        }
    }

    protected fun notifyRecordLengthOut() {
        mResultListener?.onRecordLengthOut()
    }

    /**
     * Callbacks from startReview arrive on an RxJava io thread, and the others arrive on whatever
     * thread the recorder or player uses.
     */
    interface ResultListener {
        fun onReady() //评测引擎准备就绪
        fun onBegin() //开始录音


        fun onRecordingBuffer(bytes: ByteArray, size: Int)


        fun onUpdateVolume(volume: Int) //音量变化

        fun onFrontVadTimeOut() //前端静音超时

        fun onBackVadTimeOut() //后端静音超时

        fun onRecordStop(isCancel: Boolean) //录音停止

        fun onRecordLengthOut() //录音时长超长

        fun onResult(result: JSONObject) //结束评测，得到最终结果

        fun onEnd(resultBody: ResultBody) //评测出错结束
        fun onPlayCompeleted() //录音音乐播放完毕
    }

    //录音最新文件名
    private var mLastRecordPath: String? = null

    fun getFilesDir(context: Context): File {
        // Falls back to internal storage when external app storage is unavailable or its directory
        // does not exist.
        return context.getExternalFilesDir(null)?.takeIf { it.exists() } ?: context.filesDir
    }

    fun getWavDefaultPath(context: Context): String {
        return getFilesDir(context.applicationContext).path + "/record/"
    }

    //vad配置
    private val vadCfg: VadCfg

    /**
     * Set to true when VAD silence ended the recording, and cleared on each start.
     */
    private var hasVad = false

    //语音活动检测，检测到静音超时后停止录音
    private val vad: RbVad

    /**
     * vadCfg must be built before both RbVad and changeBuffSize read it. The recorder is obtained
     * from getInstance and its settings are reapplied, so creating another engine with newInstance
     * reconfigures it too.
     */
    init {
        setWavPath(getWavDefaultPath(context))
        mStreamAudioPlayer = StreamAudioPlayer.getInstance()
        vadCfg = VadCfg.Builder()
            .sampleRate(SampleRate.SAMPLE_RATE_16K)
            .frameSize(FrameSize.FRAME_SIZE_512)
            .mode(Mode.NORMAL)
            .build()
        vad = RbVad(context, vadCfg)

        RecordManager.getInstance().init(context.applicationContext, true)
        // 设置为MP3格式
        RecordManager.getInstance().changeFormat(RecordConfig.RecordFormat.MP3)
        // The recorder's buffer size follows the VAD frame size so that data chunks line up with
        // VAD frames.
        RecordManager.getInstance().changeBuffSize(vadCfg.frameSize.value)
    }

    fun setWavPath(path: String) {
        mAudioPath = path
    }

    fun getWavPath(): String {
        return mLastRecordPath ?: ""
    }


    /**
     * Adds a trailing "/" to mAudioPath when needed, then appends the file name and audio
     * extension.
     */
    private fun getRecordFilePath(filename: String): String {
        Logger.w("getRecordFilePath: $filename")
        if (!mAudioPath!!.endsWith("/")) {
            mAudioPath += "/"
        }
        return mAudioPath + filename + "." + audioType.value
    }

    /**
     * Example: a base of "/x/record/" and a file name of "123.mp3" give "/x/record/123.mp3". A
     * base of "/x/a.wav" is returned unchanged. This may add a separator to mAudioPath itself.
     */
    private fun getRecordFilePathV1(filename: String): String {
        if (!mAudioPath!!.endsWith("." + AudioTypeEnum.WAV.value)) {
            if (!mAudioPath!!.endsWith("." + AudioTypeEnum.PCM.value)) {
                if (!mAudioPath!!.endsWith("." + AudioTypeEnum.MP3.value)) {
                    if (!mAudioPath!!.endsWith(".m")) {
                        if (!mAudioPath!!.endsWith(File.separator)) {
                            mAudioPath += File.separator
                        }
                        return "$mAudioPath$filename"
                    }
                }
            }
        }
        return mAudioPath!!
    }

    /**
     * Example: "/x/record/123.mp3" is returned unchanged, while "/x/take" becomes "/x/take.mp3".
     */
    private fun getLastRecordFilePath(recordPath: String): String {
        if (!recordPath.endsWith("." + AudioTypeEnum.WAV.value)) {
            if (!recordPath.endsWith("." + AudioTypeEnum.MP3.value)) {
                if (!recordPath.endsWith("." + AudioTypeEnum.PCM.value)) {
                    if (!recordPath.endsWith(".m")) {
                        return recordPath + "." + audioType.value
                    }
                }
            }
        }
        return recordPath
    }

    fun playback(path: String?) {
        Log.w("BaseSingEngine", "playback: $path")
        try {
            // ".mp3" contains ".m", so MP3 recordings pass this filter. When playback finishes,
            // onPlayCompeleted is called.
            if (null != path && (path.contains(".wav") ||
                        path.contains(".pcm") || path.contains(".m"))
            ) {
                mStreamAudioPlayer.play(
                    path
                ) { notifyPlayCompleted() }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun playWithInterrupt(path : String?){
        Log.w("BaseSingEngine", "playWithInterrupt: $path")
        try {
            if (null != path && (path.contains(".wav") ||
                        path.contains(".pcm") || path.contains(".m"))
            ) {
                // Same filter as playback, but StreamAudioPlayer's interrupting play method is
                // used.
                mStreamAudioPlayer.playWithInterrupt(
                    path
                ) { notifyPlayCompleted() }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    fun playWithInterrupt() {
        Log.w("BaseSingEngine", "playWithInterrupt: $mLastRecordPath")
        // Does nothing if there has been no recording yet.
        if(TextUtils.isEmpty(mLastRecordPath).not()){

                if (mLastRecordPath!!.contains(".wav") ||
                    mLastRecordPath!!.contains(".pcm") || mLastRecordPath!!.contains(".m")) {
                    playWithInterrupt(mLastRecordPath)
                }
        }
    }


    fun playback() {
        Log.w("BaseSingEngine", "playback")
        try {
            // Plays the last recording when its path passes the same extension filter.
            if (null != mLastRecordPath && (mLastRecordPath!!.contains(".wav") ||
                        mLastRecordPath!!.contains(".pcm") || mLastRecordPath!!.contains(".m"))
            ) {
                mStreamAudioPlayer.play(
                    mLastRecordPath
                ) { notifyPlayCompleted() }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun stopPlayBack() {
        Log.w("BaseSingEngine", "stopPlayBack")
        mStreamAudioPlayer.stopPlay()
    }

    fun setOpenVad(isOpenVAD: Boolean, vadResourcename: String) {
        Log.w("BaseSingEngine", "setOpenVad isOpenVAD: $isOpenVAD  resourceName: $vadResourcename")
        // Only the on/off flag is kept, and the resource name is only logged.
        mUseVad = isOpenVAD
    }

    fun setFrontVadTime(frontVadTime: Long) {
        Log.w("BaseSingEngine", "setFrontVadTime: $frontVadTime")
        // In milliseconds. It is read on every chunk, so a change takes effect during a running
        // recording.
        mFrontVadTime = frontVadTime
    }

    fun setBackVadTime(backVadTime: Long) {
        Log.w("BaseSingEngine", "setBackVadTime: $backVadTime")
        mBackVadTime = backVadTime
    }

    fun setAudioErrorCallback(callback: AudioErrorCallback) {
        // Kept until delete clears it.
        mAudioErrorCallback = callback
    }

    interface AudioErrorCallback {
        fun onAudioError(errorCode: Int)
    }


    companion object {
        /**
         * Created on the first getInstance call and returned on every later call. newInstance
         * creates engines that are not stored here.
         */
        private var rbSingEngine: RBSingEngine? = null

        @JvmStatic
        fun getInstance(context: Context): RBSingEngine {
            if (rbSingEngine == null) {
                rbSingEngine = RBSingEngine(
                    context.applicationContext
                )
            }
            return rbSingEngine!!
        }

        @JvmStatic
        fun newInstance(context: Context) : RBSingEngine {
            return RBSingEngine(context.applicationContext)
        }

        @JvmStatic
        val audioType = AudioTypeEnum.MP3
    }

}
