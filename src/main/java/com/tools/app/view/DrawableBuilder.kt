/*
 * Fluent builder for a GradientDrawable with a solid fill and rounded corners.
 */
package com.tools.app.view

import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable

/** Builds a solid drawable with rounded corners. */
class DrawableBuilder private constructor() {

    private val drawable = GradientDrawable()

    /**
     * Takes pixels, not dp.
     */
    fun cornerRadius(px: Int) = apply { drawable.cornerRadius = px.toFloat() }

    fun solidColor(color: Int) = apply { drawable.setColor(color) }

    /**
     * Hands out the same drawable, so later builder calls still change it.
     */
    fun build(): Drawable = drawable

    companion object {
        fun create() = DrawableBuilder()
    }
}
