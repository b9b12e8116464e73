/*
 * Decryption envelope: data wraps DecryptData, error a PortalError; both fields are nullable.
 */
package io.elnovan.android.mpc.data

import com.google.gson.annotations.SerializedName
import io.elnovan.android.utils.errors.PortalError

data class DecryptResult(
    @SerializedName("data") val data: DecryptData?,
    @SerializedName("error") val error: PortalError?,
)
