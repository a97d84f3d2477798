package com.df.hdhub4u.frag

import com.df.hdhub4u.adapter.Notification_Adapter
import com.df.hdhub4u.datamodel.NotificationData

/**
 * [Notification]'s observers: kind 0 takes the loading flag, kind 1 the notification list.
 */
class NotificationStateObserver(val fragment: Notification, val kind: Int) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        if (kind == 0) {
            // While offline the error card stays in place of the content.
            if (value == false && fragment.isConnected) fragment.showContent()
        } else {
            @Suppress("UNCHECKED_CAST")
            val data = value as List<NotificationData>? ?: return
            fragment.recyclerView.adapter = Notification_Adapter(data)
            fragment.showContent()
        }
    }
}
