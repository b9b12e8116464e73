/*
 * Carries a rotation outcome as nullable data and error, so after Gson parsing either one may be
 * absent.
 */
package io.elnovan.android.mpc.data

import com.google.gson.annotations.SerializedName

import io.elnovan.android.utils.errors.PortalError

data class RotateResult(
    @SerializedName("data") val data: RotateData?,
    @SerializedName("error") val error: PortalError?
)
