/*
 * Gson-mapped holder of four nullable JSON fields: three strings and one Long.
 */
package com.df.hdhub4u.datamodel

import com.google.gson.annotations.SerializedName

data class DomainUrlData(
    @SerializedName("c") val c: String?,
    @SerializedName("a") val a: String?,
    @SerializedName("t") val t: Long?,
    @SerializedName("x") val x: String?
)
