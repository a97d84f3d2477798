package com.df.hdhub4u.datamodel

import com.google.gson.annotations.SerializedName

/**
 * Gson sets fields reflectively, so a missing key yields null; every field is nullable.
 */
data class VideoItem(

    @SerializedName("name") val name: String?,
    @SerializedName("image") val image: String?,
    @SerializedName("slug") val slug: String?,
    @SerializedName("caption") val caption: String?,
    @SerializedName("year") val year: String?

)
