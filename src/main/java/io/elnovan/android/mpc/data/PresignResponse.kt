/*
 * Gson model of a presign response: every field is nullable, so callers must check error and
 * handle a missing id, expiresAt or data.
 */
package io.elnovan.android.mpc.data

import com.google.gson.annotations.SerializedName

import io.elnovan.android.utils.errors.PortalError

data class PresignResponse(
    @SerializedName("id") val id: String?,
    @SerializedName("expiresAt") val expiresAt: String?,
    @SerializedName("data") val data: String?,
    @SerializedName("error") val error: PortalError?
)
