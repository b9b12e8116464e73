/*
 * Wraps the approval output; every field is nullable and defaults to null when absent.
 */
package io.elnovan.android.api.data.delegations

data class ApproveDelegationResponse (
    val transactions: List<ConstructedEipTransaction>? = null,
    val encodedTransactions: List<String>? = null,
    val metadata: ApproveDelegationMetadata? = null,
)
