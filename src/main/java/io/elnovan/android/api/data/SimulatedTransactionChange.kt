/*
 * Describes one change from a simulation; every field is nullable and defaults to null, so callers
 * must handle absent values.
 */
package io.elnovan.android.api.data

data class SimulatedTransactionChange(
    val amount: String? = null,
    val assetType: String? = null,
    val changeType: String? = null,
    val contractAddress: String? = null,
    val decimals: Int? = null,
    val from: String? = null,
    val name: String? = null,
    val rawAmount: String? = null,
    val symbol: String? = null,
    val to: String? = null,
    val tokenId: Int? = null
)
