/*
 * Builds styled text chunk by chunk and remembers where the latest chunk starts, so each style
 * call applies to that chunk alone.
 */
package com.tools.app.utils

import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.widget.TextView

/** Builds styled text; each setting applies to the text appended last. */
class SpanUtils {

    private val builder = SpannableStringBuilder()
    /**
     * Start offset of the latest appended chunk; 0 before any append.
     */
    private var start = 0

    fun append(text: CharSequence) = apply {
        start = builder.length
        builder.append(text)
    }

    /**
     * Exclusive-exclusive bounds keep later appends from taking on the style. Before any append
     * the range is empty, 0 to 0.
     */
    private fun span(what: Any) = apply { builder.setSpan(what, start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }

    fun setClickSpan(clickSpan: ClickableSpan) = span(clickSpan)

    fun setForegroundColor(color: Int) = span(ForegroundColorSpan(color))

    fun setFontSize(size: Int, isDp: Boolean) = span(AbsoluteSizeSpan(size, isDp))

    /**
     * Returns the live builder, not a copy.
     */
    fun create(): SpannableStringBuilder = builder

    companion object {
        /** Text built for [view]: its click spans respond to taps. */
        fun with(view: TextView): SpanUtils {
            // Without LinkMovementMethod, click spans get no taps; the transparent highlight hides
            // the tap colour.
            view.movementMethod = LinkMovementMethod.getInstance()
            view.highlightColor = Color.TRANSPARENT
            return SpanUtils()
        }
    }
}
