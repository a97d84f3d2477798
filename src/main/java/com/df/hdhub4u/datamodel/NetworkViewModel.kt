/*
 * Exposes the observer's connectivity flow and unregisters its network callback when this view
 * model is cleared.
 */
package com.df.hdhub4u.datamodel

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.StateFlow

/**
 * ViewModel to handle network connectivity state
 */
class NetworkViewModel(private val observer: NetworkConnectivityObserver) : ViewModel() {

    val isConnected: StateFlow<Boolean> = observer.isConnected()

    override fun onCleared() {
        observer.unregister()
        super.onCleared()
    }
}
