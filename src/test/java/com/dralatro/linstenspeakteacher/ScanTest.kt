/*
 * Exercises the scan flow under Robolectric. A scan started from the page shows a camera
 * rationale, asks for the permission and opens ScanActivity. That activity decodes a QR picture
 * picked from the gallery and returns it, and the page receives the URL and task id as a
 * JavaScript call. The tests also check that codes from other hosts or with an empty code are
 * rejected, and that the flash and back buttons work. PlatformGetBitmap puts the real MediaStore
 * getBitmap back, so the picked PNG's pixels reach the decoder. The helpers build the activity,
 * inject a code into its private result handler by reflection, and render a QR PNG with ZXing.
 */
package com.dralatro.linstenspeakteacher

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.app.Activity.RESULT_OK
import android.content.ContentResolver
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.dralatro.linstenspeakteacher.activity.ScanActivity
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.huawei.hms.hmsscankit.RemoteView
import com.huawei.hms.ml.scan.HmsScan
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector
import org.robolectric.util.reflector.Static
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream

/** Robolectric's MediaStore.Images.Media.getBitmap gives a blank bitmap; this runs the platform's own. */
@Implements(MediaStore.Images.Media::class)
class PlatformGetBitmap {
    @ForType(MediaStore.Images.Media::class)
    interface Platform {
        @Static @Direct
        fun getBitmap(cr: ContentResolver, uri: Uri): Bitmap
    }

    companion object {
        /**
         * Every getBitmap call made under this test config lands here and goes straight to the
         * platform code, which decodes whatever stream is registered for the URI with the shadow
         * ContentResolver.
         */
        @JvmStatic @Implementation
        fun getBitmap(cr: ContentResolver, uri: Uri): Bitmap = reflector(Platform::class.java).getBitmap(cr, uri)
    }
}

/**
 * Native graphics gives real bitmap encoding and decoding, which both qrPng and the activity's
 * decoding of the picked picture depend on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [PlatformGetBitmap::class])
class ScanTest : AppTest() {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * The default intent carries taskId "1"; setup() runs create, start and resume so the views
     * and the camera view exist.
     */
    private fun scanActivity(intent: Intent = Intent(app, ScanActivity::class.java).putExtra("taskId", "1")) =
        Robolectric.buildActivity(ScanActivity::class.java, intent).setup().get()

    /** A code as the camera view reports it. */
    private fun ScanActivity.scanned(value: String) {
        // handleResult is private, so reflection reaches it with the same HmsScan array the
        // camera's result callback would pass.
        val handle = ScanActivity::class.java.getDeclaredMethod("handleResult", Array<HmsScan>::class.java)
        handle.isAccessible = true
        handle.invoke(this, arrayOf(HmsScan(value)))
        // Runs posted main-looper work so that toasts and finish calls made by the handler are
        // visible to the asserts.
        idle()
    }

    private fun qrPng(text: String): ByteArray {
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240)
        // Pixels are row-major: index it is column it % 240 of row it / 240 (e.g. 481 is column 1,
        // row 2), and a set matrix cell becomes black.
        val pixels = IntArray(240 * 240) { if (matrix[it % 240, it / 240]) Color.BLACK else Color.WHITE }
        val bitmap = Bitmap.createBitmap(pixels, 240, 240, Bitmap.Config.ARGB_8888)
        // PNG is lossless, so the quality argument has no effect and the QR modules survive
        // exactly.
        return ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
    }

    @Test
    fun scanFromThePageDecodesAGalleryPictureAndHandsTheTaskToThePage() {
        val main = startMain()
        // The id returned here must come back unchanged inside the JSON the page receives.
        val taskId = main.web.bridge.scan()
        idle()
        // Before asking for the camera, the activity adds a rationale overlay to the decor view.
        val rationale = main.window.decorView.findViewById<View>(R.id.rational_root)!!
        assertEquals("相机权限授权告知", rationale.findViewById<TextView>(R.id.permission_name)!!.text.toString())
        // Robolectric records the permission request as a started activity; answering it with the
        // framework's names/results extras drives the activity-result permission path.
        val ask = shadowOf(app).nextStartedActivity
        shadowOf(app).grantPermissions(CAMERA)
        shadowOf(main).receiveResult(ask, RESULT_OK, Intent()
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", arrayOf(CAMERA))
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", intArrayOf(PERMISSION_GRANTED)))
        idle()
        // Once the permission is granted, the overlay is removed and the scanner is started.
        assertNull(main.window.decorView.findViewById(R.id.rational_root))
        val start = shadowOf(app).nextStartedActivity
        assertEquals(ScanActivity::class.java.name, start.component!!.className)

        // Building the scanner from the started intent keeps the task id extra that the main
        // activity put in.
        val scan = scanActivity(start)
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE)
        // With storage permission granted, the button leads to the camera view's gallery picker,
        // started for a result.
        scan.findViewById<View>(R.id.img_btn)!!.performClick()
        val pick = shadowOf(app).nextStartedActivity
        val image = Uri.parse("content://media/external/images/media/12")
        val url = "https://listen-speak.example/task?code=abc"
        // Content reads of this URI now return the QR PNG, so getBitmap decodes a real code.
        shadowOf(scan.contentResolver).registerInputStream(image, ByteArrayInputStream(qrPng(url)))
        shadowOf(scan).receiveResult(pick, RESULT_OK, Intent().setData(image))
        // A valid code finishes the scanner with RESULT_OK straight away, with no idle needed.
        assertTrue(scan.isFinishing)
        assertEquals(RESULT_OK, shadowOf(scan).resultCode)

        // The scanner's result intent is returned to the main activity as the answer to its start
        // request.
        shadowOf(main).receiveResult(start, RESULT_OK, shadowOf(scan).resultIntent)
        val js = shadowOf(main.web).lastEvaluatedJavascript
        assertTrue(js, js.startsWith("javascript:scanResult({") && js.endsWith("})"))
        // Strips the "javascript:scanResult(" prefix and the closing ")" to leave the JSON object.
        val sent = JSONObject(js.substring("javascript:scanResult(".length, js.length - 1))
        assertEquals(url, sent.getString("url"))
        assertEquals(taskId, sent.getString("taskId"))
        // Encoded, the parameter reaches the page as a string.
        main.web.executeJsFunc("scanResult", "{\"url\": \"a b\"}", true)
        // Form URL encoding turns braces into %7B/%7D, quotes into %22, the colon into %3A and
        // spaces into +, and the result is wrapped in single quotes.
        assertEquals("javascript:scanResult('%7B%22url%22%3A+%22a+b%22%7D')", shadowOf(main.web).lastEvaluatedJavascript)
    }

    @Test
    fun onlyListenSpeakCodesWithACodeAreAccepted() {
        val scan = scanActivity()
        val wrong = "请正确扫描报纸/练习上的二维码"
        // The cases are a foreign host, a host that only begins like the accepted one, an empty
        // code value (each getting the same tip) and an empty string, which gets its own tip.
        for ((value, tip) in listOf("https://other.example/task?code=abc" to wrong,
                "https://listen-speak.example.com/task?code=abc" to wrong,
                "https://listen-speak.example/task?code=" to wrong, "" to "数据错误，空数据")) {
            scan.scanned(value)
            // The scanned value is the assert message, so a failure names its case; the activity
            // stays open to scan again.
            assertEquals(value, tip, ShadowToast.getTextOfLatestToast())
            assertFalse(scan.isFinishing)
        }
    }

    @Test
    fun flashButtonTogglesTheLight() {
        val scan = scanActivity()
        // The camera view is the first child of the rim frame.
        val camera = scan.findViewById<FrameLayout>(R.id.rim)!!.getChildAt(0) as RemoteView
        val flash = scan.findViewById<ImageView>(R.id.flush_btn)!!
        // The first click turns the light on and the second turns it off; each time the button
        // shows the matching mipmap, compared by constant state.
        for (on in listOf(true, false)) {
            flash.performClick()
            assertEquals(on, camera.lightStatus)
            val image = scan.getDrawable(if (on) R.mipmap.flashlight_on else R.mipmap.flashlight_off)!!
            assertSame(image.constantState, flash.drawable.constantState)
        }
        scan.findViewById<View>(R.id.back_btn)!!.performClick()
        assertTrue(scan.isFinishing)
    }
}
