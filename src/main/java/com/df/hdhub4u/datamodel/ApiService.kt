package com.df.hdhub4u.datamodel

import retrofit2.Call
import retrofit2.http.GET

/**
 * The content server's two documents, relative to the base URL being tried.
 */
interface ApiService {
    @GET("ping")
    fun getPingData(): Call<ContentResponse>

    @GET("notifications")
    fun getNotificationData(): Call<List<NotificationData>>
}
