package com.dralatro.linstenspeakteacher

import android.content.Intent
import android.os.Looper
import com.dralatro.linstenspeakteacher.activity.MainActivity
import com.dralatro.linstenspeakteacher.view.MyWebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class StartTest : AppTest() {
    @Test
    fun launcherShowsTermsThenThePage() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<android.view.View>(R.id.positive)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val web = activity.findViewById<MyWebView>(R.id.web)
        assertEquals(System.getProperty("speak.listen.url"), shadowOf(web).lastLoadedUrl)
    }
}
