/*
 * Holds one swap quote response, with amounts kept as strings and most details optional, bundling
 * fee, route, token and transaction sub-objects.
 */
package io.elnovan.android.api.data.zerox

/**
 * Only buyAmount, sellAmount and transaction have no default, so every instance must supply them;
 * the other fields default to null when absent.
 */
public data class ZeroXQuoteRawResponse(
    val blockNumber: String? = null,
    val buyAmount: String,
    val buyToken: String? = null,
    val fees: ZeroXFees? = null,
    val issues: ZeroXIssues? = null,
    val liquidityAvailable: Boolean? = null,
    val minBuyAmount: String? = null,
    val route: ZeroXRoute? = null,
    val sellAmount: String,
    val sellToken: String? = null,
    val tokenMetadata: ZeroXTokenMetadata? = null,
    val totalNetworkFee: String? = null,
    val transaction: ZeroXTransaction
)
