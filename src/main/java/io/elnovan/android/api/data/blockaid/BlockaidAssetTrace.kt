package io.elnovan.android.api.data.blockaid

import com.google.gson.annotations.SerializedName

/**
 * Represents an individual asset transfer event in a transaction trace
 *
 * @property type Internal or external call
 * @property traceType Type of transaction call - call, delegate-call, etc
 * @property fromAddress Source address of the transfer
 * @property toAddress Destination address of the transfer
 * @property asset Details of the transferred asset
 * @property diff Number of assets being transferred
 */
data class BlockaidAssetTrace(
  val type: String?,
  @SerializedName("trace_type")
  val traceType: String?,
  @SerializedName("from_address")
  val fromAddress: String?,
  @SerializedName("to_address")
  val toAddress: String?,
  val asset: BlockaidAsset?,
  val diff: BlockaidAssetDiffMovement?,
)
