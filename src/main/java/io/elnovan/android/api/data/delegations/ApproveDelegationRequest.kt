/*
 * Carries the four required string inputs for requesting a delegation approval.
 */
package io.elnovan.android.api.data.delegations

data class ApproveDelegationRequest (
    val chain: String,
    val token: String,
    val delegateAddress: String,
    val amount: String,
)
