/*
 * Reads and writes strings in the private app_config preferences, and stores the web-URL bean
 * there as Gson JSON under a single key.
 */
package com.dralatro.linstenspeakteacher.utils

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.dralatro.linstenspeakteacher.BaseApplication
import com.dralatro.linstenspeakteacher.beans.WebUrl

object AppSharedPreferencesHelper {
    private const val WEB_URL = "web_url"

    /**
     * A getter, so each access fetches the preferences again through the application instance.
     */
    private val preferences: SharedPreferences
        get() = BaseApplication.instance.getSharedPreferences("app_config", Context.MODE_PRIVATE)

    fun getString(key: String): String {
        // A missing key reads as an empty string, never null.
        return preferences.getString(key, "") ?: ""
    }

    fun saveString(key: String, value: String?) {
        // apply() writes to disk asynchronously, but later reads see the new value at once.
        preferences.edit().putString(key, value).apply()
    }

    fun getWebUrl(): WebUrl? {
        return Gson().fromJson(getString(WEB_URL), WebUrl::class.java)
    }

    fun saveWebUrl(webUrl: WebUrl) {
        // Stamped when first saved, so the one-day refresh counts from the fetch.
        if (webUrl.upDateTime == 0L) {
            webUrl.upDateTime = System.currentTimeMillis()
        }
        saveString(WEB_URL, Gson().toJson(webUrl))
    }
}
