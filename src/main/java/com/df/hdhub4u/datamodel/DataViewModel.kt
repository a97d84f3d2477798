package com.df.hdhub4u.datamodel

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Loading starts in init, so observers receive cached data as soon as the ViewModel is built.
 */
class DataViewModel(private val repository: DataRepository, context: Context) : ViewModel() {

    private val _trendingData = MutableLiveData<List<MediaItem>>()
    val trendingData: LiveData<List<MediaItem>> = _trendingData

    private val _recommendedData = MutableLiveData<List<MediaItem>>()
    val recommendedData: LiveData<List<MediaItem>> = _recommendedData

    private val _message = MutableLiveData<String>()
    val message: LiveData<String> = _message

    private val _errorMessage = MutableLiveData<String>()
    val errorMessage: LiveData<String> = _errorMessage

    private val _infoX = MutableLiveData<String>()
    val infoX: LiveData<String> = _infoX

    private val _infoC = MutableLiveData<String>()
    val infoC: LiveData<String> = _infoC

    private val _isLoading = MutableLiveData<Boolean>()
    val isLoading: LiveData<Boolean> = _isLoading

    private val _dataRefreshed = MutableLiveData<Boolean>()
    val dataRefreshed: LiveData<Boolean> = _dataRefreshed

    // Combined error message
    private val errorMsg = "Oops .. Failed to Connect to the server. Please use VPN and visit streamsite.example to get updated app\n\n" +
            "Please try these quick fixes:\n" +
            "- Check Your Internet\n" +
            "- Use a VPN\n" +
            "- Click on refresh icon"

    init {
        loadData()
    }
    /**
     * Checks if the fetched data has actually changed from the cached data
     * by comparing key fields
     */
    private fun hasDataChanged(cachedData: ContentResponse?, newData: ContentResponse): Boolean {
        // If no cached data exists, consider it changed
        if (cachedData == null) return true

        // Compare trending items
        if (cachedData.tr != newData.tr) return true

        // Compare recommended items
        if (cachedData.fb != newData.fb) return true

        // Compare message data
        if (cachedData.message.message != newData.message.message) return true

        // Compare info data
        if (cachedData.info.c != newData.info.c) return true
        // Info.t and Message's messageId and timestamp are not compared, so a change only in those
        // counts as unchanged. Lists compare with equals, since MediaItem is a data class.
        if (cachedData.info.x != newData.info.x) return true

        // If all comparisons pass, data hasn't changed
        return false
    }


    /**
     * Resets the flag after the UI has reacted, so one refresh is handled only once.
     */
    fun acknowledgeDataRefreshed() {
        _dataRefreshed.value = false
    }

    /**
     * Cached data is shown first unless forceRefresh is set. The network is always queried
     * afterwards, and a non-null response overwrites what the cache showed.
     */
    fun loadData(forceRefresh: Boolean = false) {
        viewModelScope.launch {
            _isLoading.value = true

            // Try loading from cache first
            val cachedData = repository.getCache()

            // If we have cached data and don't need to force a refresh, use it
            if (!forceRefresh && cachedData != null) {

                _trendingData.value = cachedData.tr
                _recommendedData.value = cachedData.fb
                // A missing value becomes an empty string.
                _message.value = cachedData.message.message.orEmpty()
                _infoC.value = cachedData.info.c.orEmpty()
                _infoX.value = cachedData.info.x.orEmpty()
                // Loading is cleared here so the UI is not blocked while the network fetch still
                // runs.
                _isLoading.value = false
                _dataRefreshed.value = false // Not a refresh from network
            }

            // Always fetch from network in background to check for updates
            val response = withContext(Dispatchers.IO) {
                // The fetch runs on IO; assignments after it run back on the scope's main
                // dispatcher.
                repository.fetchData()
            }

            if (response != null) {

                // Check if data has actually changed
                val dataChanged = cachedData == null ||
                        hasDataChanged(cachedData, response)

                if (dataChanged || cachedData == null) {
                    // Data has changed or no cache existed

                    // Notify UI that data has been refreshed
                    _dataRefreshed.value = true
                } else {

                    _dataRefreshed.value = false
                }

                // Update UI with response data
                _trendingData.value = response.tr
                _recommendedData.value = response.fb
                _message.value = response.message.message.orEmpty()
                _infoC.value = response.info.c.orEmpty()
                _infoX.value = response.info.x.orEmpty()

                // Save response to cache
                repository.saveCache(response)
            } else {
                // No response - set flag back
                _dataRefreshed.value = false

                // If no cache was shown, show error
                if (forceRefresh || cachedData == null) {
                    // An error is shown only when nothing was displayed. With a cache and no
                    // forced refresh, a failed fetch leaves cached data in place silently.
                    _errorMessage.value = errorMsg
                }
            }

            // This also covers the network path; on the cache path the flag was already false.
            _isLoading.value = false
        }
    }


}
