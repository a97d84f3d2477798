/*
 * Fetches a ContentResponse by trying base URLs in a fixed order, and caches both a working
 * fallback URL and, on request, the response itself. fetchData first tries a Firestore-supplied
 * URL saved within the last seven days, then each built-in URL, then asks Firestore for a fresh
 * URL. Every attempt goes through makeApiCall, which turns any failure or timeout into null so the
 * next source is tried. One SharedPreferences file holds the saved fallback URL with its timestamp
 * and, under a separate key, the JSON written by saveCache and read by getCache.
 */
package com.df.hdhub4u.datamodel

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import android.util.Log
import androidx.core.content.edit
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.gson.Gson
import java.io.IOException
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import retrofit2.Retrofit
import retrofit2.awaitResponse
import retrofit2.converter.gson.GsonConverterFactory

class DataRepository(context: Context) {

    object RetrofitClient {
        /**
         * Builds a new Retrofit instance for each call, so each URL attempt gets its own client.
         * Retrofit rejects a base URL whose path does not end in '/', and that exception is caught
         * in makeApiCall.
         */
        fun create(baseUrl: String): ApiService {
            return Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiService::class.java)
        }
    }

    private val sharedPreferences: SharedPreferences = context.getSharedPreferences("data_cache", Context.MODE_PRIVATE)
    private val appContext: Context = context.applicationContext
    private val gson = Gson()
    private val encodedBaseUrls = listOf(
        "aHR0cHM6Ly9jZG4uaHViNHUuY2xvdWQv",
        "aHR0cHM6Ly9zcnYtMS5jZG5kb3QuZmFucy8=",
        "aHR0cHM6Ly9kbnMucGluZ29yYS5meWkv"
    )
    private val FALLBACK_URL_KEY = "fallback_url"
    private val FALLBACK_TIMESTAMP_KEY = "fallback_timestamp"

    // Decodes a Base64-encoded URL
    private fun decodeBaseUrl(encodedUrl: String): String {
        val bytes = Base64.decode(encodedUrl, Base64.DEFAULT)
        return String(bytes, Charsets.UTF_8)
    }

    // Fetches the encoded fallback URL from Firestore and decodes it
    private suspend fun getFirebaseFallbackUrl(): String? = withContext(Dispatchers.IO) {
        // Play Services Task listeners run on the main thread by default, so whichever listener
        // fires resumes the coroutine from there with a URL or null.
        suspendCancellableCoroutine { continuation ->
            val firestore = FirebaseFirestore.getInstance()
            val document = firestore.collection("config").document("app").get()

            document.addOnSuccessListener { snapshot: DocumentSnapshot ->
                val encodedUrl = snapshot.getString("fallbackUrl")
                // A missing or blank field gives null, the same result as a failed read, so
                // fetchData treats both as having no Firebase URL.
                if (!encodedUrl.isNullOrBlank()) {
                    val decodedUrl = decodeBaseUrl(encodedUrl)
                    continuation.resume(decodedUrl)
                    return@addOnSuccessListener
                }
                Log.w("RetrofitClient", "Firebase URL is null or empty")
                continuation.resume(null)
            }.addOnFailureListener { exception ->
                Log.e("RetrofitClient", "Failed to fetch Firebase URL: ${exception.message}")
                continuation.resume(null)
            }
        }
    }

    // Makes an API call to fetch the ContentResponse object
    private suspend fun makeApiCall(baseUrl: String): ContentResponse? = withContext(Dispatchers.IO) {
        // The limit covers both building the client and waiting for the response. When it expires,
        // the block yields null, so a slow host counts as a failure instead of stalling the chain.
        withTimeoutOrNull(8000) { // 8-second timeout for API call
            try {
                val retrofit = RetrofitClient.create(baseUrl)
                val response = retrofit.getPingData().awaitResponse()
                // A non-2xx status yields null. A 2xx with no body also makes body() return null,
                // so it is treated as a failure too.
                if (response.isSuccessful) {
                    val body = response.body()
                    Log.d("CheckHomeFragment", "BODY :: $body")

                    return@withTimeoutOrNull body
                }
                null
            } catch (_: IOException) {
                null
            } catch (e: RuntimeException) {
                // A body that is not this data, or a base URL that Retrofit rejects, moves on to
                // the next URL too; a cancellation still ends the call.
                if (e is CancellationException) throw e
                null
            }
        }
    }

    // Fetches the ContentResponse by trying cached fallback, encoded URLs, and Firebase fallback
    suspend fun fetchData(): ContentResponse? {
        // This time is read once and used twice: it decides cache freshness and is stored as the
        // new timestamp in step 3.
        val currentTime = System.currentTimeMillis()
        Log.d("DataRepository", "Starting fetchData at $currentTime")

        // Step 1: Check for valid cached fallback URL (stored less than 7 days ago)
        val cachedFallbackUrl = sharedPreferences.getString(FALLBACK_URL_KEY, null)
        // 0 is the default for an absent key, so a missing timestamp fails the > 0 test below.
        val cachedTimestamp = sharedPreferences.getLong(FALLBACK_TIMESTAMP_KEY, 0)
        Log.d("DataRepository", "Checking cached fallback URL: $cachedFallbackUrl, timestamp: $cachedTimestamp")

        // The window is 604,800,000 ms. For example, a URL saved 3 days ago gives 259,200,000,
        // which is below the limit, so it is tried first. At 8 days the value is 691,200,000, and
        // the entry is removed instead.
        if (cachedFallbackUrl != null && cachedTimestamp > 0 && currentTime - cachedTimestamp < 7 * 24 * 60 * 60 * 1000) {
            Log.d("DataRepository", "Using cached fallback URL: $cachedFallbackUrl")
            val response = makeApiCall(cachedFallbackUrl)
            if (response != null) {
                Log.d("DataRepository", "Successful response from cached fallback URL")
                return response
            }
            // A URL that is still fresh but fails is kept, so the next fetchData tries it again
            // until it ages out.
            Log.w("DataRepository", "Failed to fetch data from cached fallback URL: $cachedFallbackUrl")
        } else if (cachedFallbackUrl != null) {
            Log.d("DataRepository", "Cached fallback URL expired or invalid, removing from SharedPreferences")
            sharedPreferences.edit {
                remove(FALLBACK_URL_KEY)
                remove(FALLBACK_TIMESTAMP_KEY)
            }
        }

        // Step 2: Try encoded base URLs
        for (encodedUrl in encodedBaseUrls) {
                val baseUrl = decodeBaseUrl(encodedUrl)
            Log.d("CheckHomeFragment", "DU :: $baseUrl")

                val response = makeApiCall(baseUrl)
                if (response != null) {
                    Log.d("CheckHomeFragment", "Response :: $response")

                    return response
                }
            }

        // Step 3: Fallback to Firebase
        Log.d("DataRepository", "Falling back to Firebase")
        val firebaseUrl = getFirebaseFallbackUrl()
        if (firebaseUrl != null) {
            Log.d("DataRepository", "Fetched Firebase URL: $firebaseUrl")
            Log.d("CheckHomeFragment", "Fetched Firebase URL: $firebaseUrl")

            val response = makeApiCall(firebaseUrl)
            if (response != null) {
                Log.d("DataRepository", "Successful response from Firebase URL: $firebaseUrl")
                // Store Firebase URL with current timestamp
                Log.d("DataRepository", "Storing Firebase URL in SharedPreferences with timestamp: $currentTime")
                // The URL is saved only after it returned data, which makes it the first choice in
                // step 1 for the next seven days.
                sharedPreferences.edit {
                    putString(FALLBACK_URL_KEY, firebaseUrl)
                    putLong(FALLBACK_TIMESTAMP_KEY, currentTime)
                }
                return response
            }
            Log.w("DataRepository", "Failed to fetch data from Firebase URL: $firebaseUrl")
        } else {
            Log.w("DataRepository", "No Firebase URL retrieved")
        }

        Log.e("DataRepository", "Failed to fetch data from all sources.")
        return null
    }


    /**
     * This reads only what saveCache last stored; fetchData never writes this key.
     */
    fun getCache(): ContentResponse? {
        val cachedJson = sharedPreferences.getString("api_response", null)
        return if (cachedJson != null) {
            gson.fromJson(cachedJson, ContentResponse::class.java)
        } else {
            null
        }
    }

    /**
     * The androidx edit block applies asynchronously by default, so getCache sees the new value at
     * once while the disk write finishes later.
     */
    fun saveCache(data: ContentResponse) {
        val json = gson.toJson(data)
        sharedPreferences.edit {
            putString("api_response", json)
        }
    }
}
