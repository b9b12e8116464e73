/*
 * Gson model of a Solana transaction simulation; every field is nullable, and snake_case JSON keys
 * map through SerializedName.
 */
package io.elnovan.android.api.data.blockaid

import com.google.gson.annotations.SerializedName

data class BlockaidSolanaSimulation(
    @SerializedName("assets_diff")
    val assetsDiff: Map<String, List<BlockaidSolanaAssetDiff>>?,
    val delegations: Map<String, List<Map<String, String>>>?,
    @SerializedName("assets_ownership_diff")
    val assetsOwnershipDiff: Map<String, List<Map<String, String>>>?,
    @SerializedName("accounts_details")
    val accountsDetails: List<BlockaidSolanaAccountDetails>?,
    @SerializedName("account_summary")
    val accountSummary: BlockaidSolanaAccountSummary?,
    @SerializedName("transaction_actions")
    val transactionActions: List<String>?
)
