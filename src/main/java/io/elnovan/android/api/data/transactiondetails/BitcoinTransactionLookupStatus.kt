/*
 * Confirmation state of a transaction; the block height, hash and time default to null when not
 * given.
 */
package io.elnovan.android.api.data.transactiondetails

data class BitcoinTransactionLookupStatus(
    val confirmed: Boolean,
    val blockHeight: Int? = null,
    val blockHash: String? = null,
    val blockTime: Int? = null,
)
