/*
 * Reads a whole asset as text and closes the stream afterwards.
 */
package com.tools.app.utils

import android.content.Context

object AssetReader {
    fun readText(context: Context, name: String) = context.assets.open(name).bufferedReader().use { it.readText() }
}
