/*
 * Signing result whose data and error fields Gson fills from matching JSON keys; each may be null.
 */
package io.elnovan.android.provider.signers.data

import com.google.gson.annotations.SerializedName
import io.elnovan.android.utils.errors.PortalError

data class SignResult(
    @SerializedName("data") val data: String?,
    @SerializedName("error") val error: PortalError?
)
