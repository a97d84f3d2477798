/*
 * Splash screen. On creation it fades in the error text over two seconds and runs a circular
 * reveal of the root layout on its first draw. After two seconds it posts SplashTask to the main
 * thread, and that task receives this activity.
 */
package com.df.hdhub4u

import android.animation.ObjectAnimator
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.ViewAnimationUtils
import android.view.ViewTreeObserver
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.RelativeLayout
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import com.google.android.material.textview.MaterialTextView

class MainActivity : AppCompatActivity() {
     val TLDS = listOf(
        ".com ", ".org ", ".net ", ".int ", ".edu ", ".gov ", ".mil ",
        ".co ", ".io ", ".ai ", ".us ", ".ca ", ".uk ", ".de ", ".fr ", ".jp ", ".in ",
        ".cn ", ".ru ", ".au ", ".br ", ".mx ", ".it ", ".es ", ".nl ", ".se ", ".no ", ".ch ", ".at ", ".fi ",
        ".pl ", ".be ", ".co.uk ", ".me ", ".tv ", ".pro ", ".aero ", ".museum ", ".biz ", ".info ", ".name ",
        ".cc ", ".tv ", ".co ", ".ws ", ".mobi ", ".asia ", ".tel ", ".coop ", ".int "
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        enableEdgeToEdge()
        // Content is laid out behind the status and navigation bars instead of being inset by
        // them.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        setContentView(R.layout.activity_main)

        val insetsController = WindowCompat.getInsetsController(window, findViewById<RelativeLayout>(R.id.main))
        // Dark status-bar icons are chosen, so they stay readable on a light background.
        insetsController.isAppearanceLightStatusBars = true

        val errorTextView = findViewById<MaterialTextView>(R.id.error_description)
        val mainLayout = findViewById<RelativeLayout>(R.id.main)

        // The alpha animates from fully transparent to opaque. The accelerate-decelerate
        // interpolator makes it start and end slowly.
        val animator = ObjectAnimator.ofFloat(errorTextView, "alpha", 0f, 1f).apply {
            duration = 2000L // 2 seconds
            interpolator = AccelerateDecelerateInterpolator()
        }
        animator.start()

        // Width and height are still 0 before the first layout pass, so the reveal waits for the
        // pre-draw callback.
        mainLayout.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                // The listener is removed at once, so the reveal runs only on the first frame.
                mainLayout.viewTreeObserver.removeOnPreDrawListener(this)
                val cx = mainLayout.width / 2
                val cy = mainLayout.height / 2
                // The radius is the larger side, which always reaches the corners from the centre.
                // For 1080x2400 the centre is (540,1200), the corner distance is about 1316 and
                // the radius is 2400.
                val finalRadius = maxOf(mainLayout.width, mainLayout.height)

                val revealAnimator = ViewAnimationUtils.createCircularReveal(mainLayout, cx, cy, 0f, finalRadius.toFloat())
                revealAnimator.duration = 1000L
                revealAnimator.start()

                // Returning true lets this frame draw.
                return true
            }
        })
        // The delay equals the fade length, so the text is fully shown before SplashTask runs.
        Handler(Looper.getMainLooper()).postDelayed(
            SplashTask(1, this),
            2000
        )

    }

}
