/*
 * Records a revoked delegation by chain, revoked address and token symbol; token address, owner
 * and token account default to null.
 */
package io.elnovan.android.api.data.delegations

data class RevokeDelegationMetadata(
    val chainId: String,
    val revokedAddress: String,
    val tokenSymbol: String,
    val tokenAddress: String? = null,
    val ownerAddress: String? = null,
    val tokenAccount: String? = null
)
