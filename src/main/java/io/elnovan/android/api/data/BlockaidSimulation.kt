/*
 * Carries a simulation result for one account, chain and block; most details stay untyped maps,
 * and only error may be null.
 */
package io.elnovan.android.api.data

data class BlockaidSimulation(
    val accountAddress: String,
    val accountSummary: Map<String, Any>,
    val addressDetails: Map<String, Any>,
    val assetsDiffs: Map<String, List<BlockaidAssetDiff>>,
    val block: Int,
    val chain: String,
    val exposures: Map<String, Any>,
    val status: String,
    val totalUsdDiff: Map<String, Any>,
    val totalUsdExposure: Map<String, Any>,
    val error: String?
)
