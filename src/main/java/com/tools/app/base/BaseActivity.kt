/*
 * Base activity that subclasses shape by overriding three flags, which onCreate reads once; it
 * also shows at most one blocking loading dialog at a time.
 */
package com.tools.app.base

import android.app.Dialog
import android.os.Bundle
import android.view.Window
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat

open class BaseActivity : AppCompatActivity() {

    private var loading: Dialog? = null

    open fun isEdgeToEdge() = false

    open fun hasTitleBar() = true

    open fun isTranslucent() = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before the content is installed, hence before
        // super.onCreate.
        if (!hasTitleBar()) supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        if (isEdgeToEdge()) WindowCompat.setDecorFitsSystemWindows(window, false)
        if (isTranslucent()) setTranslucent(true)
    }

    fun showLoading(text: String) {
        // Dismisses any earlier dialog first, so none is left orphaned.
        hideLoading()
        loading = AlertDialog.Builder(this).setMessage(text).setCancelable(false).show()
    }

    fun hideLoading() {
        loading?.dismiss()
        loading = null
    }
}
