package io.elnovan.android.api.data.blockaid

import com.google.gson.annotations.SerializedName

/**
 * Represents asset changes caused by a transaction
 *
 * @property assetType Type of asset like native, erc20, nft, etc
 * @property asset Details of the transferred asset
 * @property in Array of assets going into the wallet
 * @property out Array of assets leaving the wallet
 * @property balanceChanges Wallet's native token balance changes after the transaction
 */
data class BlockaidAssetDiffResult(
  @SerializedName("asset_type")
  val assetType: String,
  val asset: BlockaidAsset,
  val `in`: List<BlockaidAssetDiffMovement>?,
  val out: List<BlockaidAssetDiffMovement>?,
  @SerializedName("balance_changes")
  val balanceChanges: BlockaidBalanceChanges?
)
