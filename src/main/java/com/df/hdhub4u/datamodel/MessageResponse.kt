/*
 * Gson model for a message payload; every field is nullable, so absent JSON keys become null, and
 * @Keep stops shrinking from stripping it.
 */
package com.df.hdhub4u.datamodel

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class MessageResponse (
    @SerializedName("message")
    val message : String?,
    @SerializedName("messsage_id") // Note the triple 's' typo
    val messageId : Long?,
    @SerializedName("timestamp")
    val timestamp : Long?
)
