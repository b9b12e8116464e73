/*
 * Carries the chain ID and signature that accompany a transaction-details response.
 */
package io.elnovan.android.api.data.transactiondetails

data class GetTransactionDetailsMetadata(
    val chainId: String,
    val signature: String,
)
