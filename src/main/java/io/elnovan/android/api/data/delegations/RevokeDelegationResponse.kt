/*
 * Revocation result whose fields all default to null, so each may be absent.
 */
package io.elnovan.android.api.data.delegations

data class RevokeDelegationResponse(
    val transactions: List<ConstructedEipTransaction>? = null,
    val encodedTransactions: List<String>? = null,
    val metadata: RevokeDelegationMetadata? = null
)
