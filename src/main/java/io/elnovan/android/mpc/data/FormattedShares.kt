/*
 * Optional share data per curve, mapped by Gson from the uppercase keys SECP256K1 and ED25519.
 */
package io.elnovan.android.mpc.data

import com.google.gson.annotations.SerializedName

data class FormattedShares(
    @SerializedName("SECP256K1")
    val secp256k1: ShareData?,
    @SerializedName("ED25519")
    val ed25519: ShareData?,
)
