/*
 * Stores the running Application statically so code without a Context can reach resources.
 */
package com.tools.app

import android.app.Application

/** The application: settings and toasts take their context from it. */
class App : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    companion object {
        lateinit var instance: App
    }
}
