/*
 * Encryption envelope: data wraps EncryptedData, error a PortalError; a missing JSON key leaves
 * either null.
 */
package io.elnovan.android.mpc.data

import com.google.gson.annotations.SerializedName
import io.elnovan.android.utils.errors.PortalError

data class EncryptedResult(
    @SerializedName("data") val data: EncryptedData?,
    @SerializedName("error") val error: PortalError?,
)
