/*
 * Builds DataViewModel instances for ViewModelProvider, creating a new DataRepository from the
 * given context and passing the application context cast to Application. Any other requested class
 * throws IllegalArgumentException.
 */
package com.df.hdhub4u.datamodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ViewModelFactory(private val context: Context) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(DataViewModel::class.java)) {
            val repository = DataRepository(context)
            @Suppress("UNCHECKED_CAST")
            return DataViewModel(repository, context.applicationContext as Application) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
