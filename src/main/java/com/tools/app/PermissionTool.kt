/*
 * Explains, then requests, a set of runtime permissions. Each pair is a permission name and its
 * reason text; the reasons fill a dialog one per line, and only OK launches the system request.
 */
package com.tools.app

import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog

object PermissionTool {

    /** Shows why each permission is needed, asks for them, and calls [onGranted] once all are granted. */
    fun request(activity: ComponentActivity, permissions: Array<Pair<String, String>>, onGranted: () -> Unit) {
        val launcher = activity.activityResultRegistry.register(
            "permissions", ActivityResultContracts.RequestMultiplePermissions()
        ) { result -> if (result.isNotEmpty() && result.values.all { it }) onGranted() }
        AlertDialog.Builder(activity)
            .setMessage(permissions.joinToString("\n") { it.second })
            .setPositiveButton(android.R.string.ok) { _, _ -> launcher.launch(permissions.map { it.first }.toTypedArray()) }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
}
