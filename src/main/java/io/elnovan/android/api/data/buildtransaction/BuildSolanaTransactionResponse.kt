/*
 * Carries a built transaction as a plain string, plus metadata and an error that may be null.
 */
package io.elnovan.android.api.data.buildtransaction

data class BuildSolanaTransactionResponse(
    val transaction: String,
    val metadata: BuildTransactionMetaData,
    val error: String?
)
