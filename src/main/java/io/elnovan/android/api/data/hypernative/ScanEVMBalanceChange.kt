/*
 * Immutable record of one balance change, with amounts kept as strings; only token address, USD
 * value and chain id default to null.
 */
package io.elnovan.android.api.data.hypernative

data class ScanEVMBalanceChange(
    val changeType: String,
    val tokenSymbol: String,
    val tokenAddress: String? = null,
    val usdValue: String? = null,
    val amount: String,
    val chain: String,
    val evmChainId: String? = null
)
