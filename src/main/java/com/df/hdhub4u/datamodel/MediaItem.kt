/*
 * Gson maps one media entry; image is the only field declared non-null, and the others may be
 * null.
 */
package com.df.hdhub4u.datamodel

import com.google.gson.annotations.SerializedName

data class MediaItem(
    @SerializedName("name")  val name: String?,
    @SerializedName("image")  val image: String,
    @SerializedName("slug")  val slug: String?,
    @SerializedName("caption")  val caption: String?,
    @SerializedName("year")  val year: String?
)
