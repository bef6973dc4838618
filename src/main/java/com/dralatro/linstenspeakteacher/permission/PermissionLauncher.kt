/*
 * Builder-style helper for runtime permissions. with, granted and denied store the activity and
 * the callbacks. request checks the permissions and, if any is missing, lays a rationale view over
 * the decor view and adds a headless fragment that asks the system. The fragment's result removes
 * the overlay, works out which permissions were refused, may open the app's settings page, and
 * then calls the matching callback. with must come before request, since activity is lateinit.
 */
package com.dralatro.linstenspeakteacher.permission

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.dralatro.linstenspeakteacher.R

/**
 * Asks for permissions while their tips and descriptions are shown over the activity.
 */
class PermissionLauncher {
    /**
     * If with was not called first, request throws UninitializedPropertyAccessException here.
     */
    private lateinit var activity: FragmentActivity
    private var onGranted: (() -> Unit)? = null
    private var onDenied: ((List<String>) -> Unit)? = null

    fun with(activity: FragmentActivity) = apply { this.activity = activity }

    fun granted(block: () -> Unit) = apply { onGranted = block }

    fun denied(block: (deniedList: List<String>) -> Unit) = apply { onDenied = block }

    fun request(permissions: Array<String>, tips: Array<String?>, describes: Array<String?>, jumpSettings: Boolean) {
        // When every permission is already held, granted runs at once with no overlay or fragment;
        // an empty array also takes this path, since all() is true when empty.
        if (permissions.all { ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED }) {
            onGranted?.invoke()
            return
        }
        // The overlay goes straight onto the window's decor view, so it lies over the whole
        // activity content.
        val decor = activity.window.decorView as ViewGroup
        val rationale = showRationale(decor, permissions, tips, describes)
        val fragment = RequestFragment()
        fragment.permissions = permissions
        // The lambda captures decor and rationale, so this request's own overlay is removed when
        // the answer arrives.
        fragment.onResult = { result ->
            decor.removeView(rationale)
            // An empty result (request cancelled) counts as denied.
            val deniedList = permissions.filter { result[it] != true }
            if (deniedList.isEmpty()) {
                onGranted?.invoke()
            } else {
                // Denied for good: the system no longer asks, so the user goes to the settings page.
                if (jumpSettings && deniedList.any { !ActivityCompat.shouldShowRequestPermissionRationale(activity, it) }) {
                    // Opens this package's app details screen; the denied callback still runs
                    // afterwards.
                    activity.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", activity.packageName, null)))
                }
                // Only refused permissions are passed: asking for camera and audio when only
                // camera is granted gives [audio].
                onDenied?.invoke(deniedList)
            }
        }
        // The commit runs synchronously, so permissions and onResult must be set before this line;
        // allowing state loss lets the commit go through after onSaveInstanceState.
        activity.supportFragmentManager.beginTransaction().add(fragment, null).commitNowAllowingStateLoss()
    }

    /**
     * Adds one item per permission and pairs tips[i] with describes[i] by index; a shorter tips or
     * describes array gives null text on the extra items instead of throwing.
     */
    private fun showRationale(decor: ViewGroup, permissions: Array<String>, tips: Array<String?>, describes: Array<String?>): View {
        val inflater = LayoutInflater.from(activity)
        // Inflated with decor as the parent for layout params but not attached; addView below
        // attaches it.
        val view = inflater.inflate(R.layout.request_permission_rationale, decor, false)
        val root = view.findViewById<ViewGroup>(R.id.rational_root)!!
        for (i in permissions.indices) {
            val item = inflater.inflate(R.layout.request_permission_rationale_item, root, false)
            item.findViewById<TextView>(R.id.permission_name)!!.text = tips.getOrNull(i)
            item.findViewById<TextView>(R.id.permission_rational)!!.text = describes.getOrNull(i)
            root.addView(item)
        }
        // Added last among the decor's children, so it is drawn above the existing content.
        decor.addView(view)
        return view
    }

    /**
     * Headless fragment: registers in onCreate (allowed at any point of the activity) and asks at once.
     */
    class RequestFragment : Fragment() {
        /**
         * Set by request before the commit; if it is null, nothing is launched.
         */
        var permissions: Array<String>? = null
        var onResult: ((Map<String, Boolean>) -> Unit)? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // The callback delivers the result map and then removes this fragment, so each request
            // uses a fresh fragment.
            val launcher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
                onResult?.invoke(it)
                parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
            }
            // Launched right after registering. If the system recreates the fragment, permissions
            // is null, so no second request is made.
            permissions?.let { launcher.launch(it) }
        }
    }
}
