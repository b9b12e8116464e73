/*
 * Carries the chain, token and delegate address that identify a delegation to revoke.
 */
package io.elnovan.android.api.data.delegations

data class RevokeDelegationRequest(
    val chain: String,
    val token: String,
    val delegateAddress: String
)
