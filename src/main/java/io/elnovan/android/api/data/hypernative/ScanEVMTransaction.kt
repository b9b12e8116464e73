/*
 * Holds one EVM transaction for a scan request: chain and both addresses are required, and every
 * other field is optional.
 */
package io.elnovan.android.api.data.hypernative

data class ScanEVMTransaction(
    val chain: String,
    val fromAddress: String,
    val toAddress: String,
    val input: String? = null,
    val value: Long? = null,
    val nonce: Long? = null,
    val hash: String? = null,
    val gas: Long? = null,
    val gasPrice: Long? = null,
    val maxPriorityFeePerGas: Long? = null,
    val maxFeePerGas: Long? = null,
)
