package androidx.lifecycle

import android.app.Activity
import android.content.Intent
import com.df.hdhub4u.MainScreen

/**
 * The splash screen's delayed step; kind 1 opens [MainScreen] and closes the splash.
 */
class b(val kind: Int, val activity: Activity) : Runnable {
    override fun run() {
        if (kind == 1) {
            activity.startActivity(Intent(activity, MainScreen::class.java))
            activity.finish()
        }
    }
}
