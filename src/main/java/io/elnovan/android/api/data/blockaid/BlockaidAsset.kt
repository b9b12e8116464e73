/*
 * Describes an asset by type, with optional chain, decimals, logo, name, symbol and address.
 */
package io.elnovan.android.api.data.blockaid

import com.google.gson.annotations.SerializedName

/**
 * Type is the only field declared non-nullable.
 */
data class BlockaidAsset(
    val type: String,
    @SerializedName("chain_name") val chainName: String?,
    val decimals: Int?,
    @SerializedName("chain_id") val chainId: Int?,
    @SerializedName("logo_url") val logoUrl: String?,
    val name: String?,
    val symbol: String?,
    val address: String?
)
