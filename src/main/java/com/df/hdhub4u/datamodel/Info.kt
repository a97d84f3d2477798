/*
 * Gson maps the JSON keys c, t and x here, and each may be null.
 */
package com.df.hdhub4u.datamodel

import com.google.gson.annotations.SerializedName

data class Info(
    @SerializedName("c")  val c: String?,
    @SerializedName("t")  val t: Long?,
    @SerializedName("x")  val x: String?
)
