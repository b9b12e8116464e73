/*
 * Gson-mapped Solana validation result: a required result type plus optional reason, feature names
 * and extended features.
 */
package io.elnovan.android.api.data.blockaid

import com.google.gson.annotations.SerializedName

data class BlockaidSolanaValidation(
    @SerializedName("result_type")
    val resultType: String,
    val reason: String?,
    val features: List<String>?,
    @SerializedName("extended_features")
    val extendedFeatures: List<BlockaidSolanaExtendedFeature>?,
)
