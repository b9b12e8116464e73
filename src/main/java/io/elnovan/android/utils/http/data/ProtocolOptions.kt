/*
 * Pairs a protocol name with optional data, which is nullable and so may be null.
 */
package io.elnovan.android.utils.http.data

import com.google.gson.annotations.SerializedName

data class ProtocolOptions(
    @SerializedName("protocol")
    val protocol: String,
    @SerializedName("data")
    val data: String?,
)
