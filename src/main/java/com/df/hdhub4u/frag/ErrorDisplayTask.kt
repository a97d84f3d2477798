/*
 * Runnable that switches a Home or Notification fragment from its loading shimmer to its error
 * state. It shows the error card and error text, stops and hides the shimmer, and hides the main
 * pager or list. The fragment is cast to the type chosen by kind, so a mismatch throws
 * ClassCastException.
 */
package com.df.hdhub4u.frag

import android.view.View
import androidx.fragment.app.Fragment

/**
 * Shows the error card of a [Home] (kind 0) or a [Notification] (any other kind).
 */
class ErrorDisplayTask(val kind: Int, val fragment: Fragment) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val home = fragment as Home
                home.showErrorCard(home.errorCard, home.textErrorGlobal)
                home.textErrorGlobal.visibility = View.VISIBLE
                home.shimmerList?.stopShimmer()
                home.shimmerList?.visibility = View.GONE
                home.viewPager.visibility = View.GONE
            }

            else -> {
                val notification = fragment as Notification
                notification.showErrorCard(notification.errorCard, notification.errorLink)
                notification.errorLink.visibility = View.VISIBLE
                notification.shimmerLayout.stopShimmer()
                notification.shimmerLayout.visibility = View.GONE
                notification.recyclerView.visibility = View.GONE
            }
        }
    }
}
