/*
 * Gson model of one flagged feature; only the address may be absent.
 */
package io.elnovan.android.api.data.blockaid

import com.google.gson.annotations.SerializedName

data class BlockaidSolanaExtendedFeature(
    val type: String,
    @SerializedName("feature_id")
    val featureId: String,
    val description: String,
    val address: String?
)
