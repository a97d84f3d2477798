/*
 * Builds a NetworkViewModel around a new NetworkConnectivityObserver for the stored context, and
 * throws for any class it cannot supply.
 */
package com.df.hdhub4u.datamodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Factory for creating NetworkViewModel with dependencies
 */
class NetworkViewModelFactory(private val context: Context) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // This check also passes for supertypes such as ViewModel, and each call registers another
        // network callback.
        if (modelClass.isAssignableFrom(NetworkViewModel::class.java)) {
            val observer = NetworkConnectivityObserver(context)
            val viewModel = NetworkViewModel(observer)

            @Suppress("UNCHECKED_CAST")
            return viewModel as T
        }

        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
