/*
 * Application class holding process-wide helpers. onCreate publishes itself in the companion's
 * instance and ensures a persistent device identifier is stored in AppSharedPreferencesHelper.
 * Instance members report background state, the version code, a telephony device code and whether
 * a file is non-empty. The companion holds a click-debounce map, a cached device code, a shared
 * thread pool and a host read from a system property.
 */
package com.dralatro.linstenspeakteacher

import android.Manifest.permission
import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.ActivityManager.RunningAppProcessInfo
import android.app.Application
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.Log

import androidx.core.content.ContextCompat

import com.dralatro.linstenspeakteacher.utils.AppSharedPreferencesHelper
import com.dralatro.linstenspeakteacher.utils.MD5Util
import com.dralatro.linstenspeakteacher.utils.TextUtil

import java.io.File
import java.util.LinkedHashMap
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import kotlin.jvm.JvmStatic

class BaseApplication : Application() {
    /**
     * Work posted to this handler runs on the main thread.
     */
    val mainHandler: Handler = Handler(Looper.getMainLooper())
    override fun onCreate() {
        super.onCreate()
        // Assigned before initDeviceUUID runs, so anything reached from there can already use
        // instance.
        instance = this
        initDeviceUUID()
    }

    val isBackground: Boolean
        get() {
            val am = instance
                .getSystemService(ACTIVITY_SERVICE) as ActivityManager
            val tasks = am.runningAppProcesses
            // The last process entry of this package decides the result
            var background = true
            // If this package's entry has IMPORTANCE_VISIBLE, the result is false. If no entry
            // matches, it stays true.
            for (task in tasks) {
                if (task.processName == instance.packageName) {
                    background = when (task.importance) {
                        RunningAppProcessInfo.IMPORTANCE_FOREGROUND -> false
                        RunningAppProcessInfo.IMPORTANCE_VISIBLE -> false
                        else -> true
                    }
                }
            }
            return background
        }

    val versioncode: Int
        get() {
            var versionCode = 0
            try {
                val pm = this.packageManager
                val pi = pm.getPackageInfo(this.packageName, 0)
                // If getPackageInfo throws, the exception is printed and the getter returns 0.
                versionCode = pi.versionCode
            } catch (e: Exception) {
                e.printStackTrace()
            }
            Log.v(
                "abc",
                "abc__getVersioncodeByPackagename__versioncode = $versionCode"
                        + "__packageName = " + this.packageName
            )
            return versionCode
        }

    val deviceCode: String?
        get() {
            // Without READ_PHONE_STATE, the getter returns "" and neither reads nor fills the
            // cache.
            if (ContextCompat.checkSelfPermission(
                    this,
                    permission.READ_PHONE_STATE
                ) != PackageManager.PERMISSION_GRANTED
            ) return ""
            // Once a non-empty code is cached in the companion, later calls return it without
            // asking TelephonyManager.
            if (TextUtil.isNotEmpty(Companion.deviceCode)) {
                return Companion.deviceCode
            }
            try {
                val applicationContext = applicationContext
                val telephonyManager =
                    applicationContext.getSystemService(TELEPHONY_SERVICE) as TelephonyManager
                // imei is only tried on API 26 and above. When it was skipped or gave an empty
                // value, deviceId is tried next.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Companion.deviceCode = telephonyManager.imei
                }
                if (TextUtil.isEmpty(Companion.deviceCode)) {
                    Companion.deviceCode = telephonyManager.deviceId
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // After an exception, this returns whatever was stored in the cache before the
            // failure.
            return TextUtil.emptyIfNull(Companion.deviceCode)
        }

    @SuppressLint("WrongConstant")
    protected fun initDeviceUUID() {
        // Only writes when nothing is stored yet, so the identifier persists across launches. The
        // input joins the device model, a random UUID and the current milliseconds, and the result
        // of MD5Util.getMd5 is saved under device_uuid.
        if (TextUtil.isEmpty(AppSharedPreferencesHelper.getString("device_uuid"))) {
            val uuid = UUID.randomUUID()
            val currentTime = System.currentTimeMillis()
            val device_uuid = String.format(
                "%s-%s-%d",
                Build.MODEL,
                uuid.toString(),
                currentTime
            )
            val finalUUID = MD5Util.getMd5(device_uuid)
            AppSharedPreferencesHelper.saveString("device_uuid", finalUUID)
        }
    }

    @SuppressLint("WrongConstant")
    fun getDeviceUUid(): String {
        // Returns the stored identifier, or builds and saves a new one the same way as
        // initDeviceUUID when none exists.
        val device_uuid = AppSharedPreferencesHelper.getString("device_uuid")
        if (TextUtil.isEmpty(device_uuid)) {
            val uuid = UUID.randomUUID()
            val currentTime = System.currentTimeMillis()
            val device_uuid = String.format(
                "%s-%s-%d",
                Build.MODEL,
                uuid.toString(),
                currentTime
            )
            val finalUUID = MD5Util.getMd5(device_uuid)
            AppSharedPreferencesHelper.saveString("device_uuid", finalUUID)
            return finalUUID
        }
        Log.i("TAG", "getDeviceUUid: $device_uuid")
        return device_uuid
    }

    fun isFileExistsNotEmpty(path: String?): Boolean {
        try {
            // Returns false for a null or empty path, a missing or zero-length file, and any
            // exception during the check.
            if (!TextUtils.isEmpty(path)) {
                val file = File(path)
                return file.exists() && file.length() > 0
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    companion object {
        const val CLICK_INTERVAL = 500L
        val clickMap: MutableMap<String, Long> = LinkedHashMap()
        /**
         * For tag "a": a click at 1000 ms is stored and returns false. One at 1300 ms is 300 ms
         * later, not more than 500, so it returns true without updating the time. One at 1600 ms
         * is 600 ms after 1000, so it stores 1600 and returns false.
         */
        fun isFastClick(tag: String): Boolean {
            val currentTime = System.currentTimeMillis()
            val lastTime = clickMap[tag]
            if (lastTime == null) {
                clickMap.put(tag, currentTime)
                return false
            }
            // lastTime was read before clearing, so this call still compares against it. Later
            // calls for every tag start fresh.
            if (clickMap.size > 1024) {
                clickMap.clear()
            }
            if (currentTime - lastTime > CLICK_INTERVAL) {
                clickMap.put(tag, currentTime)
                return false
            }
            return true
        }

        /**
         * Reading this before BaseApplication.onCreate throws
         * UninitializedPropertyAccessException.
         */
        lateinit var instance: BaseApplication
        /**
         * Cache for the deviceCode getter; null or empty means no code has been obtained yet.
         */
        var deviceCode: String? = null


        var THREAD_POOL: ExecutorService = Executors.newFixedThreadPool(256)

        @JvmStatic
        val SPEAK_RECORD_HOST: String = System.getProperty("speak.record.host", "https://speak-host.example/")
    }
}
