/*
 * Pairs a built transaction and its metadata with an error message that may be null.
 */
package io.elnovan.android.api.data.buildtransaction

data class BuildEip115TransactionResponse(
    val transaction: Eip115Transaction,
    val metadata: BuildTransactionMetaData,
    val error: String?
)
