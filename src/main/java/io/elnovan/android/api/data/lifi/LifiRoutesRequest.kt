/*
 * Describes a query for routes from one chain and token to another, with amounts and chain ids
 * kept as strings.
 */
package io.elnovan.android.api.data.lifi

/**
 * Only the five source and target fields are required, and the others default to null.
 */
data class LifiRoutesRequest(
    val fromChainId: String,
    val fromAmount: String,
    val fromTokenAddress: String,
    val toChainId: String,
    val toTokenAddress: String,
    val options: LifiRoutesRequestOptions? = null,
    val fromAddress: String? = null,
    val toAddress: String? = null,
    val fromAmountForGas: String? = null
)
