/*
 * Runnable that sets a Home or Notification fragment to either its error state or its content
 * state, picking the fragment type by kind as ErrorDisplayTask does. Both paths stop and hide the
 * shimmer. They differ only in whether the error card and text or the pager or list end up
 * visible. Its false branch repeats the steps of ErrorDisplayTask for the same kind.
 */
package com.df.hdhub4u.frag

import android.view.View
import androidx.fragment.app.Fragment

/**
 * Shows the error card of a [Home] (kind 0) or a [Notification] (any other kind)
 * when [hasError] is false, otherwise hides it and shows the content.
 */
class ErrorStateRunnable(
    val hasError: Boolean, val fragment: Fragment, val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val home = fragment as Home
                // A false hasError leads to the error layout, so passing true is what reveals the
                // content; for example, hasError = true on Home hides errorCard and shows
                // viewPager.
                if (!hasError) {
                    home.showErrorCard(home.errorCard, home.textErrorGlobal)
                    home.textErrorGlobal.visibility = View.VISIBLE
                    home.shimmerList?.stopShimmer()
                    home.shimmerList?.visibility = View.GONE
                    home.viewPager.visibility = View.GONE
                } else {
                    // The error card and its text are hidden directly rather than left as they
                    // were, so an earlier error does not stay above the content.
                    home.shimmerList?.stopShimmer()
                    home.shimmerList?.visibility = View.GONE
                    home.textErrorGlobal.visibility = View.GONE
                    home.errorCard.visibility = View.GONE
                    home.viewPager.visibility = View.VISIBLE
                }
            }

            else -> {
                val notification = fragment as Notification
                if (!hasError) {
                    notification.showErrorCard(notification.errorCard, notification.errorLink)
                    notification.errorLink.visibility = View.VISIBLE
                    notification.shimmerLayout.stopShimmer()
                    notification.shimmerLayout.visibility = View.GONE
                    notification.recyclerView.visibility = View.GONE
                } else {
                    notification.shimmerLayout.stopShimmer()
                    notification.shimmerLayout.visibility = View.GONE
                    notification.errorLink.visibility = View.GONE
                    notification.errorCard.visibility = View.GONE
                    notification.recyclerView.visibility = View.VISIBLE
                }
            }
        }
    }
}
