/*
 * Returns true only when the app currently holds the given permission; a denied or unknown
 * permission gives false.
 */
package com.dralatro.rbvoicereview.util

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

object AuthorityUtils {
    fun permissionChecks(context: Context, permission: String): Boolean {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
    }
}
