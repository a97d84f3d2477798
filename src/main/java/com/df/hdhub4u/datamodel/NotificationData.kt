/*
 * Gson model for one notification entry whose three nullable fields map to the JSON keys "title",
 * "body" and "time".
 */
package com.df.hdhub4u.datamodel

import com.google.gson.annotations.SerializedName

data class NotificationData(
    @SerializedName("title")
    val title: String?,
    @SerializedName("body")
    val body: String?,
    @SerializedName("time")
    val time: Long?
)
