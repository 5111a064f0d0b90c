/*
 * Confirmation dialog built in code: a centred 17 sp message above an OK button that dismisses it.
 */
package com.tools.app.ui.dialog

import android.content.Context
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.sweet.candy.video.R
import com.tools.app.base.BaseDialog

class PaySuccessDialog(context: Context) : BaseDialog(context) {

    private val content = TextView(context).apply {
        textSize = 17f
        gravity = Gravity.CENTER
    }

    init {
        setContentView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            // The padding is in raw pixels, not dp.
            setPadding(48, 48, 48, 24)
            addView(content)
            addView(Button(context).apply {
                setText(R.string.ok)
                setOnClickListener { dismiss() }
            })
        })
    }

    /**
     * Returns the dialog itself, so callers can chain show().
     */
    fun setContent(text: CharSequence) = apply { content.text = text }
}
