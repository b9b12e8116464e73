/*
 * Carries a delegated transfer's transactions, as structured objects or encoded strings, plus
 * required metadata.
 */
package io.elnovan.android.api.data.delegations

data class TransferFromResponse(
    val transactions: List<ConstructedEipTransaction>? = null,
    val encodedTransactions: List<String>? = null,
    val metadata: TransferAsDelegateMetadata,
)
