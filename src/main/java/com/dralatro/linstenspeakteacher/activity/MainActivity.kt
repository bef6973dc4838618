/*
 * Hosts the listen-speak page in MyWebView and connects the page to the app. A result from the
 * page is broadcast, a URL from the page opens in WebActivity, and an exit request from the page
 * closes every activity. A file-chooser event from EventBus starts a picker, and the picked file
 * goes back to the page, as does a scan result. The page loads only after the stored term flag is
 * set, either by an earlier agreement or through the non-cancelable UserTermDialog. A failed load
 * sets loadFailed, and the next connected network callback clears the flag and reloads.
 */
package com.dralatro.linstenspeakteacher.activity

import android.content.Intent
import android.view.LayoutInflater
import com.dralatro.linstenspeakteacher.ActivityStack
import com.dralatro.linstenspeakteacher.BaseActivity
import com.dralatro.linstenspeakteacher.beans.event.EventMessage
import com.dralatro.linstenspeakteacher.databinding.ActivityMainBinding
import com.dralatro.linstenspeakteacher.dialog.TipsDialog
import com.dralatro.linstenspeakteacher.dialog.UserTermDialog
import com.dralatro.linstenspeakteacher.utils.AppSharedPreferencesHelper
import com.dralatro.linstenspeakteacher.utils.Constant
import com.dralatro.linstenspeakteacher.view.MyWebView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

/**
 * Shows the listen-speak web app in MyWebView, after the user term is agreed to on first run.
 */
class MainActivity : BaseActivity<ActivityMainBinding>() {
    /**
     * Set by onError and cleared only in onNetworkStateChange, so each failure gets one reload on
     * the next connected callback.
     */
    private var loadFailed = false

    override fun createBinding(layoutInflater: LayoutInflater?): ActivityMainBinding {
        return ActivityMainBinding.inflate(layoutInflater)
    }

    override fun init() {
        binding.web.hostActivity = this
        binding.web.setOnAndroidFunListener(object : MyWebView.OnAndroidFunListener {
            override fun sendResultByBroadcast(result: String) {
                // Passes the page's result string to receivers of RESULT_ACTION under the extra
                // "result".
                sendBroadcast(Intent(RESULT_ACTION).putExtra("result", result))
            }

            override fun openNewUrl(url: String, title: String) {
                // WebActivity reads these same "url" and "title" extras.
                startActivity(Intent(this@MainActivity, WebActivity::class.java)
                    .putExtra("url", url).putExtra("title", title))
            }

            override fun exit() {
                // Closes the whole activity stack, not just this screen.
                ActivityStack.finishAllActivities()
            }
        })
        binding.web.setOnLoadListener(object : MyWebView.OnLoadListener {
            override fun pageStarted() {}

            override fun pageFinished() {}

            override fun onError(errorMessage: String) {
                // Only errors are recorded; neither pageStarted nor pageFinished touches the flag.
                loadFailed = true
            }
        })
        // Any non-empty stored value counts as agreed; the dialog stores "1".
        if (AppSharedPreferencesHelper.getString(AGREED_TERMS).isNotEmpty()) {
            binding.web.loadUrl(Constant.SPEAK_LISTEN_URL)
            return
        }
        val dialog = UserTermDialog(this)
        // Not cancelable, so the back key cannot dismiss the dialog without a choice.
        dialog.setCancelable(false)
        dialog.setListener(object : TipsDialog.OnButtonClickListener {
            override fun OnPositiveClick() {
                // Saved before loading, so the next launch goes straight to the page.
                AppSharedPreferencesHelper.saveString(AGREED_TERMS, "1")
                dialog.dismiss()
                binding.web.loadUrl(Constant.SPEAK_LISTEN_URL)
            }

            override fun OnNegativeClick() {
                dialog.dismiss()
                // Declining closes the activity without loading the page or saving anything.
                finish()
            }
        })
        dialog.show()
    }

    /**
     * Delivered on the main thread because the handler starts an activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(message: EventMessage) {
        if (message.tag == OPEN_TAG && message.code == WEB_FILE_CHOOSE) {
            // Any openable file of any MIME type; the same request code routes the result back in
            // onActivityResult.
            val intent = Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*")
            startActivityForResult(intent, WEB_FILE_CHOOSE)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == WEB_FILE_CHOOSE) {
            val uri = data?.data
            // The page gets an answer on every outcome: the chosen Uri, or an empty array when the
            // user cancels or no Uri comes back.
            binding.web.uploadFile(if (resultCode == RESULT_OK && uri != null) arrayOf(uri) else emptyArray())
        } else if (requestCode == ScanActivity.SCAN_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            // Extras url "u" and taskId "t" become {"url":"u","taskId":"t"} for the page function
            // scanResult; if an extra is missing, org.json leaves its key out.
            val json = JSONObject().put("url", data.getStringExtra("url")).put("taskId", data.getStringExtra("taskId"))
            binding.web.executeJsFunc("scanResult", json.toString(), false)
        }
    }

    override fun needEventBus() = true

    override fun onNetworkStateChange(connect: Boolean) {
        // Reloads only after a failed load, once the network is back.
        if (connect && loadFailed) {
            loadFailed = false
            binding.web.reload()
        }
    }

    companion object {
        /**
         * Tag that EventMessage senders use to address this activity's file picker.
         */
        const val OPEN_TAG = "MainActivity"
        /**
         * Preference key for the agreement flag; only whether its value is empty matters.
         */
        private const val AGREED_TERMS = "agreed_user_term"
        private const val RESULT_ACTION = "com.dralatro.linstenspeakteacher.RESULT"
    }
}
