package com.df.hdhub4u.datamodel

import com.google.gson.annotations.SerializedName

/**
 * The content document: trending ("tr") and recommended ("fb") lists, the message and the info.
 */
data class ContentResponse(
    @SerializedName("tr") val tr: List<MediaItem>,
    @SerializedName("fb") val fb: List<MediaItem>,
    @SerializedName("message") val message: Message,
    @SerializedName("info") val info: Info
)
