/*
 * Holds a transaction to simulate; only to is required, other fields default to null.
 */
package io.elnovan.android.api.data

data class SimulateTransactionParam(
    val to: String,
    val value: String? = null,
    val data: String? = null,
    val maxFeePerGas: String? = null,
    val maxPriorityFeePerGas: String? = null,
    val gas: String? = null,
    val gasPrice: String? = null
)
