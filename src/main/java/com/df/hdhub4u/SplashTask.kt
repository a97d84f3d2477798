package com.df.hdhub4u

import android.app.Activity
import android.content.Intent

/**
 * The splash screen's delayed step; kind 1 opens [MainScreen] and closes the splash.
 */
class SplashTask(val kind: Int, val activity: Activity) : Runnable {
    override fun run() {
        if (kind == 1) {
            activity.startActivity(Intent(activity, MainScreen::class.java))
            activity.finish()
        }
    }
}
