/*
 * Gson maps a JSON object with keys c, a and t onto nullable fields; a missing key yields null.
 */
package com.df.hdhub4u.datamodel

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Keeps the class and its fields from being stripped or renamed by code shrinking, since Gson
 * reads them reflectively.
 */
@Keep
data class ApiResponse(
    @SerializedName("c") val c: String?,
    @SerializedName("a") val a: String?,
    @SerializedName("t") val t: Long?
)
