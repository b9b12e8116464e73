package io.elnovan.android.mpc.data

import com.google.gson.annotations.SerializedName

/**
 * A client key share as the MPC library writes it; Gson reads and writes every field.
 */
data class MpcShare(
    @SerializedName("clientId") val clientId: String? = null,
    @SerializedName("backupSharePairId") var backupSharePairId: String? = null,
    @SerializedName("signingSharePairId") var signingSharePairId: String? = null,
    @SerializedName("share") val share: String = "",
    @SerializedName("ssid") val ssid: String = "",
    @SerializedName("pubkey") val pubkey: PublicKey? = null,
    @SerializedName("partialPubkey") val partialPubkey: Map<String, PublicKey>? = null,
    @SerializedName("bks") val bks: Bks? = null,
    @SerializedName("curve") val curve: String? = null,
)
