// Stand-in for the open-id SDK.
package com.`fun`.openid.sdk

object FunOpenIDSdk {
    var permissionGranted = false

    fun onRPSPermissionGranted() {
        permissionGranted = true
    }
}
