/*
 * Gson model of one asset's change in a Solana simulation; either movement may be null.
 */
package io.elnovan.android.api.data.blockaid

import com.google.gson.annotations.SerializedName

data class BlockaidSolanaAssetDiff(
    val asset: BlockaidSolanaAsset,
    val `in`: BlockaidSolanaAssetDiffMovement?,
    val out: BlockaidSolanaAssetDiffMovement?,
    @SerializedName("asset_type")
    val assetType: String
)
