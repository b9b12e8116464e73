/*
 * Pairs the looked-up transaction data with its chain ID and signature metadata.
 */
package io.elnovan.android.api.data.transactiondetails

data class GetTransactionDetailsResponse(
    val data: TransactionLookupResponse,
    val metadata: GetTransactionDetailsMetadata,
)
