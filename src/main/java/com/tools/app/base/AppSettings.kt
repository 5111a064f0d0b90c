/*
 * Persists a few app-wide values in private SharedPreferences. Each setter writes asynchronously
 * with apply(), and each getter reads back the latest value.
 */
package com.tools.app.base

import android.content.Context
import com.tools.app.App

object AppSettings {

    /**
     * Fetched again on every access through App.instance, so it works only after App.onCreate.
     */
    private val prefs get() = App.instance.getSharedPreferences("app_settings", Context.MODE_PRIVATE)

    /** When the coupon countdown began, 0 until it first shows. */
    var couponStartTime: Long
        get() = prefs.getLong("couponStartTime", 0L)
        set(value) = prefs.edit().putLong("couponStartTime", value).apply()

    var isFirstOpenVip: Boolean
        get() = prefs.getBoolean("isFirstOpenVip", true)
        set(value) = prefs.edit().putBoolean("isFirstOpenVip", value).apply()

    var autoRenew: Boolean
        get() = prefs.getBoolean("autoRenew", false)
        set(value) = prefs.edit().putBoolean("autoRenew", value).apply()
}
