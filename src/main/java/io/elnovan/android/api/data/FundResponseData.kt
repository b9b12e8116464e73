/*
 * Pairs an explorer URL with a transaction hash, both non-null strings.
 */
package io.elnovan.android.api.data

data class FundResponseData (
    val explorerUrl: String,
    val txHash: String
)
