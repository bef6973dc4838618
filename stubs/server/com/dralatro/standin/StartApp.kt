/*
 * The start command, not a test (Surefire's default names leave it out of `mvn test`): starts the
 * app under Robolectric, its host here. Starts the stand-in server and points the URL settings at it,
 * launches the manifest's launcher activity, prints what the screen shows (the terms dialog, then
 * after agreeing the page in MyWebView and the title the stand-in serves for it) and saves the
 * first screen as target/start-screen.png.
 * Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.dralatro.standin

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.dralatro.linstenspeakteacher.R
import com.dralatro.linstenspeakteacher.view.MyWebView
import org.jsoup.Jsoup
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.FileOutputStream

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
class StartApp {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() {
            println("Stand-in server: " + StandInServer.start())
        }
    }

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val type = Class.forName(launch.component!!.className).asSubclass(Activity::class.java)
        val activity = Robolectric.buildActivity(type, launch).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog()
        println("== " + launch.component!!.className + ", dialog: " + dialog.findViewById<TextView>(R.id.title)!!.text)
        println(dialog.findViewById<TextView>(R.id.tips)!!.text)
        println("[" + dialog.findViewById<TextView>(R.id.negative)!!.text + "] [" + dialog.findViewById<TextView>(R.id.positive)!!.text + "]")

        val decor = activity.window.decorView
        val screen = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(screen)
        decor.draw(canvas)
        canvas.drawColor(0x99000000.toInt())
        val dialogView = dialog.window!!.decorView
        canvas.translate((decor.width - dialogView.width) / 2f, (decor.height - dialogView.height) / 2f)
        dialogView.draw(canvas)
        FileOutputStream("target/start-screen.png").use { screen.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen saved: target/start-screen.png (" + screen.width + "x" + screen.height + ")")

        dialog.findViewById<View>(R.id.positive)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val url = shadowOf(activity.findViewById<MyWebView>(R.id.web)).lastLoadedUrl
        println("== Agreed; MyWebView loads: $url")
        println("Page title: " + Jsoup.connect(url).get().title())
    }
}
