/*
 * Base for screens built from a ViewBinding. onCreate registers the activity in ActivityStack,
 * inflates and shows the binding, starts listening for connectivity broadcasts and optionally
 * joins the default EventBus. Only after all that does it call the subclass's init, and onDestroy
 * undoes the receiver, EventBus and stack registrations. attachBaseContext fixes the font scale at
 * 1.0, and the system UI style is reapplied on every resume and configuration change.
 */
package com.dralatro.linstenspeakteacher

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater

import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding

import com.orhanobut.logger.Logger
import com.dralatro.linstenspeakteacher.utils.NetWorkUtil
import com.dralatro.linstenspeakteacher.utils.SystemUiUtil

import org.greenrobot.eventbus.EventBus

abstract class BaseActivity<B : ViewBinding> : AppCompatActivity(){

    protected lateinit var binding : B

    protected abstract fun createBinding(layoutInflater: LayoutInflater?) : B

    protected abstract fun init()

    protected abstract fun needEventBus() : Boolean
    protected abstract fun onNetworkStateChange(connect : Boolean)

    val TAG : String = this.javaClass.toString()

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityStack.pushActivity(this)
        // binding must be assigned before setContentView and before init, because reading the
        // lateinit property earlier throws.
        binding = createBinding(layoutInflater)
        setContentView(binding.root)
        // The receiver is a property initialized during construction, so it already exists here.
        // It is unregistered in onDestroy, so the pair spans the activity's lifetime.
        registerReceiver(netWorkStateReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        if(needEventBus() && !EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this)
        }
        init()
    }

    protected override fun onResume() {
        Logger.i(TAG + "  onResume: ")
        super.onResume()
        SystemUiUtil.setDefaultSystemUiStyle(window)
    }

    protected override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(getConfigurationContext(newBase))
    }

    private fun getConfigurationContext(context: Context): Context {
        val config = context.resources.configuration
        // Resources resolved through the returned context use a font scale of 1.0, whatever the
        // system text size setting is.
        config.fontScale = 1.0f
        return context.createConfigurationContext(config)
    }

    //See if there is a network
    private val netWorkStateReceiver = object : BroadcastReceiver() {
        // Availability comes from NetWorkUtil rather than the intent, so subclasses receive the
        // current state on each connectivity broadcast.
        override fun onReceive(context: Context?, intent: Intent?) {
            Log.i(TAG, "onReceive: Network Available is " + NetWorkUtil.isNetworkAvailable())
            onNetworkStateChange(NetWorkUtil.isNetworkAvailable())
        }
    }

    protected override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(netWorkStateReceiver)
        // Checking registration rather than needEventBus means unregister only runs when
        // registration actually happened.
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this)
        }
        ActivityStack.removeActivity(this)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        Logger.i(TAG + "  onConfigurationChanged: ")
        SystemUiUtil.setDefaultSystemUiStyle(window)
    }

    companion object {
        const val SCAN_RESULT_CODE = 10001
        const val WEB_FILE_CHOOSE = 10002
    }
}
