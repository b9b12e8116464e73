package io.elnovan.android.api.data.blockaid

import com.google.gson.annotations.SerializedName

/**
 * Describes the balance of a transacting wallet.
 *
 * @property usdPrice The value of 1 ETH in USD
 * @property value A human readable balance of the native assets in the wallet
 * @property rawValue A machine-readable balance of the native assets in the wallet
 */
data class BlockaidBalanceState(
  @SerializedName("usd_price")
  val usdPrice: String?,
  val value: String?,
  @SerializedName("raw_value")
  val rawValue: String?,
)
