/*
 * Wraps PermissionLauncher so callers can request runtime permissions with a notice title and
 * description and get the outcome through OnRequestResultListener. The record and install helpers
 * fix the permission and its texts, then call the single-permission overload. That overload wraps
 * the permission in an array for the array overload, which builds and runs the launcher.
 */
package com.dralatro.linstenspeakteacher.utils

import android.Manifest
import androidx.fragment.app.FragmentActivity
import com.dralatro.linstenspeakteacher.permission.PermissionLauncher

object PermissionUtils {

    private val TAG = "PermissionUtils";

    @JvmOverloads
    fun requestRecordPermission(activity: FragmentActivity, listener:OnRequestResultListener? = object : OnRequestResultListener {
        override fun onResult(allGranted: Boolean, queryList: List<String>, deniedList: List<String>) {
            if (!allGranted) {
                ToastUtil.showLongTip("无麦克风权限无法进行录音测评");
            }
        }
    }) {
        requestPermission(activity, Manifest.permission.RECORD_AUDIO, "麦克风授权告知", "小郎英语听说需要访问您的麦克风权限进行录音测评。", listener = listener);
    }

    //用于更新应用
    fun requestInstallPackagesPermission(activity: FragmentActivity, listener:OnRequestResultListener? = null) {
        // Passes jumpSettings as true, while the record request keeps the default of false.
        requestPermission(activity, Manifest.permission.REQUEST_INSTALL_PACKAGES, "安装应用授权告知", "小郎英语听说需要安装应用权限来更新应用。", true, listener);
    }

    fun requestPermission(activity: FragmentActivity, permission: String, permissionTip: String?, permissionDescribe: String?, jumpSettings:Boolean = false, listener:OnRequestResultListener? = null) {
        requestPermission(activity, arrayOf(permission), permissionTip, permissionDescribe, jumpSettings, listener);
    }

    fun requestPermission(activity: FragmentActivity, permission: Array<String>, permissionTip: String?, permissionDescribe: String?, jumpSettings:Boolean, listener:OnRequestResultListener? = null) {
        // The tip and description are each wrapped in a one-element array, however many
        // permissions are requested.
        PermissionLauncher()
            .with(activity)
            .granted {
                // On grant, queryList is every requested permission and deniedList is empty. On
                // denial, deniedList comes from the launcher.
                listener?.onResult(true, permission.toList(), mutableListOf());
            }
            .denied {deniedList->
                listener?.onResult(false, permission.toList(), deniedList);
            }
            .request(permission, arrayOf(permissionTip), arrayOf(permissionDescribe), jumpSettings);
    }

    interface OnRequestResultListener {

        fun onResult(allGranted: Boolean, queryList: List<String>, deniedList: List<String>);

    }
}
