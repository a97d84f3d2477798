/*
 * Fetches the notification list over Retrofit and keeps a small cache of it and of a working
 * server address in one SharedPreferences file. fetchData tries up to three kinds of source in a
 * fixed order: a server URL cached within the last seven days, then each built-in encoded URL,
 * then a URL read from Firestore. Each attempt goes through makeApiCall, which turns every failure
 * or timeout into null so the loop can move to the next source. Only a Firestore URL that returns
 * data gets written to the cache. getCache and saveCache separately store the last response as
 * JSON and are not called by fetchData.
 */
package com.df.hdhub4u.datamodel

import android.content.Context
import android.util.Base64
import android.util.Log
import androidx.core.content.edit
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.gson.Gson
import retrofit2.Retrofit
import retrofit2.awaitResponse
import retrofit2.converter.gson.GsonConverterFactory
import java.io.IOException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

class NotificationRepository(context: Context) {
    private val gson = Gson()
    /**
     * One preferences file holds both the cached server URL with its timestamp and the cached
     * notification JSON under separate keys.
     */
    private val sharedPreferences = context.getSharedPreferences("data_cache", Context.MODE_PRIVATE)

    // Retrofit instance factory
    object RetrofitClient {
        // A fresh Retrofit client is built on every call with no reuse. Retrofit rejects a base
        // URL that does not end in "/" with an IllegalArgumentException, which makeApiCall catches
        // as a RuntimeException.
        fun create(baseUrl: String): ApiService {
            return Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiService::class.java)
        }
    }

    /**
     * These are tried in list order in step 2 of fetchData. Each is Base64-decoded just before
     * use.
     */
    private val encodedFallbackUrls = listOf("aHR0cHM6Ly9jZG4uaHViNHUuY2xvdWQv",
        "aHR0cHM6Ly9zcnYtMS5jZG5kb3QuZmFucy8=",
        "aHR0cHM6Ly9kbnMucGluZ29yYS5meWkv")

    private fun decodeBaseUrl(encodedUrl: String): String {
        // The decoded bytes become a String in the platform default charset, which is UTF-8 on
        // Android.
        return String(Base64.decode(encodedUrl, Base64.DEFAULT))
    }

    /**
     * The two keys are written and removed together. A missing timestamp reads back as 0, which
     * fetchData treats as no cache.
     */
    private val FALLBACK_URL_KEY = "fallback_url"
    private val FALLBACK_TIMESTAMP_KEY = "fallback_timestamp"

    // Fetch Firebase fallback URL from Firestore asynchronously
    private suspend fun getFirebaseFallbackUrl(): String? {
        return withContext(Dispatchers.IO) {
            // This bridges the Firestore Task callbacks into a suspend call. Each outcome resumes
            // the continuation once. There is no timeout here, so the caller waits until Firestore
            // answers.
            suspendCancellableCoroutine { continuation ->
                val db: FirebaseFirestore = FirebaseFirestore.getInstance()
                val task: Task<DocumentSnapshot> = db.collection("config").document("app").get()

                task.addOnSuccessListener(OnSuccessListener { documentSnapshot: DocumentSnapshot ->
                    val fallbackUrl = documentSnapshot.getString("fallbackUrl") // Get the value of the fallback URL
                    // The stored Firestore value is itself Base64 and is decoded like the built-in
                    // list.
                    if (fallbackUrl != null && fallbackUrl.isNotBlank()) {
                        val decodedUrl = decodeBaseUrl(fallbackUrl)
                        continuation.resume(decodedUrl)
                    } else {
                        Log.w("RetrofitClient", "Firebase URL is null or empty")
                        continuation.resume(null)
                    }
                })

                task.addOnFailureListener { e: Exception ->
                    Log.e("RetrofitClient", "Failed to fetch Firebase URL: ${e.message}")
                    continuation.resume(null)
                }
            }
        }
    }

    // Centralized API call for checking response and parsing
    private suspend fun makeApiCall(url: String): List<NotificationData>? {
        return withContext(Dispatchers.IO) {
            // On timeout withTimeoutOrNull yields null, the same as a failed call, so fetchData
            // moves on.
            withTimeoutOrNull(8000L) { // 8-second timeout for API call
                try {
                    val service = RetrofitClient.create(url)
                    val response = service.getNotificationData().awaitResponse()

                    // A non-2xx status gives null. A 2xx with no body also yields null through
                    // body(), so it counts as a failure too.
                    if (response.isSuccessful) {
                        val body = response.body()
                        Log.d("CheckHomeFragment", "BODY :: ${body}")
                        body
                    } else {
                        null
                    }
                } catch (e: IOException) {
                    null
                } catch (e: RuntimeException) {
                    // A body that is not this data, or a base URL that Retrofit rejects, moves on
                    // to the next URL too; a cancellation still ends the call.
                    if (e is CancellationException) throw e
                    null
                }
            }
        }
    }

    // Fetch data from primary or fallback URLs
    suspend fun fetchData(): List<NotificationData>? {
        // This single time value feeds the expiry check and also becomes the stored timestamp in
        // step 3.
        val currentTime = System.currentTimeMillis()
        Log.d("NotificationRepository", "Starting fetchData at $currentTime")

        // Step 1: Check for cached fallback URL in SharedPreferences with 7-day window
        val cachedFallbackUrl = sharedPreferences.getString(FALLBACK_URL_KEY, null)
        val storedTimestamp = sharedPreferences.getLong(FALLBACK_TIMESTAMP_KEY, 0L)
        Log.d("NotificationRepository", "Checking cached fallback URL: $cachedFallbackUrl, timestamp: $storedTimestamp")

        val sevenDaysInMillis = 7 * 24 * 60 * 60 * 1000L // 7 days in milliseconds
        // For example, a URL stored six days ago gives a difference of 518,400,000 ms, under
        // 604,800,000, so it is used. At eight days it is removed instead. A cached URL that fails
        // inside the window is kept and the code falls through to step 2.
        if (cachedFallbackUrl != null && storedTimestamp > 0 && (currentTime - storedTimestamp) < sevenDaysInMillis) {
            Log.d("NotificationRepository", "Using cached fallback URL: $cachedFallbackUrl")
            val cachedResponse = makeApiCall(cachedFallbackUrl)
            if (cachedResponse != null) {
                Log.d("NotificationRepository", "Successful response from cached fallback URL")
                return cachedResponse
            } else {
                Log.w("NotificationRepository", "Failed to fetch data from cached fallback URL: $cachedFallbackUrl")
            }
        } else if (cachedFallbackUrl != null) {
            Log.d("NotificationRepository", "Cached fallback URL expired or invalid, removing from SharedPreferences")
            sharedPreferences.edit {
                remove(FALLBACK_URL_KEY)
                remove(FALLBACK_TIMESTAMP_KEY)
            }
        }

        // Step 2: Fallback URLs (non-Firebase)
        for (encodedFallbackUrl in encodedFallbackUrls) {
            val decodedFallbackUrl = decodeBaseUrl(encodedFallbackUrl)
            Log.d("CheckHomeFragment", "DU :: ${decodedFallbackUrl}")

            val response = makeApiCall(decodedFallbackUrl)
            if (response != null) {
                Log.d("CheckHomeFragment", "Response :: ${response}")
                return response
            }
        }

        // Step 3: Fallback to Firebase as the last resort
        val firebaseFallbackUrl = getFirebaseFallbackUrl()
        if (firebaseFallbackUrl != null) {
            Log.d("NotificationRepository", "Fetched Firebase URL: $firebaseFallbackUrl")
            val firebaseResponse = makeApiCall(firebaseFallbackUrl)
            if (firebaseResponse != null) {
                Log.d("NotificationRepository", "Successful response from Firebase URL: $firebaseFallbackUrl")
                Log.d("NotificationRepository", "Storing Firebase URL in SharedPreferences with timestamp: $currentTime")
                // By default core-ktx edit applies the change asynchronously rather than
                // committing it synchronously.
                sharedPreferences.edit {
                    putString(FALLBACK_URL_KEY, firebaseFallbackUrl)
                    putLong(FALLBACK_TIMESTAMP_KEY, currentTime) // Store timestamp (in milliseconds)
                }
                return firebaseResponse
            } else {
                Log.w("NotificationRepository", "Failed to fetch data from Firebase URL: $firebaseFallbackUrl")
            }
        } else {
            Log.w("NotificationRepository", "No Firebase URL retrieved")
        }

        Log.e("DataRepository", "Failed to fetch data from all sources.")
        // A null here means every source failed. The caller can fall back to getCache for the last
        // saved list.
        return null
    }

    // Cache handling
    fun getCache(): List<NotificationData>? {
        // fetchData never writes this key, so it only holds what a caller last passed to
        // saveCache.
        val cacheString = sharedPreferences.getString("notification_response", null)
        return if (cacheString != null) {
            // The anonymous subclass captures the generic List type so Gson can build
            // NotificationData elements rather than untyped maps.
            val type = object : com.google.common.reflect.TypeToken<List<NotificationData>>() {}.type
            gson.fromJson(cacheString, type)
        } else {
            null
        }
    }

    fun saveCache(data: List<NotificationData>) {
        // Each call overwrites the previous JSON. An empty list is stored as "[]" and reads back
        // as an empty list, not null.
        val jsonString = gson.toJson(data)
        sharedPreferences.edit {
            putString("notification_response", jsonString)
        }
    }
}
