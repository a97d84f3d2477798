/*
 * Tracks whether the device has a default network and exposes that as a StateFlow of Boolean. The
 * starting value comes from a one-off capability check at construction. After that, a
 * default-network callback sets it to true on onAvailable and false on onLost or onUnavailable.
 * Callers must call unregister when done, as NetworkViewModel does in onCleared.
 */
package com.df.hdhub4u.datamodel

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Observes network connectivity changes and provides a StateFlow to observe connectivity status
 */
class NetworkConnectivityObserver(context: Context) {
    private val appContext: Context = context.applicationContext  // Store appContext
    private val connectivityManager =
        appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager


    /**
     * Property initialisers and init run in declaration order, so connectivityManager is ready
     * here and the seed is read before the callback registers.
     */
    private val _isConnected = MutableStateFlow(checkCurrentConnection())
    private val isConnectedFlow: StateFlow<Boolean> = _isConnected.asStateFlow()

    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        // Any new default network counts as connected here, with no internet-capability check
        // unlike checkCurrentConnection.
        override fun onAvailable(network: Network) {
            _isConnected.value = true
        }

        override fun onLost(network: Network) {
            _isConnected.value = false
        }

        override fun onUnavailable() {
            _isConnected.value = false
        }
    }

    init {
        // Register network callback
        try {
            // A failed registration is only printed, so the flow then keeps its seeded value.
            connectivityManager.registerDefaultNetworkCallback(networkCallback)
        } catch (e: Exception) {
           e.printStackTrace()
        }
    }

    private fun checkCurrentConnection(): Boolean {
        // No active network or no capabilities gives false.
        val network = connectivityManager.activeNetwork ?: return false
        val capabilities =
            connectivityManager.getNetworkCapabilities(network) ?: return false

        val hasInternet = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        val isValidated = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        // Validation is read but does not change the result
        return hasInternet && (!isValidated || isValidated)
    }

    fun isConnected(): StateFlow<Boolean> = isConnectedFlow

    fun unregister() {
        try {
            // Any exception is ignored, so a second call does not throw.
            connectivityManager.unregisterNetworkCallback(networkCallback)
        } catch (e: Exception) {

        }
    }
}
