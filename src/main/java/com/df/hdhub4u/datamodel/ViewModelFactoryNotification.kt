/*
 * Builds NotificationViewModel instances for ViewModelProvider, each with a new
 * NotificationRepository made from the given context. Requesting any other ViewModel class throws
 * IllegalArgumentException.
 */
package com.df.hdhub4u.datamodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ViewModelFactoryNotification(private val context: Context) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(NotificationViewModel::class.java)) {
            val repository = NotificationRepository(context)
            @Suppress("UNCHECKED_CAST")
            return NotificationViewModel(repository) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
