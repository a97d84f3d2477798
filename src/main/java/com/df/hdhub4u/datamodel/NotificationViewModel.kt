/*
 * Exposes a notification list to observers through LiveData, showing any cached repository list
 * first and then replacing it with a network fetch run on the IO dispatcher. loadData runs once at
 * construction and can be called again with forceRefresh to skip showing the cache. dataRefreshed
 * becomes true only when a fetch succeeds and either no cache existed or the fetched list is
 * unequal to it. It stays true until acknowledgeDataRefreshed clears it. Each successful fetch is
 * written back through saveCache.
 */
package com.df.hdhub4u.datamodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NotificationViewModel(private val repository: NotificationRepository) : ViewModel() {

    private val _notificationData = MutableLiveData<List<NotificationData>?>()
    val notificationData: LiveData<List<NotificationData>?> = _notificationData

    private val _errorMessage = MutableLiveData<String?>()
    val errorMessage: LiveData<String?> = _errorMessage

    private val _isLoading = MutableLiveData<Boolean>()
    val isLoading: LiveData<Boolean> = _isLoading

    private val _dataRefreshed = MutableLiveData<Boolean>()
    val dataRefreshed: LiveData<Boolean> = _dataRefreshed

    init {
        // Load cached data from repository if available
        loadData()
    }

    fun loadData(forceRefresh: Boolean = false) {
        viewModelScope.launch {
            _isLoading.value = true
            // getCache runs on viewModelScope's main dispatcher, while fetchData below is moved to
            // IO.
            val cachedData = repository.getCache()

            // Show cached data right away unless a refresh is forced.
            if (!forceRefresh && cachedData != null) {
                _notificationData.value = cachedData
                _isLoading.value = false // We have cache, stop loading immediately
                _dataRefreshed.value = false
            } else {
                // Keep the spinner while fetching
                _isLoading.value = true
            }

            // Fetch data from the network
            val fetchedData = withContext(Dispatchers.IO) {
                repository.fetchData()
            }

            if (fetchedData != null) {
                // With no cache, a first successful fetch counts as refreshed even though nothing
                // was shown before.
                if (cachedData == null || hasDataChanged(cachedData, fetchedData)) {
                    _dataRefreshed.value = true
                } else {
                    _dataRefreshed.value = false
                }
                _notificationData.value = fetchedData
                repository.saveCache(fetchedData)
            } else {
                _dataRefreshed.value = false
                // If fetch failed, but we have cache, we already updated UI above
                if (forceRefresh || cachedData == null) {
                    _isLoading.value = true
                    _errorMessage.value = "Failed to fetch data. Please check your connection."
                } else {
                    _isLoading.value = false
                }
            }
            _isLoading.value = false // Always stop loading at the end
        }
    }

    private fun hasDataChanged(oldData: List<NotificationData>, newData: List<NotificationData>): Boolean {
        return oldData != newData
    }

    /**
     * LiveData replays its latest value to a new observer, so clearing the flag stops a stale true
     * from being handled again.
     */
    fun acknowledgeDataRefreshed() {
        _dataRefreshed.value = false
    }
}
