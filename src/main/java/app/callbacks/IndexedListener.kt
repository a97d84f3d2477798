/*
 * Swaps the fragment in the bottom tab container on a click, then marks the matching tab icon
 * selected.
 */
package app.callbacks

import android.view.View
import com.df.hdhub4u.MainScreen
import com.df.hdhub4u.R
import com.df.hdhub4u.frag.Home
import com.df.hdhub4u.frag.Notification

/**
 * Bottom tab clicks of [MainScreen]: index 0 shows Home, 1 shows Notification.
 */
class IndexedListener(val index: Int, val screen: MainScreen) : View.OnClickListener {
    override fun onClick(v: View?) {
        val fragment = if (index == 0) Home() else Notification()
        screen.supportFragmentManager.beginTransaction()
            .replace(R.id.nav_host_fragment_container, fragment)
            .commit()
        // Any index other than 0 or 1 shows Notification but selects neither tab.
        screen.updateTabSelection(index == 0, index == 1)
    }
}
