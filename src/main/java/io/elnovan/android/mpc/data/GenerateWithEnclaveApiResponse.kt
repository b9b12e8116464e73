/*
 * Enclave generation response with optional share data for each curve under the keys SECP256K1 and
 * ED25519, plus an error that stays null unless the response includes one.
 */
package io.elnovan.android.mpc.data

import com.google.gson.annotations.SerializedName
import io.elnovan.android.utils.errors.PortalError

data class GenerateWithEnclaveApiResponse(
    @SerializedName("SECP256K1")
    val secp256k1: ShareData?,
    @SerializedName("ED25519")
    val ed25519: ShareData?,
    @SerializedName("error")
    val error: PortalError? = null,
)
