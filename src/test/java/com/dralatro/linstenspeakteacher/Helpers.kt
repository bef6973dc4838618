package com.dralatro.linstenspeakteacher

import android.os.Looper
import com.dralatro.linstenspeakteacher.activity.MainActivity
import com.dralatro.linstenspeakteacher.utils.AppSharedPreferencesHelper
import com.dralatro.linstenspeakteacher.view.MyWebView
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Waits for background work (io threads, coroutines), running the main looper meanwhile. */
fun waitFor(done: () -> Boolean) {
    repeat(500) {
        if (done()) return
        Thread.sleep(20)
        idle()
    }
    throw AssertionError("timed out")
}

/** MainActivity after the user term was agreed to on an earlier run. */
fun startMain(): MainActivity {
    AppSharedPreferencesHelper.saveString("agreed_user_term", "1")
    return Robolectric.buildActivity(MainActivity::class.java).setup().get()
}

val MainActivity.web: MyWebView get() = findViewById<MyWebView>(R.id.web)!!

/** The `android` object the page calls. */
val MyWebView.bridge get() = shadowOf(this).getJavascriptInterface("android") as MyWebView.InteractionInterface
