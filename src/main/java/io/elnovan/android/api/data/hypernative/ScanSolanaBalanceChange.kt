/*
 * Holds one balance change from a scan; the amount and USD value are kept as strings, not numbers.
 */
package io.elnovan.android.api.data.hypernative

data class ScanSolanaBalanceChange(val changeType: String, val tokenSymbol: String, val tokenAddress: String? = null, val usdValue: String? = null, val amount: String, val chain: String, val evmChainId: String? = null)
