/*
 * Pins the behaviour of shared helpers with fixed inputs: Chinese numerals, text splitting and
 * spacing, URL parsing, MD5, HTML tag rewriting, stack traces, chunk joining, system UI flags,
 * toasts, permission results and BaseApplication's click throttle and device code. The first tests
 * are pure function calls. The last two use Robolectric shadows for the window, toasts, started
 * activities, the system clock and the telephony service. Static state that outlives a test, such
 * as clickMap and deviceCode, is reset before and after use.
 */
package com.dralatro.linstenspeakteacher

import android.Manifest.permission.READ_PHONE_STATE
import android.Manifest.permission.REQUEST_INSTALL_PACKAGES
import android.app.Activity
import android.content.Intent
import android.provider.Settings
import android.telephony.TelephonyManager
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import com.dralatro.baselibrary.utils.HtmlUtil
import com.dralatro.baselibrary.utils.Util
import com.dralatro.linstenspeakteacher.beans.FileDataCache
import com.dralatro.linstenspeakteacher.utils.MD5Util
import com.dralatro.linstenspeakteacher.utils.PermissionUtils
import com.dralatro.linstenspeakteacher.utils.SystemUiUtil
import com.dralatro.linstenspeakteacher.utils.TextUtil
import com.dralatro.linstenspeakteacher.utils.ToastUtil
import com.dralatro.linstenspeakteacher.utils.UrlUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.UnknownHostException
import java.time.Duration

class HelpersTest : AppTest() {
    /**
     * A getter, so each use reads the current instance.
     */
    private val app get() = BaseApplication.instance

    @Test
    fun textNumberAndSplitRules() {
        // Leading "一" is dropped before 十 (10 is "十", 110000 is "十一万"), and a skipped digit place
        // becomes one "零": 1005 is "一千零五" and 10050 is "一万零五十".
        mapOf(0 to "零", 10 to "十", 15 to "十五", 1005 to "一千零五", 1200 to "一千二百", 10050 to "一万零五十",
            100000 to "十万", 110000 to "十一万", 100000000 to "一亿").forEach { (n, s) -> assertEquals(s, TextUtil.numberToChinese(n)) }
        // Only the first run is returned: "ab12cd34" gives "12", not "1234", and "12ab3" gives
        // "ab".
        assertEquals("12", TextUtil.getNumbers("ab12cd34"))
        assertEquals("ab", TextUtil.splitNotNumber("12ab3"))
        // Both ASCII and full-width marks split the text; the pieces are trimmed and empty pieces
        // dropped.
        assertEquals(listOf("Hi", "you", "好的"), TextUtil.splitStringBySymbol(" Hi, you！好的。 "))
        // Whole scores lose their ".0", and halves keep one decimal.
        assertEquals("85|85.5", TextUtil.getShowScore(85f) + "|" + TextUtil.getShowScore(85.5f))
        // Applying it twice gives the same result as once: one space after each mark, never two.
        assertEquals("a, b. ", TextUtil.addSpaceAfterSymbol(TextUtil.addSpaceAfterSymbol("a,b.")))
        // The result 2 is not the character offset of "." (which is 4); "." is the second
        // punctuation mark in the text.
        assertEquals(2, TextUtil.getIndexOfSpecificPunctuation("a, b. c!", "."))
        // The literal text "null" counts as empty, and a trailing space followed by a newline
        // counts as ending with spaces.
        assertTrue(TextUtil.isEmpty("null") && TextUtil.endWithSpaces("a \n"))
    }

    @Test
    fun nameBeforeAFullWidthColonIsFound() {
        // The result counts the name and its colon: "Tom:" is 4 and "李雷：" is 3. A name that
        // contains a period gives -1.
        assertEquals(4, TextUtil.getNameLength("Tom: hi"))
        assertEquals(-1, TextUtil.getNameLength("Mr. Li: hi"))
        assertEquals(3, TextUtil.getNameLength("李雷：你好"))
    }

    @Test
    fun spaceIsAddedOnlyWhereMissing() {
        assertEquals("a, b", TextUtil.addSpaceAfterPunctuation("a,b"))
        assertEquals("a, b", TextUtil.addSpaceAfterPunctuation("a, b"))
        // A comma between digits is part of a number and gets no space.
        assertEquals("1,000", TextUtil.addSpaceAfterPunctuation("1,000"))
    }

    @Test
    fun urlMd5HtmlAndStackTraceHelpers() {
        // The scheme must match too, so http fails against an https domain.
        assertTrue(UrlUtils.matchesDomain("https://listen-speak.example/task?code=1", "https://listen-speak.example"))
        assertFalse(UrlUtils.matchesDomain("http://listen-speak.example/task?code=1", "https://listen-speak.example"))
        val url = "https://listen-speak.example/task?a=1&code=x%20y+z&flag"
        // Both %20 and + decode to a space, and a key with no "=" gives null.
        assertEquals("x y z", UrlUtils.getQueryParam(url, "code"))
        assertNull(UrlUtils.getQueryParam(url, "flag"))

        val abc = "900150983cd24fb0d6963f7d28e17f72"
        // The three string variants must agree with each other and with the two file variants on
        // the same content, while an empty string gives an empty result.
        assertEquals(listOf(abc, abc, abc), listOf(MD5Util.getMd5("abc"), MD5Util.getMD5("abc"), MD5Util.createMD5("abc", "UTF-8")))
        assertEquals("", MD5Util.getMd5(""))
        val file = File.createTempFile("md5", ".txt").apply { writeText("abc") }
        assertEquals(abc, MD5Util.getFileMd5(file))
        assertEquals(abc, MD5Util.generateFileMD5(file.path))

        // b and strong both become span, and every other tag and attribute stays as it was.
        assertEquals("<p><span>Hi</span> <span>there <a href=\"x\">y</a></span></p>",
            HtmlUtil.removeBoldTags("<p><b>Hi</b> <strong>there <a href=\"x\">y</a></strong></p>"))

        // A cause chain that contains UnknownHostException yields an empty trace; other exceptions
        // yield a trace that includes their message.
        assertEquals("", Util.getStackTraceString(RuntimeException("x", UnknownHostException("h"))))
        assertTrue(Util.getStackTraceString(IllegalStateException("boom")).contains("boom"))
        assertThrows(NullPointerException::class.java) { Util.checkNotNull(null) }
    }

    @Test
    fun chunksJoinInIndexOrder() {
        // Chunks are joined by ascending index whatever the order of writes, and gaps between
        // indices (0, 2, 10) are allowed.
        val cache = FileDataCache(1)
        cache.write(10, "k")
        cache.write(2, "c")
        cache.write(0, "a")
        assertEquals("ack", cache.complete())
    }

    @Test
    fun systemUiToastAndPermissionHelpers() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val decor = activity.window.decorView
        SystemUiUtil.setDefaultSystemUiStyle(activity.window)
        decor.systemUiVisibility = 0
        // Visibility is cleared and the change is dispatched; the style flags being back
        // afterwards shows that setDefaultSystemUiStyle restores them on such changes.
        decor.dispatchSystemUiVisibilityChanged(0)
        val style = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        assertEquals(style, decor.systemUiVisibility and style)
        SystemUiUtil.hideAll(activity.window)
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN != 0)

        // Showing a second toast cancels the first one, and the resource-id overload resolves the
        // string.
        ToastUtil.showShortTip("一")
        idle()
        val first = ShadowToast.getLatestToast()
        ToastUtil.showLongTip(R.string.app_name)
        idle()
        assertTrue(shadowOf(first).isCancelled)
        assertEquals(app.getString(R.string.app_name), ShadowToast.getTextOfLatestToast())
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().duration)

        var denied: List<String>? = null
        PermissionUtils.requestInstallPackagesPermission(activity, object : PermissionUtils.OnRequestResultListener {
            override fun onResult(allGranted: Boolean, queryList: List<String>, deniedList: List<String>) {
                denied = deniedList
            }
        })
        val ask = shadowOf(app).nextStartedActivity
        // The fake result reports the permission as denied (-1). The listener then gets it in
        // deniedList, and the app's details settings page opens for this package.
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, Intent()
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", arrayOf(REQUEST_INSTALL_PACKAGES))
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", intArrayOf(-1)))
        idle()
        assertEquals(listOf(REQUEST_INSTALL_PACKAGES), denied)
        val settings = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:" + app.packageName, settings.dataString)
    }

    @Test
    @Config(instrumentedPackages = ["com.dralatro.linstenspeakteacher.BaseApplication"]) // its clock follows SystemClock
    fun applicationHelpers() {
        val tag = "helpers-tap"
        // clickMap is static and survives earlier tests, so the tag is cleared first. Taps at 0,
        // 300 and 600 ms give false, true, false.
        BaseApplication.clickMap.remove(tag)
        val taps = listOf(0L, 300L, 300L).map { ShadowSystemClock.advanceBy(Duration.ofMillis(it)); BaseApplication.isFastClick(tag) }
        assertEquals(listOf(false, true, false), taps)

        // deviceCode is cached in a static field. It is "" without READ_PHONE_STATE and the device
        // id once granted; the cached value survives a new IMEI until it is cleared, after which
        // the IMEI is returned.
        BaseApplication.deviceCode = null
        val phone = shadowOf(app.getSystemService(TelephonyManager::class.java))
        phone.setDeviceId("A0000012345678")
        assertEquals("", app.deviceCode)
        shadowOf(app).grantPermissions(READ_PHONE_STATE)
        assertEquals("A0000012345678", app.deviceCode)
        phone.setImei("860000000000001")
        assertEquals("A0000012345678", app.deviceCode)
        BaseApplication.deviceCode = null
        assertEquals("860000000000001", app.deviceCode)
        // Cleared again so that later tests do not see this device code.
        BaseApplication.deviceCode = null

        assertEquals(250228001, app.versioncode)
        val empty = File(app.filesDir, "empty.mp3").apply { writeBytes(ByteArray(0)) }
        val full = File(app.filesDir, "full.mp3").apply { writeBytes(byteArrayOf(1)) }
        // null, a missing file and an empty file all count as absent; one byte is enough to count
        // as present.
        assertEquals(listOf(false, false, false, true),
            listOf(null, File(app.filesDir, "none.mp3").path, empty.path, full.path).map { app.isFileExistsNotEmpty(it) })
    }
}
