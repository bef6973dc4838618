/*
 * Drives the JavaScript object named "android" on MainActivity's MyWebView under Robolectric and
 * checks each effect through shadows. The tests cover opening a second screen, small query and UI
 * calls, the web file chooser, and saving a file sent in Base64 chunks. Each test starts from
 * startMain and then reads started activities, toasts, broadcasts, requested permissions or
 * written files. Background work such as the file save is awaited with waitFor, which also runs
 * the main looper.
 */
package com.dralatro.linstenspeakteacher

import android.Manifest.permission.RECORD_AUDIO
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Environment
import android.util.Base64
import android.view.View
import android.webkit.ValueCallback
import android.widget.TextView
import android.widget.Toast
import com.dralatro.linstenspeakteacher.activity.WebActivity
import com.dralatro.linstenspeakteacher.dialog.TipsDialog
import com.dralatro.linstenspeakteacher.view.MyWebView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

class BridgeTest : AppTest() {
    /**
     * The Robolectric application records started activities, sent broadcasts and granted
     * permissions, and the tests read them from here.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun openNewUrlShowsThePageInANewScreen() {
        // The base URL comes from the system property read before the app starts; AppTest starts
        // the server ahead of every test class.
        val url = System.getProperty("speak.listen.url") + "notice.html"
        startMain().web.bridge.openNewUrl(url, "通知")
        // nextStartedActivity removes the intent it returns, so every later read sees only newer
        // starts.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(WebActivity::class.java.name, intent.component!!.className)
        // The page is built from the very intent the bridge sent, so its title and loaded URL show
        // what openNewUrl passed along.
        val page = Robolectric.buildActivity(WebActivity::class.java, intent).setup().get()
        assertEquals("通知", page.findViewById<TextView>(R.id.tv_title)!!.text.toString())
        assertEquals(url, shadowOf(page.findViewById<MyWebView>(R.id.web)).lastLoadedUrl)
        page.findViewById<View>(R.id.btn_back)!!.performClick()
        assertTrue(page.isFinishing)
    }

    @Test
    fun smallBridgeCalls() {
        val main = startMain()
        val b = main.web.bridge
        val info = app.packageManager.getPackageInfo(app.packageName, 0)
        assertEquals(info.versionName, b.getAppVersionName())
        assertEquals(info.versionCode, b.getAppVersionCode())
        assertEquals("dralatro", b.getAppFlavor())
        assertTrue(b.getDeviceStatusBarHeight() > 0)
        assertTrue(b.isNetworkAvailable())
        // The empty message comes first, and the test then checks that the latest toast is the
        // non-empty long one. idle() lets any work posted to the main looper run before the check.
        b.showToast("", false)
        b.showToast("请先录音", true)
        idle()
        assertEquals("请先录音", ShadowToast.getTextOfLatestToast())
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().duration)
        // 1 asks for landscape and 0 for portrait; the activity's requested orientation shows the
        // result.
        b.callRotate(1)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.requestedOrientation)
        b.callRotate(0)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.requestedOrientation)
        b.sendResultByBroadcast("{\"done\":1}")
        val sent = shadowOf(app).broadcastIntents.last()
        assertEquals("com.dralatro.linstenspeakteacher.RESULT", sent.action)
        assertEquals("{\"done\":1}", sent.getStringExtra("result"))
        // Without RECORD_AUDIO the call returns false, adds the rational_root view to the window
        // and asks for exactly that one permission. Once it is granted, the same call returns
        // true.
        assertFalse(b.requestRecordPermission())
        assertNotNull(main.window.decorView.findViewById(R.id.rational_root))
        assertEquals(RECORD_AUDIO, shadowOf(main).lastRequestedPermission.requestedPermissions.single())
        shadowOf(app).grantPermissions(RECORD_AUDIO)
        assertTrue(b.requestRecordPermission())
        // A second screen is opened so that exit() is seen to finish more than the main activity.
        val other = Robolectric.buildActivity(WebActivity::class.java).setup().get()
        b.exit()
        assertTrue(main.isFinishing && other.isFinishing)
    }

    @Test
    fun fileInputGetsThePickedFileOrNothing() {
        val main = startMain()
        val web = main.web
        val got = ArrayList<Array<Uri>>()
        val picked = Uri.parse("content://media/external/file/7")
        // The first pass returns RESULT_OK and the callback gets the picked Uri. The second pass
        // returns RESULT_CANCELED and the callback gets an empty array, even though the result
        // Intent still carries data.
        for (ok in listOf(true, false)) {
            shadowOf(web).webChromeClient.onShowFileChooser(web, ValueCallback { got.add(it) }, null)
            val pick = shadowOf(main).nextStartedActivityForResult
            assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
            shadowOf(main).receiveResult(pick.intent, if (ok) RESULT_OK else RESULT_CANCELED, Intent().setData(picked))
        }
        assertArrayEquals(arrayOf(picked), got[0])
        assertEquals(0, got[1].size)
    }

    @Test
    fun saveFileWritesTheJoinedChunksAndOffersOpenAndShare() {
        // The test later reads a copy in the public Downloads folder, so the storage permission is
        // granted before the activity starts.
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE)
        val main = startMain()
        val text = "姓名,成绩\n李雷,95\n"
        val data = Base64.encodeToString(text.toByteArray(), Base64.NO_WRAP)
        // The split at 6 is not a multiple of 4 Base64 characters, so the expected text only comes
        // out if the chunks are joined as text before decoding. Both calls share id 7, and indices
        // 0 and 1 belong to a total of 2.
        main.web.bridge.saveFile(7L, "exports/成绩单.csv", 2, 0, data.substring(0, 6))
        Thread.sleep(200)
        main.web.bridge.saveFile(7L, "exports/成绩单.csv", 2, 1, data.substring(6))
        // The write happens off the main thread; the success dialog is the signal that it has
        // finished.
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        val name = File(app.filesDir, "export").list()!!.single()
        // The saved name is the original base name, an underscore and 14 digits, with the
        // extension kept; the folder part "exports/" is dropped.
        assertTrue(name, name.matches(Regex("成绩单_\\d{14}\\.csv")))
        assertEquals(text, File(app.filesDir, "export/$name").readText())
        assertEquals(text, File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name).readText())
        val dialog = ShadowDialog.getLatestDialog() as TipsDialog
        assertEquals("文件保存成功", dialog.tipsView.text.toString())
        // The positive button starts a chooser whose wrapped intent carries the FileProvider Uri
        // of the exported file, with the name Uri-encoded.
        dialog.findViewById<View>(R.id.positive)!!.performClick()
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val uri = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.data!!
        assertEquals("content://com.dralatro.linstenspeakteacher.fileprovider/export/" + Uri.encode(name), uri.toString())
        // The negative button shares the same Uri as EXTRA_STREAM and also closes the dialog.
        dialog.findViewById<View>(R.id.negative)!!.performClick()
        val share = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals(uri, share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
        assertFalse(dialog.isShowing)
    }
}
