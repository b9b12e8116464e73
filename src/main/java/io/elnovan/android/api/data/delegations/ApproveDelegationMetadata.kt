/*
 * Describes a delegation approval: chain, delegate amount, delegate address and token symbol are
 * required, while every other field is nullable and defaults to null when omitted.
 */
package io.elnovan.android.api.data.delegations

data class ApproveDelegationMetadata(
    val chainId: String,
    val delegateAmount: String,
    val delegateAmountRaw: String? = null,
    val delegateAddress: String,
    val tokenSymbol: String,
    val tokenAddress: String? = null,
    val ownerAddress: String? = null,
    val tokenAccount: String? = null,
    val tokenMint: String? = null,
    val tokenDecimals: Int? = null,
    val lastValidBlockHeight: String? = null,
    val serializedTransactionBase64Encoded: String? = null,
    val serializedTransactionBase58Encoded: String? = null
)
