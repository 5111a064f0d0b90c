/*
 * Renders the launcher screen under Robolectric and writes it to a PNG for a visual check.
 */
package com.tools.app

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.tools.app.ui.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The start: `mvn -q test -Dtest=AppStart` launches MainActivity and saves its screen to target/start.png. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        // setup() drives the activity through create, start, resume and visible, so the views
        // exist.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Runs pending main-looper work so the layout is settled before drawing.
        shadowOf(Looper.getMainLooper()).idle()
        val view = activity.window.decorView
        // Sized from the decor view; a zero width or height makes createBitmap throw.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The path is relative to the working directory, and the target folder must already exist.
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved the start screen to target/start.png")
    }
}
