package com.dralatro.linstenspeakteacher

import android.os.Looper
import android.webkit.WebSettings
import com.dralatro.linstenspeakteacher.activity.MainActivity
import com.dralatro.linstenspeakteacher.utils.AppSharedPreferencesHelper
import com.dralatro.linstenspeakteacher.view.MyWebView
import com.dralatro.standin.StandInServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

class StartTest : AppTest() {
    private val app = RuntimeEnvironment.getApplication()

    private fun launch(): MainActivity {
        // The package's launch intent, as the home screen would send it.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        return Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
    }

    @Test
    fun launcherShowsTermsThenThePage() {
        val activity = launch()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<android.view.View>(R.id.positive)!!.performClick()
        // Runs the work posted after agreeing, which loads the page.
        shadowOf(Looper.getMainLooper()).idle()
        val web = activity.findViewById<MyWebView>(R.id.web)
        assertEquals(System.getProperty("speak.listen.url"), shadowOf(web).lastLoadedUrl)
        // Mixed content is never allowed, so the page cannot pull plain-HTTP resources.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, activity.web.settings.mixedContentMode)
    }

    @Test
    fun disagreeingLeavesTheApp() {
        // A device_uuid of 32 lowercase hex digits is already stored before any activity launches.
        assertTrue(AppSharedPreferencesHelper.getString("device_uuid").matches(Regex("[0-9a-f]{32}")))
        val activity = launch()
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.negative)!!.performClick()
        assertTrue(activity.isFinishing)
        assertNull(shadowOf(activity.findViewById<MyWebView>(R.id.web)).lastLoadedUrl)
    }

    @Test
    fun failedSilentRefreshOpensNoPage() {
        // With the server down the refresh request fails; finally restarts the server for later
        // tests.
        StandInServer.stop()
        try {
            launch()
            // Polls the log until UserTermDialog reports an error.
            waitFor { ShadowLog.getLogsForTag("UserTermDialog").any { it.msg.startsWith("onError") } }
            // Gives any follow-up work time to post, then idle runs it, so a late activity start
            // would still be caught.
            Thread.sleep(200)
            idle()
            assertNull(shadowOf(app).nextStartedActivity)
        } finally {
            StandInServer.start()
        }
    }
}
