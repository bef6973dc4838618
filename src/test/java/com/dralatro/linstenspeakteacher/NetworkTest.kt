/*
 * Fakes network states through the ConnectivityManager shadow to check NetWorkUtil's
 * connection-type codes and availability. The second test checks the CONNECTIVITY_ACTION handling:
 * it reloads a page that failed to load and notifies listeners. NetWorkUtil keeps static listeners
 * and a registration flag, so the test resets them before and after use.
 */
package com.dralatro.linstenspeakteacher

import android.content.Intent
import android.net.ConnectivityManager
import android.net.ConnectivityManager.TYPE_BLUETOOTH
import android.net.ConnectivityManager.TYPE_ETHERNET
import android.net.ConnectivityManager.TYPE_MOBILE
import android.net.ConnectivityManager.TYPE_WIFI
import android.net.NetworkInfo.State
import com.dralatro.linstenspeakteacher.utils.NetWorkUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo

class NetworkTest : AppTest() {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Installs a NetworkInfo for one network type in the given state, replacing any earlier one
     * for that type.
     */
    private fun net(type: Int, state: State) = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        .setNetworkInfo(type, ShadowNetworkInfo.newInstance(null, type, 0, true, state))

    /**
     * idle() lets registered receivers handle the broadcast before the test checks anything.
     */
    private fun broadcast() {
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        idle()
    }

    @Test
    fun typePriorityIsWifiMobileBluetoothEthernet() {
        val types = intArrayOf(TYPE_WIFI, TYPE_MOBILE, TYPE_BLUETOOTH, TYPE_ETHERNET)
        types.forEach { net(it, State.CONNECTED) }
        // With all four connected the code is 2 (wifi). Each pass disconnects the next type in the
        // list, which yields 1 (mobile), 3 (bluetooth), 4 (ethernet) and finally 0.
        for ((i, expected) in intArrayOf(2, 1, 3, 4).withIndex()) {
            assertEquals(expected, NetWorkUtil.getNetworkConnectionType())
            net(types[i], State.DISCONNECTED)
        }
        assertEquals(0, NetWorkUtil.getNetworkConnectionType())
        assertFalse(NetWorkUtil.isNetworkAvailable())
        // A connecting network already counts as available.
        net(TYPE_BLUETOOTH, State.CONNECTING)
        assertTrue(NetWorkUtil.isNetworkAvailable())
    }

    @Test
    fun networkBackReloadsAFailedPageAndTellsTheListeners() {
        val web = startMain().web
        val heard = ArrayList<Boolean>()
        val listener = object : NetWorkUtil.OnNewWorkStateChangeListener {
            override fun onChange(isNetworkAvailable: Boolean) {
                heard.add(isNetworkAvailable)
            }
        }
        // Statics outlive Robolectric's application of the test before.
        NetWorkUtil.setRegister(false)
        NetWorkUtil.addOnNewWorkStateChangeListener(listener)
        try {
            // Error -2 on the current URL marks the page as failed to load.
            shadowOf(web).webViewClient.onReceivedError(web, -2, "offline", web.url)
            net(TYPE_WIFI, State.DISCONNECTED)
            net(TYPE_MOBILE, State.DISCONNECTED)
            // Offline broadcast: no reload happens, and listeners hear false.
            broadcast()
            assertEquals(0, shadowOf(web).reloadInvocations)
            net(TYPE_WIFI, State.CONNECTED)
            // Two online broadcasts give only one reload but two true notifications, so the reload
            // happens only once after each failure.
            broadcast()
            broadcast()
            assertEquals(1, shadowOf(web).reloadInvocations)
            assertEquals(listOf(false, true, true), heard)
            assertTrue(NetWorkUtil.isRegister())
        } finally {
            // Removes the listener and resets the static flag even when an assertion fails.
            NetWorkUtil.removeOnNewWorkStateChangeListener(listener)
            NetWorkUtil.setRegister(false)
        }
    }
}
