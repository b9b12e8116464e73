/*
 * Names the chain, token and delegate address whose delegation status is requested.
 */
package io.elnovan.android.api.data.delegations

data class GetDelegationStatusRequest(
    val chain: String,
    val token: String,
    val delegateAddress: String
)
