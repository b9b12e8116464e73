package io.elnovan.android.mpc.data

import com.google.gson.annotations.SerializedName

/**
 * A single presignature entry from the API
 */
data class PresignatureEntry(
    @SerializedName("id") val id: String,
    @SerializedName("expiresAt") val expiresAt: String,
    @SerializedName("data") val data: String
)
