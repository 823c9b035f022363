/*
 * Starts the backend and launches the activity, then lets queued work run. It draws the decor view
 * into a bitmap saved as PNG and walks the view tree for visible text.
 */
package com.norretra

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The start: runs the app's MainActivity, writes target/screenshots/start.png and prints its texts. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class AppStart {
    @Test
    fun start() {
        Backend.start()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // About two seconds in 100 ms steps, each running the main looper's queue, so work that
        // finishes off the main thread can post its results before the capture.
        repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(100) }
        val root = activity.window.decorView
        // createBitmap throws on a zero width or height, so setup() must already have laid out the
        // decor view.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val out = File("target/screenshots/start.png").apply { parentFile.mkdirs() }
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen: ${out.absolutePath}")
        texts(root).forEach { println(it) }
    }

    private fun texts(v: View): List<String> = when {
        !v.isShown -> emptyList()
        // Hidden subtrees are skipped because isShown is false when any ancestor is not visible,
        // and blank texts are dropped.
        v is TextView && v.text.isNotBlank() -> listOf(v.text.toString())
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
}
