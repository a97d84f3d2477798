/*
 * Builds Retrofit ApiService instances for several base URLs and hands them to the caller as an
 * ordered list. Services for the built-in encoded URLs are created first, in list order. Then the
 * Firestore document config/app is read asynchronously, and if its baseUrlNotification field is
 * set, a service for that URL is placed at the front. The result reaches the caller only through
 * the callback, from the Firestore success or failure listener, so the list is never returned
 * directly.
 */
package com.df.hdhub4u.datamodel

import android.util.Base64
import android.util.Log

import com.google.firebase.firestore.FirebaseFirestore

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient {


    // Base64-encoded base URLs
    private val encodedBaseUrls = listOf(
        "aHR0cHM6Ly9jZG4uaHViNHUuY2xvdWQv",
        "aHR0cHM6Ly9zcnYtMS5jZG5kb3QuZmFucy8=",
        "aHR0cHM6Ly9kbnMucGluZ29yYS5meWkv"
    )

    /**
     * Turns a Base64 entry back into a URL string using the platform default charset.
     */
    private fun decodeBaseUrl(encodedUrl: String): String {
        val decodedBytes = Base64.decode(encodedUrl, Base64.DEFAULT)
        return String(decodedBytes)
    }

    /**
     * A fresh OkHttpClient is built for every service, each with 10-second connect, read and write
     * timeouts.
     */
    private fun getClient(): OkHttpClient {
        return OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .build()
    }

    fun getApiServiceWithFallback(callback: (List<ApiService>) -> Unit) {
        val apiServices = mutableListOf<ApiService>()

        // Add services from hardcoded URLs
        encodedBaseUrls.forEach { encodedUrl ->
            val decodedUrl = decodeBaseUrl(encodedUrl)
            val retrofit = Retrofit.Builder()
                .baseUrl(decodedUrl)
                .client(getClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build()

            val apiService = retrofit.create(ApiService::class.java)
            apiServices.add(apiService)
        }

        // Fetch from Firebase and add as first priority
        FirebaseFirestore.getInstance()
            .collection("config")
            .document("app")
            .get()
            .addOnSuccessListener { documentSnapshot ->
                var baseUrl = documentSnapshot.getString("baseUrlNotification")
                if (!baseUrl.isNullOrBlank()) {
                    if (!baseUrl.endsWith("/")) {
                        baseUrl += "/"
                    }

                    Log.d("RetrofitClient", "Fetched Firebase URL: $baseUrl")

                    val firebaseRetrofit = Retrofit.Builder()
                        .baseUrl(baseUrl)
                        .client(getClient())
                        .addConverterFactory(GsonConverterFactory.create())
                        .build()

                    val firebaseApiService = firebaseRetrofit.create(ApiService::class.java)
                    // Add Firebase service as first priority
                    callback(listOf(firebaseApiService) + apiServices)
                } else {
                    Log.w("RetrofitClient", "Firebase URL is null or empty")
                    // With no usable Firestore URL, or after a failed read, the caller gets only
                    // the built-in services.
                    callback(apiServices)
                }
            }
            .addOnFailureListener { exception ->
                Log.e("RetrofitClient", "Failed to fetch Firebase URL: ${exception.message}")
                callback(apiServices)
            }
    }

}
