/*
 * A WebView that sets itself up for one JavaScript page and exposes an InteractionInterface bridge
 * under the name "android", so the page can call native code. Through the bridge the page can read
 * device and app values, start a scan screen, record and score speech, upload recordings, save
 * exported files sent in Base64 chunks and rotate the screen. Results of background work go back
 * to the page by evaluating its global getRecordResult function with the shared task serialized as
 * JSON. Page progress goes to loadState and an OnLoadListener. File chooser requests are held
 * until the host answers them through uploadFile. The host must assign hostActivity before
 * scanning, permission prompts and rotation can work.
 */
package com.dralatro.linstenspeakteacher.view

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.icu.text.SimpleDateFormat
import android.icu.util.Calendar
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.AttributeSet
import android.util.Base64
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.content.FileProvider
import androidx.core.util.Consumer
import androidx.fragment.app.FragmentActivity
import com.google.gson.Gson
import com.orhanobut.logger.Logger
import com.dralatro.linstenspeakteacher.BaseActivity
import com.dralatro.linstenspeakteacher.BaseApplication
import com.dralatro.linstenspeakteacher.DrawBookRecordTask
import com.dralatro.linstenspeakteacher.activity.MainActivity
import com.dralatro.linstenspeakteacher.activity.ScanActivity
import com.dralatro.linstenspeakteacher.beans.FileDataCache
import com.dralatro.linstenspeakteacher.beans.event.EventMessage
import com.dralatro.linstenspeakteacher.dialog.TipsDialog
import com.dralatro.linstenspeakteacher.network.RequestResourceApi
import com.dralatro.linstenspeakteacher.network.RequestResult
import com.dralatro.linstenspeakteacher.network.SpeakRetrofit
import com.dralatro.linstenspeakteacher.utils.FileUtil
import com.dralatro.linstenspeakteacher.utils.MD5Util
import com.dralatro.linstenspeakteacher.utils.NetWorkUtil
import com.dralatro.linstenspeakteacher.utils.PermissionUtils
import com.dralatro.linstenspeakteacher.utils.TextUtil
import com.dralatro.linstenspeakteacher.utils.ToastUtil
import com.dralatro.rbvoicereview.RBSingEngine
import com.dralatro.rbvoicereview.RBVoiceReviewUtil
import com.dralatro.rbvoicereview.constraint.ResultBody
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.io.File
import java.net.URLEncoder

/**
 * Only the two-argument constructor exists, so the view is created by layout inflation with
 * attributes rather than in code.
 */
class MyWebView(context: Context, attributeSet: AttributeSet) :
    WebView(context, attributeSet) {
    /**
     * Holds the callback from onShowFileChooser until uploadFile answers it; only one request is
     * held, and a newer one replaces it.
     */
    private var fileUploadMessage: ValueCallback<Array<Uri>>? = null
    private var onLoadListener: OnLoadListener? = null
    private var onAndroidFunListener: OnAndroidFunListener? = null
    /**
     * Stays at Init until the first onPageStarted, then moves between Loading and LoadCompleted
     * for each page.
     */
    var loadState = Init

    companion object {
        //处于初始状态
        const val Init = -1

        // 正在加载
        const val Loading = 100

        //加载完成
        const val LoadCompleted = 200
        /**
         * Inside the companion object javaClass is the companion's own class, so the tag is the
         * companion's class name.
         */
        val TAG: String = javaClass.name

        // One chunk at a time, in the order the page sends them, so the last one joins them all.
        private val SAVE_DISPATCHER = Dispatchers.IO.limitedParallelism(1)
    }

    /**
     * The one recording task shared by every recording callback; each new recording replaces it,
     * and the listeners change its status and send it to the page.
     */
    private var mTask: DrawBookRecordTask? = null

    inner class InteractionInterface {
        @JavascriptInterface
        fun sendResultByBroadcast(result: String) {
            onAndroidFunListener?.sendResultByBroadcast(result)
        }

        /**
         * Looks the status bar height up among the platform's dimension resources, and returns 0
         * when no such resource is found.
         */
        @JavascriptInterface
        fun getDeviceStatusBarHeight(): Int {
            val resources = context.resources
            val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
            return if (resourceId > 0) {
                resources.getDimensionPixelSize(resourceId)
            } else 0
        }

        @JavascriptInterface
        fun exit() {
            onAndroidFunListener?.exit()
        }

        @JavascriptInterface
        fun openNewUrl(url:String,title:String){
            onAndroidFunListener?.openNewUrl(url, title)
        }

        @JavascriptInterface
        fun getAppFlavor(): String {
            return "dralatro"
        }

        @JavascriptInterface
        fun getAppVersionName(): String {
            return "1.2.1"
        }

        @JavascriptInterface
        fun getAppVersionCode(): Int {
            return 250228001
        }

        /**
         * The id is a millisecond timestamp, returned to the page at once, before any permission
         * answer or scan result. The same id is passed to ScanActivity so the page can match the
         * scan later. With no hostActivity nothing starts, but the id is still returned.
         */
        @JavascriptInterface
        fun scan(): String {
            val taskId = System.currentTimeMillis().toString()
            hostActivity?.let {
                if (it.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    post {
                        PermissionUtils.requestPermission(hostActivity!!, Manifest.permission.CAMERA,
                            "相机权限授权告知", "小郎英语听说需要使用相机扫码识别", true,object : PermissionUtils.OnRequestResultListener {
                                override fun onResult(allGranted: Boolean,queryList: List<String>,deniedList: List<String>) {
                                    if (allGranted){
                                        ScanActivity.start(hostActivity as Activity, taskId)
                                    }
                                }
                            })
                    }
                } else {
                    ScanActivity.start(hostActivity as Activity, taskId)
                }
            }
            return taskId
        }

        @JavascriptInterface
        fun showToast(text: String, isLong: Boolean) {
            // Empty text is ignored, so no blank toast appears.
            if (TextUtil.isEmpty(text)) return
            if (isLong) {
                ToastUtil.showLongTip(text)
            } else {
                ToastUtil.showShortTip(text)
            }
        }

        @JavascriptInterface
        fun startRecord(text: String): String? {
            return startRecording(text, true)
        }

        @JavascriptInterface
        fun startRecordWord(text: String): String? {
            return startRecording(text, false)
        }

        /**
         * The returned id is the MD5 of the current milliseconds plus the text, and stopRecord
         * compares against it. Null is returned when a recording is already running or the text is
         * empty. The task is created on the thread pool before the engine starts, so the engine
         * callbacks find mTask set.
         */
        private fun startRecording(text: String, isSentence: Boolean): String? {
            Log.i(TAG, "InteractionInterface startRecording: ")
            val id = System.currentTimeMillis().toString()
            val md5 = MD5Util.getMD5(id + text)
            if (RBSingEngine.getInstance(context).isRecording() || TextUtil.isEmpty(text)) return null

            BaseApplication.THREAD_POOL.execute {
                initializeTask(md5, text)
                // A new temporary file for each recording; the upload callbacks delete it once the
                // upload completes or fails.
                val savePath = File.createTempFile("record", ".mp3").absolutePath
                RBVoiceReviewUtil.getInstance(context).apply {
                    setRecordFilePath(savePath)
                    setupResultListener(this, savePath)
                    if (isSentence) startSentReview(text, 100) else startWordReview(text, 100)
                }
            }
            return md5
        }

        /**
         * Status 1 marks a task that is created but not yet recording; onRecordBegin moves it to
         * 2.
         */
        private fun initializeTask(id: String, text: String) {
            mTask = DrawBookRecordTask().apply {
                this.id = id
                this.text = text
                status = 1
                startTime = System.currentTimeMillis()
            }
        }

        /**
         * Status moves 2 on begin, 3 when a result arrives with a usable file, 4 on a successful
         * upload, 5 on a timed-out stop, and 6 on failure or onEnd. The page is sent the task on
         * timeout, on onEnd, when the audio file is missing, and when the upload completes or
         * fails.
         */
        private fun setupResultListener(engine: RBVoiceReviewUtil, savePath: String) {
            engine.setOnResultListener(object : RBVoiceReviewUtil.MyResultListener {
                override fun onRecordBegin() {
                    Log.d(TAG, "startRecording onBegin: ")
                    mTask!!.status = 2
                }

                override fun onResult(result: JSONObject) {
                    handleOnResult(result, savePath)
                }

                override fun onRecordStop(isTimeout:Boolean) {
                    Logger.i("${TAG}startRecording onRecordStop: ")
                    // A stop without timeout sends nothing here; the page hears about it later
                    // from onResult or onEnd.
                    if(isTimeout) {
                        mTask!!.status = 5
                        evaluateJavascript(String.format("javascript:getRecordResult(%s)", Gson().toJson(mTask))) {
                            Logger.i("${TAG}onReceiveValue: $it")
                        }
                    }
                }

                override fun onPlayCompeleted() {}

                override fun onEnd(result: ResultBody) {
                    Log.i(TAG, "startRecording onEnd: ")
                    mTask!!.status = 6
                    mTask!!.result = result
                    evaluateJavascript(String.format("javascript:getRecordResult(%s)", Gson().toJson(mTask))) {
                        Logger.i("${TAG}onReceiveValue: $it")
                    }
                }
            })
        }

        /**
         * Without a non-empty audio file the result is not uploaded; the task is sent to the page
         * at once with status 6 and a message.
         */
        private fun handleOnResult(result: JSONObject?, savePath: String) {
            Log.i(TAG, "startRecording onResult: $result")
            if (!BaseApplication.instance.isFileExistsNotEmpty(savePath)) {
                mTask!!.status = 6
                mTask!!.msg = "音频文件错误！"
                evaluateJavascript(String.format("javascript:getRecordResult(%s)", Gson().toJson(mTask))) {
                    Log.i(TAG, "onReceiveValue: $it")
                }
                return
            }

            mTask!!.status = 3
            mTask!!.result = result
            uploadAudioFile(savePath)
        }

        /**
         * The file goes up as a multipart part named "file". The request runs on the IO scheduler
         * and is observed on the main thread, so evaluateJavascript in the callbacks runs on the
         * UI thread. onNext only changes the task, and the page is told once, from onCompleted or
         * from onError.
         */
        private fun uploadAudioFile(savePath: String) {
            val file = File(savePath)
            val body = MultipartBody.Part.createFormData(
                "file",
                file.name,
                RequestBody.create("multipart/form-data".toMediaTypeOrNull(), file)
            )

            SpeakRetrofit.getInstance()
                .createRequest(BaseApplication.SPEAK_RECORD_HOST, RequestResourceApi::class.java)
                .uploadReciteFile(body, SpeakRetrofit.getAuthSignature())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<RequestResult<Map<String, Any>>>() {
                    override fun onNext(result: RequestResult<Map<String, Any>>) {
                        handleUploadResult(result)
                    }

                    override fun onCompleted() {
                        // The page has the uploaded copy; the temporary recording goes.
                        file.delete()
                        evaluateJavascript(String.format("javascript:getRecordResult(%s)", Gson().toJson(mTask))) {
                            Log.i(TAG, "onReceiveValue: $it")
                        }
                    }

                    override fun onError(e: Throwable?) {
                        Log.i(TAG, "VoiceUploadTask: 上传语音文件失败！", e)
                        mTask!!.status = 6
                        mTask!!.msg = "上传语音文件失败！"
                        file.delete()

                        evaluateJavascript(String.format("javascript:getRecordResult(%s)", Gson().toJson(mTask))) {
                            Log.i(TAG, "onReceiveValue: $it")
                        }
                    }
                })
        }

        private fun handleUploadResult(result: RequestResult<Map<String, Any>>) {
            Log.i(TAG, "VoiceUploadTask: 上传成功返回结果：$result")
            // Success needs errno 0 and a data map holding file_url; any other reply keeps the
            // server's errmsg and sets status 6.
            if (result.errno == 0 && result.data != null && result.data!!["file_url"] != null) {
                mTask!!.status = 4
                mTask!!.audioUrl = result.data!!["file_url"] as String
            } else {
                mTask!!.status = 6
                mTask!!.msg = result.errmsg
            }

        }

        /**
         * Stops only when the engine is recording and taskId equals the current task's id, so a
         * stale or null id from the page is ignored without notice.
         */
        @JavascriptInterface
        fun stopRecord(taskId: String?) {
            Log.i(TAG, "InteractionInterface stopRecord: ")
            if (!RBSingEngine.getInstance(context).isRecording() || (mTask == null || !mTask!!.id.equals(
                    taskId
                ))
            ) return
            RBSingEngine.getInstance(context).stop()
        }

        @JavascriptInterface
        fun isNetworkAvailable(): Boolean {
            Log.i(TAG, "isNetworkAvailable: ")
            return NetWorkUtil.isNetworkAvailable()
        }

        /**
         * Returns the current grant state at once. When the permission is missing it asks for it
         * on the UI thread and returns false, so the page must ask again after the user answers.
         */
        @JavascriptInterface
        fun requestRecordPermission(): Boolean {
            var isGranted = true
            if (context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                isGranted = false
                if (hostActivity != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        hostActivity!!.runOnUiThread {
                            PermissionUtils.requestRecordPermission(hostActivity!!,null)
                        }
                    }
                }
            }
            Log.i(TAG, "requestRecordPermission: $isGranted")
            return isGranted
        }

        @JavascriptInterface
        fun callRotate(orientation: Int) {
            // Only 1 selects landscape; every other value selects portrait.
            Log.i(TAG, "callRotate: 界面切换到" + (if (orientation == 1) "横屏" else "竖屏"))
            hostActivity?.requestedOrientation =
                if (orientation == 1) ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        @SuppressLint("SimpleDateFormat")
        @JavascriptInterface
        fun saveFile(taskId: Long, filename: String, total: Int, index: Int, base64: String) {
            Log.d(
                TAG,
                "saveFile: taskId=$taskId filename=$filename index=$index total=%$total，data=$base64"
            )
            if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                CoroutineScope(Dispatchers.Main).launch {
                    hostActivity?.let{
                        PermissionUtils.requestPermission(hostActivity!!, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            "访问存储空间授权告知", "应用需要访问存储空间保存文件", true,object : PermissionUtils.OnRequestResultListener{
                                override fun onResult(allGranted: Boolean,queryList: List<String>,deniedList: List<String>) {
                                    if (allGranted){
                                        saveCFragmentDataToFile(taskId, filename, total, index, base64)
                                    }
                                }
                            })
                    }
                }
            }else {
                saveCFragmentDataToFile(taskId, filename, total, index, base64)
            }
        }

        /**
         * Collects the chunks of one taskId; a chunk with a different taskId starts a new cache,
         * and the old cache is dropped.
         */
        private var fileCache: FileDataCache? = null
        /**
         * Runs on SAVE_DISPATCHER so chunks are written one after another. Only the chunk whose
         * index is total - 1 joins, decodes and writes the whole file. With total 3, chunks 0 and
         * 1 are only cached, and chunk 2 writes the file.
         */
        private fun saveCFragmentDataToFile(taskId: Long, filename: String, total: Int, index: Int, base64: String) {
            CoroutineScope(SAVE_DISPATCHER).launch {
                try {
                    if (fileCache == null || fileCache?.id != taskId) {
                        fileCache = FileDataCache(taskId)
                    }
                    fileCache!!.write(index, base64)
                    if (index == total - 1) {
                        val fileData = Base64.decode(fileCache!!.complete(), Base64.DEFAULT)
                        val sdf = SimpleDateFormat("yyyyMMddHHmmss")
                        val instance = Calendar.getInstance()
                        // The saved name is the first part from getFileInfo, an underscore, a
                        // yyyyMMddHHmmss timestamp, a dot and the second part. If getFileInfo
                        // gives "report" and "pdf", the name is report_<timestamp>.pdf.
                        val fileInfo = FileUtil.getFileInfo(File(filename).name)
                        val saveFileName =
                            fileInfo[0] + "_" + sdf.format(instance.time) + "." + fileInfo[1]

                        // The file is kept under export in the app's file directory and copied to
                        // a public directory. The URI for opening or sharing is built from the
                        // app's own copy.
                        val file = FileUtil.saveFileToFileDir("export${File.separator}$saveFileName", fileData)
                        if (file != null) {
                            FileUtil.saveFileToPublicDirectory(saveFileName, fileData)
                            val uri: Uri
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                uri = FileProvider.getUriForFile(
                                    context,
                                    context.packageName + ".fileprovider", file
                                )
                            } else {
                                uri = Uri.fromFile(file)
                            }

                            withContext(Dispatchers.Main) {
                                showFileSaveSuccessDialog(
                                    uri,
                                    FileUtil.getFileMimeType(saveFileName)
                                )
                            }
                        } else {
                            ToastUtil.showShortTip("导出文件失败")
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    ToastUtil.showShortTip("导出异常：${e.message}")
                }
            }
        }

        /**
         * "Open" views the file through a chooser, and "Share" sends it. Both grant read access to
         * the URI so the receiving app can read the FileProvider content.
         */
        private fun showFileSaveSuccessDialog(uri: Uri, mimeType: String) {
            val dialog = TipsDialog(context)
            dialog.setTips("文件保存成功")
            dialog.setPositive("打开")
            dialog.setNegative("分享")
            dialog.setListener(object : TipsDialog.OnButtonClickListener {
                override fun OnNegativeClick() {
                    val intent = Intent(Intent.ACTION_SEND)
                    intent.setType(mimeType)
                    intent.putExtra(Intent.EXTRA_STREAM, uri)
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    dialog.context.startActivity(intent)
                    dialog.dismiss()
                }

                override fun OnPositiveClick() {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.setDataAndType(uri, mimeType)
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    try {
                        dialog.context.startActivity(
                            Intent.createChooser(
                                intent,
                                "打开文件"
                            )
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                        ToastUtil.showShortTip("没有可以打开此文件的应用")
                    }
                    dialog.dismiss()
                }
            })
            dialog.setCancelable(true)
            dialog.show()
        }
    }

    var hostActivity:FragmentActivity? = null

    /**
     * Settings for a script-driven page. LOAD_NO_CACHE always fetches from the network,
     * MIXED_CONTENT_NEVER_ALLOW blocks http resources on https pages, and textZoom 100 ignores the
     * system font scale.
     */
    init {
        val webSettings = settings

        //声明支持js
        webSettings.javaScriptEnabled = true
        webSettings.useWideViewPort = false
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.domStorageEnabled = true
        webSettings.databaseEnabled = true
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        ///是否使用 WebView 推荐的“概览模式”加载页面
        webSettings.loadWithOverviewMode = true
        // 开启 DOM storage API 功能
        webSettings.domStorageEnabled = true
        webSettings.setAppCacheEnabled(true)
        webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW;
        webSettings.textZoom = 100

        webViewClient = object :WebViewClient(){

            // http and https URLs load in this view. Other schemes go to the system as
            // ACTION_VIEW, where a missing handler app is only logged, and true stops the WebView
            // from loading them itself.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (url.startsWith("http")){
                    view.loadUrl(url)
                }else {
                    try {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        context.startActivity(intent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    return true
                }
                return false
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                loadState = Loading
                onLoadListener?.pageStarted()
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                loadState = LoadCompleted
                onLoadListener?.pageFinished()
            }
            // Resource loading stops as soon as the network is reported unavailable.
            override fun onLoadResource(view: WebView?, url: String?) {
                if (!NetWorkUtil.isNetworkAvailable()) {
                    view?.stopLoading()
                } else {
                    super.onLoadResource(view, url)
                }
            }

            // Only the numeric error code reaches the listener, as a string.
            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?,failingUrl: String?) {
                onLoadListener?.onError(errorCode.toString())
                super.onReceivedError(view, errorCode, description, failingUrl)
            }
        }

        webChromeClient = object :WebChromeClient(){
            // Returning true takes charge of the request, so the stored callback must later get a
            // value through uploadFile. The EventBus message asks the host screen to open a
            // picker.
            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                fileUploadMessage = filePathCallback
                EventBus.getDefault().post(EventMessage(MainActivity.OPEN_TAG).apply {
                    code = BaseActivity.WEB_FILE_CHOOSE
                })
                return true
            }
        }
        // The page reaches the bridge as window.android.
        addJavascriptInterface(InteractionInterface(),"android")
    }

    //跳转设置界面
    private fun jumpAppDetailSettings(){
        // Opens the system settings page for this app's package.
        val intent = Intent()
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        intent.data = Uri.fromParts("package", context.packageName, null)
        context.startActivity(intent)
    }

    /**
     * Builds "javascript:name(args)" and evaluates it. Encoded params are URL-encoded and
     * single-quoted, so "a b" becomes name('a+b') and the page must decode it. Unencoded params go
     * in as a raw JavaScript expression, such as a JSON literal. The response gets the result of
     * that expression as a JSON string.
     */
    fun executeJsFunc(funcName: String, params: String, isEncode:Boolean, response: Consumer<String>? = null){
        // Encoded text is handed over as a JavaScript string.
        val p = if (isEncode){
            "'" + URLEncoder.encode(params,"UTF-8") + "'"
        }else params
        val func = String.format("javascript:%s(%s)", funcName, p)
        val valueCallback: ValueCallback<String> =
            ValueCallback { s ->
                Log.d(TAG, "executeJsFunc: receive msg $s")
                response?.accept(s)
            }
        this.evaluateJavascript(func, valueCallback)
    }

    /**
     * Answers the stored chooser callback and clears it, so a second call with no new request does
     * nothing.
     */
    fun uploadFile(uris:Array<Uri>){
        fileUploadMessage?.onReceiveValue(uris)
        fileUploadMessage = null
    }

    fun setOnAndroidFunListener(listener: OnAndroidFunListener){
        onAndroidFunListener = listener
    }

    fun setOnLoadListener(listener: OnLoadListener){
        onLoadListener = listener
    }

    /**
     * Receives the bridge calls that the host screen must handle; when no listener is set, those
     * calls do nothing.
     */
    interface OnAndroidFunListener{
        fun sendResultByBroadcast(result:String)
        fun openNewUrl(url: String,title:String)
        fun exit()
    }

    /**
     * Receives page start, finish and load error events from the WebViewClient.
     */
    interface OnLoadListener{
        fun pageStarted()
        fun pageFinished()
        fun onError(errorMessage:String)
    }
}
