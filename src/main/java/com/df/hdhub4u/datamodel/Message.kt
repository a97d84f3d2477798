/*
 * Gson maps a message record; messageId is read from the key messsage_id, so its spelling must
 * match the JSON.
 */
package com.df.hdhub4u.datamodel

import com.google.gson.annotations.SerializedName

data class Message(
    @SerializedName("message")    val message: String?,
    @SerializedName("messsage_id") val messageId: Long?,
    @SerializedName("timestamp")  val timestamp: Long?
)
