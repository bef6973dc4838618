/*
 * Checks the user-terms dialog that MainActivity shows when no agreement has been saved, and the
 * signed request helpers of SpeakRetrofit. The dialog's three clickable spans open WebActivity
 * with page URLs. These are fetched from the server, or taken from a cached WebUrl in shared
 * preferences while that cache is fresh, and refetched once it is too old. The second test
 * rebuilds the signature to check its format, then sends an upload once with the signature and
 * once with it altered.
 */
package com.dralatro.linstenspeakteacher

import android.app.Activity
import android.text.Spanned
import android.widget.TextView
import com.dralatro.linstenspeakteacher.activity.MainActivity
import com.dralatro.linstenspeakteacher.activity.WebActivity
import com.dralatro.linstenspeakteacher.beans.WebUrl
import com.dralatro.linstenspeakteacher.dialog.UserTermDialog
import com.dralatro.linstenspeakteacher.network.RequestResourceApi
import com.dralatro.linstenspeakteacher.network.SpeakRetrofit
import com.dralatro.linstenspeakteacher.utils.AppSharedPreferencesHelper
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.math.BigInteger
import java.security.MessageDigest

class PrivacyTest : AppTest() {
    /**
     * A getter, so the property is read when used.
     */
    private val listen get() = System.getProperty("speak.listen.url")

    /** Taps the three links of the shown terms dialog and returns the (url, title) each opens. */
    private fun tapLinks(activity: Activity): List<Pair<String?, String?>> {
        val tips = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tips)!!
        // Spans come back in text order, so the three results line up with the agreement, privacy
        // and children pages.
        val spans = (tips.text as Spanned).getSpans(0, tips.text.length, UserTermDialog.MyClickableSpan::class.java)
        return spans.map {
            it.onClick(tips)
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(WebActivity::class.java.name, intent.component!!.className)
            intent.getStringExtra("url") to intent.getStringExtra("title")
        }
    }

    @Test
    fun linksOpenTheFetchedPagesCachedForADay() {
        // The dialog's requests run at once on the calling thread.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        try {
            // Built directly, not through startMain, so no agreement is saved and the terms dialog
            // shows on start.
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            assertEquals(listOf(
                listen + "useragreement.html" to "用户协议",
                listen + "privacy_policy.html" to "隐私协议",
                listen + "children_privacy.html" to "儿童协议"), tapLinks(activity))

            // A cache 23 hours old is kept as it is: its time is unchanged and the first link
            // opens the cached URL.
            val now = System.currentTimeMillis()
            val cached = WebUrl().apply {
                teacher_useragreement = "https://cached.example/a"
                teacher_privacy_policy = "https://cached.example/p"
                children_privacy = "https://cached.example/c"
                upDateTime = now - 23 * 3600_000L
            }
            AppSharedPreferencesHelper.saveWebUrl(cached)
            UserTermDialog(activity).show()
            assertEquals(now - 23 * 3600_000L, AppSharedPreferencesHelper.getWebUrl()!!.upDateTime)
            assertEquals("https://cached.example/a" to "用户协议", tapLinks(activity)[0])

            // At 25 hours the cache is refetched: its time moves to now or later, and the links
            // point at the server's pages again.
            cached.upDateTime = now - 25 * 3600_000L
            AppSharedPreferencesHelper.saveWebUrl(cached)
            UserTermDialog(activity).show()
            assertTrue(AppSharedPreferencesHelper.getWebUrl()!!.upDateTime >= now)
            assertEquals(listen + "children_privacy.html" to "儿童协议", tapLinks(activity)[2])
        } finally {
            // Restores the normal io scheduler for later tests even when an assertion fails.
            RxJavaPlugins.reset()
        }
    }

    @Test
    fun onlySignedRequestsAreServed() {
        val before = System.currentTimeMillis() / 1000
        val sign = SpeakRetrofit.getAuthSignature()
        val t = sign["t"] as Long
        // t is in whole seconds and lies between the clock read before and after the call.
        assertTrue(t >= before && t <= System.currentTimeMillis() / 1000)
        // sn must be the lowercase MD5 hex of device_id, then "YOUR_SIGN_KEY", then t; %032x keeps
        // leading zeros so the hex is always 32 characters.
        val md5 = MessageDigest.getInstance("MD5").digest((sign["device_id"].toString() + "YOUR_SIGN_KEY" + t).toByteArray())
        assertEquals(String.format("%032x", BigInteger(1, md5)), sign["sn"])

        val api = SpeakRetrofit.getInstance().createRequest(BaseApplication.SPEAK_RECORD_HOST, RequestResourceApi::class.java)
        val file = MultipartBody.Part.createFormData("file", "a.mp3", "ID3".toByteArray().toRequestBody())
        assertEquals(0, api.uploadReciteFile(file, sign).toBlocking().single().errno)
        // Adding a pair to the map replaces sn with its reverse; the server then answers with a
        // non-zero errno and no data.
        val tampered = api.uploadReciteFile(file, sign + ("sn" to sign["sn"].toString().reversed())).toBlocking().single()
        assertNotEquals(0, tampered.errno)
        assertNull(tampered.data)
    }
}
