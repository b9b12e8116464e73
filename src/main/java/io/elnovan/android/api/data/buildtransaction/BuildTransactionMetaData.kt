/*
 * Describes a built transaction's sender, recipient and amounts, with token details; the token
 * address and symbol may be null, but the decimals count is always present.
 */
package io.elnovan.android.api.data.buildtransaction

data class BuildTransactionMetaData(
    val amount: String,
    val fromAddress: String,
    val toAddress: String,
    val tokenAddress: String?,
    val tokenDecimals: Int,
    val tokenSymbol: String?,
    val rawAmount: String
)
