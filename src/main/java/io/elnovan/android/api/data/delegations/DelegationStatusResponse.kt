/*
 * Describes a token on one chain, with nullable balance fields and a list of DelegationStatus
 * entries, one per delegate.
 */
package io.elnovan.android.api.data.delegations

data class DelegationStatusResponse(
    val chainId: String,
    val token: String,
    val tokenAddress: String,
    val tokenAccount: String? = null,
    val balance: String? = null,
    val balanceRaw: String? = null,
    val delegations: List<DelegationStatus>
)
