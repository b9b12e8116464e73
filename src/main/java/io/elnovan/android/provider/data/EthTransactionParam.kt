/*
 * Holds one Ethereum transaction's fields as strings; the four gas and fee fields are nullable,
 * and nonce defaults to null.
 */
package io.elnovan.android.provider.data

data class EthTransactionParam(
    val from: String,
    val to: String,
    val gas: String?,
    val gasPrice: String?,
    val maxFeePerGas: String?,
    val maxPriorityFeePerGas: String?,
    val value: String,
    val data: String,
    val nonce: String? = null
)
