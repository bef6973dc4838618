/*
 * Reports the device's network state and relays connectivity broadcasts to the app.
 * getNetworkConnectionType reads the state of four transports from ConnectivityManager and returns
 * a numeric code, and isNetworkAvailable reduces that code to a boolean. One shared broadcast
 * receiver is registered on the application context the first time a listener is added, with
 * isRegister preventing a second registration. After that, each CONNECTIVITY_ACTION broadcast is
 * sent to every listener in the shared list as the current availability.
 */
package com.dralatro.linstenspeakteacher.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import com.dralatro.linstenspeakteacher.BaseApplication

/**
 * 网络连接工具类
 *
 */
object NetWorkUtil {
    /**
     * Set when the first listener registers mNetChangedReceiver on the application context.
     */
    private var isRegister = false
    /**
     * Availability is recomputed for each listener instead of being read from the intent, so every
     * callback reflects the live state when it is delivered.
     */
    private val mNetChangedReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            listeners.forEach {
                it.onChange(isNetworkAvailable())
            }
        }
    }
    /**
     * Duplicates are allowed, so a listener added twice gets two callbacks per broadcast, and
     * ArrayList.remove drops only the first copy.
     */
    private val listeners = ArrayList<OnNewWorkStateChangeListener>()

    /**
     * 是否已注册广播接收者
     * @return Boolean
     */
    fun isRegister():Boolean {
        return isRegister
    }

    /**
     * 设置是否已注册广播接收者
     * @param isRegister Boolean
     */
    fun setRegister(isRegister:Boolean) {
        // Only changes whether the next add registers the receiver; it does not register or
        // unregister anything itself.
        NetWorkUtil.isRegister = isRegister
    }

    /**
     * 网络是否可用
     * @return Boolean 是否有网络连接
     */
    fun isNetworkAvailable():Boolean {
        // Any connected or connecting transport counts as available, because only code 0 means
        // none.
        return getNetworkConnectionType() != 0
    }

    /**
     * 获取可用网络
     * @return Int 网络类别：0 无网络，1 移动网络，2 WiFi，3 蓝牙，4 以太网
     */
    fun getNetworkConnectionType():Int {
        val connectivityManager = BaseApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        // A null getNetworkInfo result, meaning the device lacks that transport, is treated as
        // DISCONNECTED for that transport.
        val mobileState = if (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null) connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)!!.state else NetworkInfo.State.DISCONNECTED
        val wifiState = if (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null) connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)!!.state else NetworkInfo.State.DISCONNECTED
        val bluetoothState = if (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_BLUETOOTH) != null) connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_BLUETOOTH)!!.state else NetworkInfo.State.DISCONNECTED
        val ethernetState = if (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET) != null) connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET)!!.state else NetworkInfo.State.DISCONNECTED

        // Checks run in the fixed order WiFi, mobile, Bluetooth, Ethernet, and CONNECTING counts
        // the same as CONNECTED. For example, WiFi connecting plus mobile connected still returns
        // 2.
        if (wifiState == NetworkInfo.State.CONNECTED || wifiState == NetworkInfo.State.CONNECTING)
            return 2
        if (mobileState == NetworkInfo.State.CONNECTED || mobileState == NetworkInfo.State.CONNECTING)
            return 1
        if (bluetoothState == NetworkInfo.State.CONNECTED || bluetoothState == NetworkInfo.State.CONNECTING)
            return 3
        if (ethernetState == NetworkInfo.State.CONNECTED || ethernetState == NetworkInfo.State.CONNECTING)
            return 4

        return 0
    }

    /**
     * 注册网络状态改变回调
     * @param listener OnNewWorkStateChangeListener
     */
    fun addOnNewWorkStateChangeListener(listener: OnNewWorkStateChangeListener) {
        listeners.add(listener)
        if (!isRegister) {
            // Registering on the application context keeps the receiver independent of any single
            // activity's lifecycle.
            BaseApplication.instance.registerReceiver(mNetChangedReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
            isRegister = true
        }
    }

    /**
     * 移除网络状态改变回调
     * @param listener OnNewWorkStateChangeListener
     */
    fun removeOnNewWorkStateChangeListener(listener: OnNewWorkStateChangeListener) {
        listeners.remove(listener)
    }

    fun removeAllOnNewWorkStateChangeListener() {
        listeners.clear()
    }

    /**
     * 网络状态改变回调
     */
    interface OnNewWorkStateChangeListener {
        fun onChange(isNetworkAvailable:Boolean)
    }
}
