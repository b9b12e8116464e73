/*
 * Carries the result of a transaction simulation as parsed by Gson, with @SerializedName mapping
 * snake_case JSON keys onto the camelCase properties.
 */
package io.elnovan.android.api.data.blockaid

import com.google.gson.annotations.SerializedName

/**
 * Only status must be present; each other section is nullable, so a response may omit it and the
 * property is then null.
 */
data class BlockaidSimulationResult(
    val status: String,
    @SerializedName("assets_diffs") val assetsDiffs: Map<String, List<BlockaidAssetDiffResult>>?,
    @SerializedName("transaction_actions") val transactionActions: List<String>?,
    val params: BlockaidSimulationParams?,
    @SerializedName("total_usd_diff") val totalUsdDiff: Map<String, BlockaidTotalUsdDiff>?,
    val exposures: Map<String, List<Map<String, String>>>?,
    @SerializedName("total_usd_exposure") val totalUsdExposure: Map<String, String>?,
    @SerializedName("address_details") val addressDetails: Map<String, BlockaidAddressDetails>?,
    @SerializedName("account_summary") val accountSummary: BlockaidAccountSummary?
)
