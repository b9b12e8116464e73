/*
 * Envelope for generation output: a nullable GenerateData and a nullable PortalError, both read by
 * Gson, so callers test each.
 */
package io.elnovan.android.mpc.data

import com.google.gson.annotations.SerializedName
import io.elnovan.android.utils.errors.PortalError

data class GenerateResult(
    @SerializedName("data")
    val data: GenerateData?,
    @SerializedName("error")
    val error: PortalError?,
)
