package com.df.hdhub4u

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.df.hdhub4u.frag.Home
import java.io.File
import java.util.concurrent.TimeUnit
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

/**
 * Starts the app in its host from its launcher, MainActivity, as a phone would: the splash hands
 * over to MainScreen after 2 s, which loads its content from the stand-in server. Prints the texts
 * the screen shows and writes the window to target/app-window.png. The README's start command runs
 * it; its name keeps it out of the test suite.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class AppRunner {
    @Test
    fun run() {
        AppHost.boot()
        val splash = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        val screen = Robolectric.buildActivity(MainScreen::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        val home = screen.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_container) as Home
        AppHost.idleUntil { home.messageText!!.text.isNotEmpty() && home.viewModel.isLoading.value == false }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)

        val root = screen.window.decorView
        println("MainScreen shows:")
        printTexts(root)
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/app-window.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Window written to target/app-window.png")
    }

    private fun printTexts(view: View) {
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) println("  " + view.text)
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }
}
