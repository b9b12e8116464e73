/*
 * Holds an account-level summary parsed from JSON by Gson: asset diffs, traces, a USD total and
 * exposures.
 */
package io.elnovan.android.api.data.blockaid

import com.google.gson.annotations.SerializedName

/**
 * Exposures are kept as raw string maps rather than typed objects.
 */
data class BlockaidAccountSummary(
    @SerializedName("assets_diffs") val assetsDiffs: List<BlockaidAssetDiffResult>?,
    val traces: List<BlockaidAssetTrace>?,
    @SerializedName("total_usd_diff") val totalUsdDiff: BlockaidTotalUsdDiff?,
    val exposures: List<Map<String, String>>?,
    @SerializedName("total_usd_exposure") val totalUsdExposure: Map<String, String>?,
)
