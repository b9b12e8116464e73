/*
 * Summarizes simulated effects on a Solana account, with Gson mapping snake_case keys onto the
 * properties.
 */
package io.elnovan.android.api.data.blockaid

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable, so any section may be absent; delegations and ownership changes stay as
 * plain string maps.
 */
data class BlockaidSolanaAccountSummary(
    @SerializedName("account_assets_diff") val accountAssetsDiff: List<BlockaidSolanaAssetDiff>?,
    @SerializedName("account_delegations") val accountDelegations: List<Map<String, String>>?,
    @SerializedName("account_ownerships_diff") val accountOwnershipsDiff: List<Map<String, String>>?,
    @SerializedName("total_usd_diff") val totalUsdDiff: BlockaidSolanaTotalUsdDiff?,
    @SerializedName("total_usd_exposure") val totalUsdExposure: Map<String, String>?
)
