/*
 * Groups a transaction's content, signature details and metadata; each part is null unless
 * supplied.
 */
package io.elnovan.android.api.data.transactiondetails

data class SolanaTransactionDetailsInner(
    val transaction: SolanaTransactionContent? = null,
    val signatureDetails: SolanaLookupSignatureDetails? = null,
    val metadata: SolanaTransactionLookupMetadata? = null,
)
