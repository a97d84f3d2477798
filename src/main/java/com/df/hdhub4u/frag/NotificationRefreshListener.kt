package com.df.hdhub4u.frag

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

/**
 * Pull to refresh on [Notification]: reloads when connected, else shows the error card.
 */
class NotificationRefreshListener(val fragment: Notification) : SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() {
        if (fragment.isConnected) {
            fragment.viewModel.loadData(true)
        } else {
            ErrorDisplayTask(1, fragment).run()
            fragment.swipeRefreshLayout.isRefreshing = false
        }
    }
}
