package io.elnovan.android.api.data.blockaid

import com.google.gson.annotations.SerializedName

/**
 * Contract operations involved in a transaction.
 *
 * @property contractAddresses String[] list of contract addresses involved in the transaction
 * @property functions Operations that are taking place in the contract
 */

data class BlockaidContractOperations(
  @SerializedName("contract_addresses")
  val contractAddresses: List<String>?,
  val functions: Map<String, List<String>>?,
)
