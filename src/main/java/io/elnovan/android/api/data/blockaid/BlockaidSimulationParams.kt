package io.elnovan.android.api.data.blockaid

import com.google.gson.annotations.SerializedName

/**
 * The parameters passed to the transaction
 *
 * @property from - From where the transaction is made.
 * @property to - To where the transaction is made.
 * @property value - Native token value included in the transaction.
 * @property data - Arbitrary data that was encoded into the transaction, often used to interact with smart contracts.
 * @property blockTag - Simulate a transaction at an old point in time, by its block height.
 * @property chain - The chain of the transaction.
 * */
data class BlockaidSimulationParams(
    val from: String?,
    val to: String?,
    val value: String?,
    val data: String?,
    @SerializedName("block_tag")
    val blockTag: String?,
    val chain: String?,
)
